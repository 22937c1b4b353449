package ogms.crypt;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CTR mode, no padding) cipher over UTF-8 text, with key, IV and cipher text given as
 * "0x"-prefixed hex strings.
 */
public class AES {

	private static final Charset PLAIN_TEXT_ENCODING = Charset.forName("UTF-8");
	private static final String CIPHER_TRANSFORMATION = "AES/CTR/NoPadding";
	private static final String KEY_TYPE = "AES";
	private static final int KEY_SIZE_BITS = 128;

	private Cipher cipher;
	private SecretKey key;
	private IvParameterSpec iv;

	public AES() throws GeneralSecurityException {
		cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
	}

	/**
	 * Sets the key from hex text; it must hold 16 bytes.
	 */
	public void setKeyHex(String keyText) {
		byte[] keyBytes = hexStringToByteArray(keyText);
		if (keyBytes.length * 8 != KEY_SIZE_BITS) {
			throw new IllegalArgumentException("Wrong key size, expecting " + (KEY_SIZE_BITS / 8) + " bytes in hex");
		}
		key = new SecretKeySpec(keyBytes, KEY_TYPE);
	}

	/**
	 * Sets the IV from hex text; it must hold one cipher block.
	 */
	public void setIVHex(String ivText) {
		byte[] ivBytes = hexStringToByteArray(ivText);
		if (ivBytes.length != cipher.getBlockSize()) {
			throw new IllegalArgumentException("Wrong IV size, expecting " + cipher.getBlockSize() + " bytes in hex");
		}
		iv = new IvParameterSpec(ivBytes);
	}

	/**
	 * Encrypts the text and returns the cipher text as "0x"-prefixed hex.
	 */
	public String encrypt(String message) throws GeneralSecurityException {
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		byte[] encrypted = cipher.doFinal(message.getBytes(PLAIN_TEXT_ENCODING));
		return byteArrayToHexString(encrypted);
	}

	/**
	 * Decrypts "0x"-prefixed (or plain) hex cipher text back to text.
	 */
	public String decrypt(String hexCiphertext) throws GeneralSecurityException, UnsupportedEncodingException {
		cipher.init(Cipher.DECRYPT_MODE, key, iv);
		byte[] decrypted = cipher.doFinal(hexStringToByteArray(hexCiphertext));
		return new String(decrypted, PLAIN_TEXT_ENCODING.name());
	}

	private static String byteArrayToHexString(byte[] raw) {
		StringBuilder sb = new StringBuilder(2 + raw.length * 2);
		sb.append("0x");
		for (int i = 0; i < raw.length; i++)
			sb.append(String.format("%02X", raw[i] & 0xff));
		return sb.toString();
	}

	private static byte[] hexStringToByteArray(String hex) {
		String s = Pattern.compile("^0x").matcher(hex).replaceAll("");
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
