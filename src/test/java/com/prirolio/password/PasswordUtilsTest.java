/*
 * Tests PasswordUtils. Each seed must be 40 lowercase hex digits and must differ between calls.
 * encryptPassword must equal a SHA-1 hex digest of the seed, email and password, each trimmed
 * first. authenticateUser must accept only the stored email together with the matching password.
 */
package com.prirolio.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;

public class PasswordUtilsTest {

	private final PasswordUtils utils = new PasswordUtils();

	/**
	 * Builds the expected digest independently. Signum 1 stops BigInteger from reading the top bit
	 * as a sign. %040x pads with leading zeros, so a digest that starts with zero bytes still
	 * gives 40 digits.
	 */
	private static String sha1Hex(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
		return(String.format("%040x", new BigInteger(1, digest)));
	}

	@Test
	public void createSeedGivesANewFortyHexDigitSeedEachCall() {
		String first = utils.createSeed();
		String second = utils.createSeed();
		assertTrue(first, first.matches("[0-9a-f]{40}"));
		assertTrue(second, second.matches("[0-9a-f]{40}"));
		assertNotEquals(first, second);
	}

	@Test
	public void encryptPasswordHashesTheTrimmedSeedEmailAndPassword() throws Exception {
		String seed = utils.createSeed();
		// The spaces and newline around the seed, email and password must be trimmed away, because
		// the expected value hashes the bare concatenation.
		assertEquals(sha1Hex(seed + "ann@example.com" + "s3cret"),
				utils.encryptPassword(" " + seed + "\n", " ann@example.com", "s3cret "));
	}

	@Test
	public void authenticateUserNeedsTheStoredEmailAndTheMatchingPassword() {
		String seed = utils.createSeed();
		String stored = utils.encryptPassword(seed, "ann@example.com", "s3cret");
		assertTrue(utils.authenticateUser("ann@example.com", "s3cret", seed, "ann@example.com", stored));
		assertFalse(utils.authenticateUser("ann@example.com", "wrong", seed, "ann@example.com", stored));
		// the hash alone would match here: only the email check refuses it
		String bobsHash = utils.encryptPassword(seed, "bob@example.com", "s3cret");
		assertFalse(utils.authenticateUser("bob@example.com", "s3cret", seed, "ann@example.com", bobsHash));
	}
}
