/*
 * Runs VeSaaSVaultService against a live SMB share whose base, user and password come from the
 * environment, with local defaults as the fallback. Documents are saved plain or gzipped. Each
 * returned UNC path is checked against the vereview, case, stage, type and id layout, and the
 * bytes are read back. One test starts 40 concurrent saves into new folders of a fresh case and
 * checks that every file exists. Another expects a wrong password to raise SmbAuthException.
 */
package com.prirolio.vault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbFile;

import org.junit.Test;

/**
 * Saving and reading vault documents against the SMB server that .ci/samba
 * starts (or the one that VAULT_BASE, VAULT_USER and VAULT_PASSWORD point at).
 */
public class VaultServerTest {

	/**
	 * An empty variable is treated like an unset one, so the fallback applies in both cases.
	 */
	private static String setting(String name, String fallback) {
		String value = System.getenv(name);
		return(value == null || value.isEmpty() ? fallback : value);
	}

	private static final String BASE = setting("VAULT_BASE", "\\\\localhost\\vault");
	private static final String USER = setting("VAULT_USER", "vault");
	private static final String PASSWORD = setting("VAULT_PASSWORD", "vault");

	private final VeSaaSVaultService vault = new VeSaaSVaultService();

	/**
	 * The given stream is closed after it is drained, even if reading fails.
	 */
	private static byte[] readAll(InputStream in) throws Exception {
		try(InputStream stream = in) {
			return(stream.readAllBytes());
		}
	}

	@Test
	public void plainDocumentIsSavedUnderTheLayoutAndReadBack() throws Exception {
		byte[] text = "a native document\n".getBytes(StandardCharsets.UTF_8);
		String unc = vault.saveFromStreamNtlm(new ByteArrayInputStream(text), BASE + "\\docs",
				USER, PASSWORD, "case1", "D1", "NATIVE", "FILE", "txt", 0);

		// The expected path is the base plus \docs, then vereview, case "case1", stage "FILE",
		// type "NATIVE" and id "D1". The file name native.txt comes from the NATIVE type.
		assertEquals(BASE + "\\docs\\vereview\\case1\\FILE\\NATIVE\\D1\\native.txt", unc);
		assertArrayEquals(text, readAll(vault.getUncompressedInputStream(unc, USER, PASSWORD, false)));

		// A zero-byte document must still be written and must read back as empty.
		String empty = vault.saveFromStreamNtlm(new ByteArrayInputStream(new byte[0]), BASE + "\\docs",
				USER, PASSWORD, "case1", "D4", "NATIVE", "FILE", "txt", 0);
		assertArrayEquals(new byte[0], readAll(vault.getUncompressedInputStream(empty, USER, PASSWORD, false)));
	}

	@Test
	public void gzippedDocumentIsSavedAndReadBackThroughBothForms() throws Exception {
		// The bytes cycle through 0 to 250, so the content is not text and every byte value in
		// that range must survive the gzip round trip.
		byte[] page = new byte[40000];
		for(int i = 0; i < page.length; i++) {
			page[i] = (byte) (i % 251);
		}
		String unc = vault.saveFromStreamNtlmGz(new ByteArrayInputStream(page), BASE,
				USER, PASSWORD, "case1", "D2", "ORIGINAL", "ORIGINAL", "png", 7);

		assertEquals(BASE + "\\vereview\\case1\\ORIGINAL\\ORIGINAL\\D2\\PAGE_000007.png.gz", unc);
		assertArrayEquals(page, readAll(vault.getUncompressedInputStream(unc, USER, PASSWORD, true)));
		// this form reads through gzip with no fallback, so it also shows the file is gzipped
		assertArrayEquals(page, readAll(vault.getUncompressedInputStream(unc, BASE, USER, PASSWORD, true)));
		// The same form with false as its last argument must give null instead of a stream.
		assertNull(vault.getUncompressedInputStream(unc, BASE, USER, PASSWORD, false));
	}

	@Test
	public void writersSavingIntoOneNewFolderAtOnceKeepEachOthersFiles() throws Exception {
		// nanoTime makes the case name new on each run, so the folders below it do not exist yet
		// when the writers start.
		String caseDbName = "race" + System.nanoTime();
		// This first save lays down the case's ORIGINAL stage folders. That leaves the id folders
		// D1 to D5 to be created by the writers at the same time.
		vault.saveFromStreamNtlm(new ByteArrayInputStream(new byte[] {1}), BASE,
				USER, PASSWORD, caseDbName, "D0", "ORIGINAL", "ORIGINAL", "png", 1);
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<String>> saves = new ArrayList<>();
		for(int folder = 1; folder <= 5; folder++) {
			for(int page = 1; page <= 8; page++) {
				String id = "D" + folder;
				// Copying page into a fresh local on each pass lets the lambda capture a value
				// that does not change.
				int pageNum = page;
				// each writer is its own service, as separate processes are
				saves.add(pool.submit((Callable<String>) () -> new VeSaaSVaultService().saveFromStreamNtlm(
						new ByteArrayInputStream(new byte[] {1}), BASE, USER, PASSWORD,
						caseDbName, id, "ORIGINAL", "ORIGINAL", "png", pageNum)));
			}
		}
		// shutdown still runs the queued saves. Each get below waits for its save and rethrows any
		// failure it raised.
		pool.shutdown();
		// Each returned path is looked up on the share on its own, so a file lost while another
		// writer created the same folder shows up as a missing path.
		NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(USER + ":" + PASSWORD);
		for(Future<String> save : saves) {
			String unc = save.get();
			assertTrue(unc, new SmbFile(vault.uncToSmb(unc), auth).exists());
		}
	}

	@Test(expected = SmbAuthException.class)
	public void wrongPasswordIsRefused() throws Exception {
		vault.saveFromStreamNtlm(new ByteArrayInputStream(new byte[] {1}), BASE,
				USER, PASSWORD + "-wrong", "case1", "D3", "NATIVE", "FILE", "bin", 0);
	}
}
