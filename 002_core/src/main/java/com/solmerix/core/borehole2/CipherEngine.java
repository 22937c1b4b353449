/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS5 padding, using a key and IV that
 * are set beforehand as hex strings. Plain text is UTF-8, and cipher text is Base64. setKey and
 * setIv must both have been given valid hex before encrypt or decrypt is called; otherwise
 * createCipher throws InvalidKeyException.
 */
package com.solmerix.core.borehole2;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC cipher with a key and initialisation vector given in hex; cipher text is Base64.
 */
public final class CipherEngine {

	/**
	 * Null until setKey receives valid hex, and set back to null by invalid hex.
	 */
	private byte[] key;
	private byte[] iv;

	/**
	 * Invalid hex does not throw here; the failure only appears on the next encrypt or decrypt.
	 */
	public void setKey(String hex) {
		key = fromHex(hex);
	}

	public void setIv(String hex) {
		iv = fromHex(hex);
	}

	public String encrypt(String text) throws GeneralSecurityException {
		byte[] out = createCipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(out);
	}

	public String decrypt(String text) throws GeneralSecurityException, UnsupportedEncodingException {
		byte[] in;
		// A Base64 error is rethrown as a GeneralSecurityException, so callers handle bad input
		// and bad decryption through one checked type.
		try {
			in = Base64.getDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new GeneralSecurityException("Not cipher text", e);
		}
		return new String(createCipher(Cipher.DECRYPT_MODE).doFinal(in), "UTF-8");
	}

	private Cipher createCipher(int mode) throws GeneralSecurityException {
		if (key == null || iv == null) {
			throw new InvalidKeyException("Key or IV is not hex");
		}
		// A new Cipher is made for each call, so no cipher state is kept between calls.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// init throws when the key is not a valid AES length (16, 24 or 32 bytes) or the IV is not
		// 16 bytes.
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	/** The bytes of a hex string, or null when it is not one. */
	private static byte[] fromHex(String hex) {
		// Hex needs an even number of hex digits, two per byte; any other input yields null.
		if (hex == null || hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*")) {
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each pair of digits is parsed as 0 to 255 and then narrowed to a byte, so "ff"
			// becomes 255 and then -1.
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
