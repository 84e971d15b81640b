/*
 * Tests IoUtils inside a JUnit temporary folder. makeLogDir must create nested missing folders,
 * leave an existing folder and its files in place, and fail with a fixed message when the path
 * lies below a regular file. copyStreams must copy every byte.
 */
package com.prirolio.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IoUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void makeLogDirMakesMissingFoldersAndKeepsExistingOnes() throws Exception {
		File logDir = new File(tmp.getRoot(), "logs/app/today");
		new IoUtils().makeLogDir(logDir.getPath());
		assertTrue(logDir.isDirectory());

		// This file is created before the second call, so the test shows that makeLogDir on an
		// existing folder does not clear or recreate it.
		File kept = new File(logDir, "kept.log");
		assertTrue(kept.createNewFile());
		new IoUtils().makeLogDir(logDir.getPath());
		assertTrue(kept.exists());
	}

	@Test
	public void makeLogDirBelowARegularFileThrows() throws Exception {
		File file = tmp.newFile("not-a-folder");
		try {
			// The parent here is a regular file, so no folder can be made below it.
			new IoUtils().makeLogDir(new File(file, "logs").getPath());
			fail("expected an IOException");
		} catch(IOException e) {
			assertEquals("Could Not Make Log File Directory", e.getMessage());
		}
	}

	@Test
	public void copyStreamsCopiesEveryBytePastOneBuffer() throws Exception {
		// Size 0 covers an empty stream. Size 16384 * 3 + 17 = 49169 gives three whole 16384-byte
		// blocks plus a 17-byte tail. Seeding Random with the size makes the data repeatable from
		// run to run.
		for(int size : new int[] {0, 16384 * 3 + 17}) {
			byte[] data = new byte[size];
			new Random(size).nextBytes(data);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			IoUtils.copyStreams(new ByteArrayInputStream(data), out);
			assertArrayEquals(data, out.toByteArray());
		}
	}
}
