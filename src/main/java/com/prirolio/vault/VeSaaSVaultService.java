package com.prirolio.vault;

import com.prirolio.io.IoUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

/**
 * Reads and writes vault files on SMB shares through jcifs. Each call authenticates with NTLM
 * credentials passed as "user:password".
 */
public class VeSaaSVaultService {

	/**
	 * This function returns an uncompressed stream over a gzipped file,
	 * or null if the file is not marked as compressed.
	 * 
	 * @param filePointer
	 * @param basePath
	 * @param userName
	 * @param password
	 * @param compressed
	 * @return
	 * @throws IOException
	 */
	public InputStream getUncompressedInputStream(String filePointer, 
			String basePath, String userName, String password, Boolean compressed)
	    throws IOException {
		InputStream stream = null;
		String user = userName + ":" + password;
		NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(user);

		// A false flag returns null, not a raw stream. A null flag throws NullPointerException on
		// unboxing.
		if(compressed) {
			SmbFile sFile = new SmbFile(uncToSmb(filePointer, basePath), auth);
			SmbFileInputStream sis = new SmbFileInputStream(sFile);
			stream = new GZIPInputStream(sis);
		}
		return(stream);
	}
	
	/**
	 * This function returns an uncompressed stream over the file, falling
	 * back to the raw stream if the file is not gzipped.
	 * 
	 * @param filePointer
	 * @param userName
	 * @param password
	 * @param compressed
	 * @return
	 * @throws IOException
	 */
	public InputStream getUncompressedInputStream(String filePointer, 
			String userName, String password, Boolean compressed)
	    throws IOException {
		InputStream stream = null;
		String user = userName + ":" + password;
		NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(user);
		SmbFile sFile = new SmbFile(uncToSmb(filePointer), auth);
		SmbFileInputStream sis = null;
		
		try {
			sis = new SmbFileInputStream(sFile);
			// GZIPInputStream reads the header in its constructor, so a file that is not gzip
			// fails here with ZipException, and an empty file fails with EOFException.
			stream = new GZIPInputStream(sis);
		} catch(ZipException | EOFException z) {
			sis.close();
			// A new stream is opened because the failed attempt already consumed the first bytes.
			stream = new SmbFileInputStream(sFile);
		}

		return(stream);
	}
	
	/**
	 * This function returns an uncompressed stream over the file, falling
	 * back to the raw stream if the file is not gzipped.
	 * 
	 * @param filePointer
	 * @return
	 * @throws IOException
	 */
	public InputStream getUncompressedInputStream(Path filePointer)
	    throws IOException {
		InputStream stream = null;
		InputStream in = null;
		try {
			in = Files.newInputStream(filePointer);
			stream = new GZIPInputStream(in);
		} catch(ZipException | EOFException z) {
			in.close();
			// Reopened from the start, since the header bytes were already consumed.
			stream = Files.newInputStream(filePointer);
		}

		return(stream);
	}
	
	/**
	 * Returns the first of the given start paths that the UNC path begins
	 * with, or null if none matches.
	 * 
	 * @param startPaths
	 * @param uncPath
	 * @return
	 * @throws Exception
	 */
	public String getStartPath(List<String> startPaths, String uncPath) 
			throws Exception {
		String start = null;
		// The first match in list order wins, so a longer prefix listed after a shorter one it
		// extends is never chosen. An empty list or no match gives null.
		for(String startPath : startPaths) {
			if(uncPath.startsWith(startPath)) {
				start = startPath;
				break;
			}
		}
		return(start);
	}
	
	/**
	 * Converts a UNC path of the form \\hostname\sharename\... into
	 * smb://hostname/sharename/... if the base path is a UNC path.
	 * @param uncPointer
	 * @param basePath
	 * @return
	 */
	public String uncToSmb(String uncPointer, String basePath) {
		String smbPath = null;
		if(basePath.startsWith("\\\\")) {
			smbPath = "smb://" + uncPointer.replace("\\\\", "").replace("\\", "/");
		}
		return(smbPath);
	}
	
	/**
	 * Converts a UNC path of the form \\hostname\sharename\... into
	 * smb://hostname/sharename/...
	 * @param uncPointer
	 * @return
	 */
	public String uncToSmb(String uncPointer) {
		String smbPath = null;
		// A pointer not starting with two backslashes gives null.
		if(uncPointer.startsWith("\\\\")) {
			smbPath = "smb://" + uncPointer.replace("\\\\", "").replace("\\", "/");
		}
		return(smbPath);
	}
	
	/**
	 * This method wraps up the IoUtils.copyStreams() method to copy the
	 * source into a new vault file, then returns the Universal Naming
	 * Convention path for the new item in the vault.
	 * 
	 * @param source
	 * @param base
	 * @param username
	 * @param password
	 * @param caseDbName
	 * @param id
	 * @param docType
	 * @param fileStage
	 * @param extension
	 * @param pageNum
	 * @return
	 */
	public synchronized String saveFromStreamNtlm(InputStream source, String base,
	        String username, String password, String caseDbName, String id,
	        String docType, String fileStage, String extension, int pageNum)
	        throws Exception {

		String uncPointer = null;
		SmbFile sFile = createSmbFileNtlm(base, username, password, id, extension,
				docType, fileStage, caseDbName, pageNum);
		
		SmbFileOutputStream sos = null;
		try {
			// Opening this stream creates the file, or truncates one that already exists.
			sos = new SmbFileOutputStream(sFile);
			// The source is read to its end but left open for the caller.
			IoUtils.copyStreams(source, sos);
			uncPointer = sFile.getUncPath();
		} catch(SmbAuthException sma) {
			throw(sma);
		} catch(SmbException se) {
			throw(se);
		} catch(Exception e) {
			throw(e);
		} finally {
			// Runs even when the copy fails, so the share handle is released. An exception from
			// close replaces any exception thrown by the copy.
			try {
				if(sos != null) {
					sos.close();
				}
			} catch(Exception ex) {
				throw(ex);
			}
		}

		return(uncPointer);
	}
	
	/**
	 * This method wraps up the IoUtils.copyStreams() method to copy the
	 * source gzipped into a new vault file, then returns the Universal Naming
	 * Convention path for the new item in the vault.
	 * 
	 * @param source
	 * @param base
	 * @param username
	 * @param password
	 * @param caseDbName
	 * @param id
	 * @param docType
	 * @param fileStage
	 * @param extension
	 * @param pageNum
	 * @return
	 */
	public synchronized String saveFromStreamNtlmGz(InputStream source, String base,
	        String username, String password, String caseDbName, String id,
	        String docType, String fileStage, String extension, int pageNum)
	        throws Exception {

		String uncPointer = null;
		SmbFile sFile = createSmbFileNtlmGz(base, username, password, id, extension,
				docType, fileStage, caseDbName, pageNum);
		
		SmbFileOutputStream sos = null;
		GZIPOutputStream gzOut = null;
		try {
			sos = new SmbFileOutputStream(sFile);
			gzOut = new GZIPOutputStream(sos);
			// Data is compressed as it is written, so the file can be read back through
			// getUncompressedInputStream.
			IoUtils.copyStreams(source, gzOut);
			uncPointer = sFile.getUncPath();
		} catch(SmbAuthException sma) {
			throw(sma);
		} catch(SmbException se) {
			throw(se);
		} catch(Exception e) {
			throw(e);
		} finally {
			try {
				// Closing the gzip stream writes the gzip trailer and also closes sos; the file is
				// not complete gzip without it. sos is closed alone only if the gzip wrapper was
				// never built.
				if(gzOut != null) {
					gzOut.close();
				} else if(sos != null) {
					sos.close();
				}
			} catch(Exception ex) {
				throw(ex);
			}
		}

		return(uncPointer);
	}

	/**
	 * This method takes the given data and builds a valid gzip
	 * SmbFile object that can be used to save the source InputStream to
	 * the vault, creating its parent directories if needed.
	 * 
	 * @param base
	 * @param username
	 * @param password
	 * @param id
	 * @throws Exception
	 * @return SmbFile
	 */
	private SmbFile createSmbFileNtlmGz(String base, String username, String password,
	        String id, String extension, String docType, String fileStage, String caseDbName, int pageNum)
	        throws Exception {
		
		SmbFile sFile = null;
		String user = username + ":" + password;
		NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(user);
		sFile = new SmbFile(buildSmbUrlGz(base, id, extension, docType, caseDbName, pageNum, fileStage), auth);
		
		/**
		 * Extract the parent since we have now filled what the name of the file should be
		 */
		String parentUrl = sFile.getParent();
		SmbFile sParent = new SmbFile(parentUrl, auth);
		// mkdirs creates every missing ancestor. One failure triggers a single retry with a fresh
		// SmbFile, and a second failure is rethrown with the parent URL attached.
		if(!sParent.exists()) {
			try {
				sParent.mkdirs();
			} catch(SmbException se) {
				// Retry once with a new SmbFile instance for the parent.
				try {
					SmbFile newParent = new SmbFile(parentUrl, auth);
					newParent.mkdirs();
				} catch(SmbException smb) {
					throw(new Exception("Pointer url: " + parentUrl, smb));
				}
			}
		}
		return(sFile);
	}
	
	/**
	 * This method takes the given data and builds a valid
	 * SmbFile object that can be used to save the source InputStream to
	 * the vault, creating its parent directories if needed.
	 * 
	 * @param base
	 * @param username
	 * @param password
	 * @param id
	 * @throws Exception
	 * @return SmbFile
	 */
	private SmbFile createSmbFileNtlm(String base, String username, String password,
	        String id, String extension, String docType, String fileStage, String caseDbName,
	        int pageNum)
	        throws Exception {
		
		SmbFile sFile = null;
		String user = username + ":" + password;
		NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(user);
		sFile = new SmbFile(
				buildSmbUrl(base, id, extension, docType, caseDbName, 
						pageNum, fileStage), auth);
		
		SmbFile sParent = new SmbFile(sFile.getParent(), auth);
		// Checks isDirectory, so mkdirs is called both when the parent is missing and when it is
		// not a directory.
		if(!sParent.isDirectory()) {
			try {
				sParent.mkdirs();
			} catch(SmbException se) {
				// Another writer may have made it meanwhile: keep it, and retry only if it is still absent.
				if(!new SmbFile(sParent.getPath(), auth).isDirectory()) {
					sParent.mkdirs();
				}
			}
		}
		return(sFile);
	}

	/**
	 * This method builds the SMB path, with a ".gz" suffix, to the item
	 * about to be stored in the vault.
	 * 
	 * @param base
	 *            Path to the root of the vault
	 * @param id
	 *            Unique identifier for the item about to be stored in the
	 *            vault
	 * @param type
	 *            One of the file types allowed by the vault
	 * @return String representing full destination path for the item about to
	 *         be stored in the vault
	 */
	public String buildSmbUrlGz(String base, String id, String extension, String type, String caseDbName,
			int pageNum, String fileStage) {
		// The suffix goes after the extension, e.g. native.pdf.gz.
		return buildSmbUrl(base, id, extension, type, caseDbName, pageNum, fileStage) + ".gz";
	}
	
	/**
	 * This method builds the SMB path to the item about to be stored in the
	 * vault.
	 * 
	 * @param base
	 *            Path to the root of the vault
	 * @param id
	 *            Unique identifier for the item about to be stored in the
	 *            vault
	 * @param type
	 *            One of the file types allowed by the vault
	 * @return String representing full destination path for the item about to
	 *         be stored in the vault
	 */
	public String buildSmbUrl(String base, String id, String extension, String type, String caseDbName,
			int pageNum, String fileStage) {
		
		String smbPath = null;
		String[] baseDirs = base.substring(2).split("\\\\", 2);
		String server = baseDirs[0];
		String fileName = getFileName(type, extension, pageNum);
		String shareDirs = baseDirs.length <= 1 ? "" : baseDirs[1].replace("\\", "/");
		smbPath = "smb://" + server + "/" + shareDirs + "/vereview/" + 
				caseDbName + "/" + fileStage + "/" + type + "/" + id + "/" + fileName;
		
		return(smbPath);
	}
	
	/**
	 * This method takes a page number and returns the page
	 * name as a zero-padded number with 6 places,
	 * with the prefix "PAGE_" prepended.  This value is used
	 * when naming (or retrieving) images or text.
	 * @param pageNum
	 * @return
	 */
	public String getPageName(int pageNum) {
		String pageName = null;
		// Pads to six digits: 7 gives PAGE_000007, while 1234567 keeps all seven digits. The
		// default locale can supply non-ASCII digits, which would change the name.
		pageName = "PAGE_" + String.format(Locale.getDefault(), "%06d", pageNum);
		return(pageName);
	}
	
	/**
	 * This method returns the filename used when saving a native,
	 * original, text, or redacted (image or text) file.  This
	 * file name should only be used as the last part of the
	 * path and thus does not contain any "slashes"...see
	 * the method buildSmbUrl for details of how the file names
	 * are used.
	 * @param type
	 * @param extension
	 * @param pageNum
	 * @return
	 */
	private String getFileName(String type, String extension, int pageNum) {
		String fileName = null;
		
		// type is trimmed and compared without case. A type matching none of these leaves fileName
		// null, which buildSmbUrl appends as the text null.
		if(type.trim().equalsIgnoreCase(VaultConstants.FILE_LOCATION_TYPE_NATIVE)) {
			fileName = VaultConstants.FILE_LOCATION_NATIVE + "." + extension;
		} else if(type.trim().equalsIgnoreCase(VaultConstants.PAGE_LOCATION_ORIGINAL)) {
			fileName = getPageName(pageNum) + "." + extension;
		} else if(type.trim().equalsIgnoreCase(VaultConstants.FILE_LOCATION_TYPE_PDF)) {
			fileName = VaultConstants.FILE_LOCATION_PREVIEW + "." + extension;
		} else if(type.trim().equalsIgnoreCase(VaultConstants.FILE_LOCATION_TYPE_HTML)) {
			fileName = VaultConstants.FILE_LOCATION_PREVIEW + "." + extension;
		} else if(type.trim().equalsIgnoreCase(VaultConstants.FILE_LOCATION_TYPE_TXT)) {
			fileName = VaultConstants.FILE_LOCATION_PREVIEW + "." + extension;
		} else if(type.trim().equalsIgnoreCase(VaultConstants.FILE_LOCATION_TYPE_RTF)) {
			fileName = VaultConstants.FILE_LOCATION_PREVIEW + "." + extension;
		} else if(type.trim().equalsIgnoreCase(VaultConstants.FILE_LOCATION_TYPE_BODY)) {
			fileName = VaultConstants.FILE_LOCATION_BODY + "." + extension;
		} else if(type.trim().equalsIgnoreCase(VaultConstants.PAGE_LOCATION_TEXT)) {
			fileName = getPageName(pageNum) + "." + extension;
		} else if(type.trim().equalsIgnoreCase(VaultConstants.PAGE_LOCATION_REDACTED)) {
			fileName = getPageName(pageNum) + "." + extension;
		} else if(type.trim().equalsIgnoreCase(VaultConstants.PAGE_LOCATION_REDACTED_TEXT)) {
			fileName = getPageName(pageNum) + "." + extension;
		}
		
		return(fileName);
	}

	/**
	 * This method builds the UNIX style path that corresponds to the
	 * input UNC pointer.
	 * 
	 * @param uncPointer
	 * @return
	 */
	public String uncToUnix(String uncPointer) {
		String unix = null;
		// Host and share swap places: \\host\share\a\b gives /share/host/a/b. The pointer needs at
		// least a host and a share, or parts[1] is out of bounds. With only those two, the result
		// ends in a slash.
		String[] parts = uncPointer.substring(2).split("\\\\", 3);
		String baseUnix = parts.length <= 2 ? "" : parts[2].replace("\\", "/");
		unix = "/" + parts[1] + "/" + parts[0] + "/" + baseUnix;
		return unix;
	}
}
