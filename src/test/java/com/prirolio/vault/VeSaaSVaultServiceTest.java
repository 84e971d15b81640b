/*
 * Tests VeSaaSVaultService without a server. A local file must read the same whether it is gzipped
 * or raw. Vault URLs must follow the layout, with a file name chosen by document type. UNC paths
 * must convert to smb and unix forms, or give null when they do not match.
 */
package com.prirolio.vault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VeSaaSVaultServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final VeSaaSVaultService vault = new VeSaaSVaultService();

	@Test
	public void localFileIsReadGunzippedOrRaw() throws Exception {
		byte[] text = "a local vault document\n".getBytes(StandardCharsets.UTF_8);
		Path gz = tmp.newFile("native.txt.gz").toPath();
		try(OutputStream out = new GZIPOutputStream(Files.newOutputStream(gz))) {
			out.write(text);
		}
		Path plain = tmp.newFile("native.txt").toPath();
		Files.write(plain, text);

		// The gzipped copy and the plain copy must both yield the same text, so the reader has to
		// decompress the first and pass the second through unchanged.
		for(Path file : new Path[] {gz, plain}) {
			try(InputStream in = vault.getUncompressedInputStream(file)) {
				assertArrayEquals(file.toString(), text, in.readAllBytes());
			}
		}
		// An empty file has no gzip header at all and must still read as zero bytes.
		try(InputStream in = vault.getUncompressedInputStream(tmp.newFile("empty.txt").toPath())) {
			assertArrayEquals(new byte[0], in.readAllBytes());
		}
	}

	@Test
	public void vaultPathsFollowTheLayoutWithAFileNamePerType() {
		String dir = "smb://srv/share/vereview/c9/FILE/";
		assertEquals(dir + "NATIVE/D1/native.msg",
				vault.buildSmbUrl("\\\\srv\\share", "D1", "msg", "NATIVE", "c9", 0, "FILE"));
		assertEquals(dir + "BODY/D1/body.txt",
				vault.buildSmbUrl("\\\\srv\\share", "D1", "txt", "BODY", "c9", 0, "FILE"));
		// The PDF, HTML, TXT and RTF types all map to the same file name, preview.pdf.
		for(String type : new String[] {"PDF", "HTML", "TXT", "RTF"}) {
			assertEquals(dir + type + "/D1/preview.pdf",
					vault.buildSmbUrl("\\\\srv\\share", "D1", "pdf", type, "c9", 0, "FILE"));
		}
		for(String type : new String[] {"ORIGINAL", "TEXT", "REDACTED", "REDACTED_TEXT"}) {
			// The gz form appends .gz and names pages PAGE_ plus a six-digit zero-padded number,
			// so page 7 becomes PAGE_000007. The base's extra a\b folders sit before vereview.
			assertEquals("smb://srv/share/a/b/vereview/c9/ORIGINAL/" + type + "/D1/PAGE_000007.png.gz",
					vault.buildSmbUrlGz("\\\\srv\\share\\a\\b", "D1", "png", type, "c9", 7, "ORIGINAL"));
		}
		assertEquals("PAGE_000123", vault.getPageName(123));
	}

	@Test
	public void uncPathsConvertToSmbAndUnix() throws Exception {
		String unc = "\\\\h\\s\\a\\b";
		assertEquals("smb://h/s/a/b", vault.uncToSmb(unc));
		// A path without the leading double backslash of a UNC name gives null.
		assertNull(vault.uncToSmb("/s/a/b"));
		assertEquals("smb://h/s/a/b", vault.uncToSmb(unc, "\\\\h\\s"));
		assertNull(vault.uncToSmb(unc, "/mnt/s"));

		// The unix form puts the share before the host, so \\h\s\a\b becomes /s/h/a/b. A bare
		// \\h\s gets a trailing slash.
		assertEquals("/s/h/a/b", vault.uncToUnix(unc));
		assertEquals("/s/h/", vault.uncToUnix("\\\\h\\s"));

		// \\x\s does not match this path. \\h\s is returned even though \\h also matches, and a
		// path with no matching start gives null.
		List<String> starts = Arrays.asList("\\\\x\\s", "\\\\h\\s", "\\\\h");
		assertEquals("\\\\h\\s", vault.getStartPath(starts, unc));
		assertNull(vault.getStartPath(starts, "\\\\y\\s\\a"));
	}
}
