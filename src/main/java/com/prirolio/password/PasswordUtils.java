package com.prirolio.password;

import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;

public class PasswordUtils {
	
	/**
	 * This function creates a seed used when encrypting passwords
	 */
	public String createSeed() {
		String seed = null;
		UUID uuid = UUID.randomUUID();
		// The seed is the 40-character hex SHA-1 of a random UUID's text.
		seed = DigestUtils.sha1Hex(uuid.toString());
		return(seed);
	}
	
	/**
	 * This function returns an encrypted password given a seed, email, and
	 * an un-encrypted password
	 * 
	 * @param seed
	 * @param email
	 * @param password
	 * @return
	 */
	public String encryptPassword(String seed, String email, String password) {
		// The hash input is seed, then email, then password, each trimmed. Changing the order or
		// the trimming breaks every stored hash.
		String newPassword = seed.trim().concat(email.trim().concat(password.trim()));
		String encryptedPassword = DigestUtils.sha1Hex(newPassword);
		return(encryptedPassword);
	}
	
	/**
	 * This function returns a boolean if the input email and input password 
	 * match what is expected given an input seed and database email/password
	 * combination.  
	 * 
	 * This function should be used to authenticate logins.
	 * 
	 * @param inputEmail
	 * @param inputPassword
	 * @param dbSeed
	 * @param dbEmail
	 * @param dbPassword
	 * @return
	 */
	public Boolean authenticateUser(String inputEmail, String inputPassword,
			String dbSeed, String dbEmail, String dbPassword) {
		String newPassword = encryptPassword(dbSeed, inputEmail, inputPassword);
		// The email must equal the stored one exactly, case included.
		if(!inputEmail.equals(dbEmail)) {
			return(false);
		} else if(!newPassword.equals(dbPassword)) {
			return(false);
		} else {
			return(true);
		}
	}

}
