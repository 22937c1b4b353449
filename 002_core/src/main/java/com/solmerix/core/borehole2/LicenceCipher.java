package com.solmerix.core.borehole2;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

/**
 * Cipher to encrypt/decrypt expiry date, etc.
 */
public final class LicenceCipher {
	/**
	 * Cipher key, defined in hex format.
	 */
	private static String cipherKey = "CIPHER_KEY_PLACEHOLDER";

	/**
	 * Initialise vector, defined in hex format.
	 */
	private static String cipherIv = "CIPHER_IV_PLACEHOLDER";

	/**
	 * Encrypt the specified string and return it in a string format.
	 * 
	 * @param str
	 *            the string to be encrypted
	 * @return the encrypted string
	 */
	public static String encrypt(final String str) {
		try {
			final CipherEngine cipher = new CipherEngine();
			cipher.setKey(cipherKey);
			cipher.setIv(cipherIv);

			final String enc = cipher.encrypt(str);
			return enc;
		}
		catch (final GeneralSecurityException e) {
			throw new IllegalStateException("Encryption failed (1)", e);
		}
	}

	/**
	 * Decrypt the specified string and return it in a string format.
	 * 
	 * @param str
	 *            the string to be decrypted
	 * @return the decrypted string, or null if the given string is null
	 */
	public static String decrypt(String str) {
		if (str == null) {
			return null;
		}
		try {
			final CipherEngine cipher = new CipherEngine();
			cipher.setKey(cipherKey);
			cipher.setIv(cipherIv);
			return cipher.decrypt(str);

		}
		catch (final GeneralSecurityException e) {
			throw new IllegalStateException("Decryption failed (1)", e);
		}
		catch (final UnsupportedEncodingException e) {
			throw new IllegalStateException("Decryption failed (2)", e);
		}
	}
}
