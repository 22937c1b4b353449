package ogms.crypt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LogonEncrypterII {

	
	//the user's Database (Oracle) username
	private static final String propsDatabaseUsername = "PROP1";
	//the user's database password
	private static final String propsDatabasePassword = "PROP2";
	//the username of the authorised user (may be the same as the database username or the "system" user")
	private static final String propsSystemUsername = "PROP3";
	//file storing personal logon details
	private static final File userPropertiesFile = new File(new File(System.getProperty("user.home")), "ogms.properties");
	//a system-owned property file that can be protected from changes by mere mortals
	private static final File systemPropertiesFile = new File("GOAT.system.properties");	  
	
	  private static Charset PLAIN_TEXT_ENCODING = Charset.forName("UTF-8");
	  private static String CIPHER_TRANSFORMATION = "AES/CTR/NoPadding";
	  private static String KEY_TYPE = "AES";
	  private static int KEY_SIZE_BITS = 128;

	  private static Cipher cipher;
	  private static SecretKey key;
	  private static IvParameterSpec iv;

	  // in Real Life (TM) you'd want to generate this yourself, securely
	  // don't use a fixed key and don't bother reading it from properties files.
	  private static String keyHEX = "0x000102030405060708090A0B0C0D0E0F";
	  private static String ivHEX = "0x000102030405060708090A0B0C0D0E0F";	
	  
	  // create the cipher and a helper AES instance with the fixed key and IV
	  static {
	    try {
	      cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);

	      String text = "gms_read";
	    
	      AES aes = new AES();
	      aes.setKeyHex(keyHEX);
	      aes.setIVHex(ivHEX);        
	    } catch (GeneralSecurityException e) {
	      throw new IllegalStateException("Something is rotten in the state of Denmark", e);
	    }
	  }
  
  /**
   * Constructor does nothing as everything is static
   * @throws NoSuchPaddingException 
   * @throws NoSuchAlgorithmException 
   * @throws NoSuchProviderException 
   */
  public LogonEncrypterII() throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException{

  }  
  
  /**
   * Set key in hex format
   * @param keyText
   */
  public void setKeyHex(String keyText) {
    byte[] keyBytes = hexStringToByteArray(keyText);
    if (keyBytes.length * 8 != KEY_SIZE_BITS) {
      throw new IllegalArgumentException("Wrong key size, expecting " +
          (KEY_SIZE_BITS / 8) + " bytes in hex");
    }
    key = new SecretKeySpec(keyBytes, KEY_TYPE);
  }

  /**
   * Set IV in hex format
   * @param ivText
   */
  public void setIVHex(String ivText) {
    byte[] ivBytes = hexStringToByteArray(ivText);
    if (ivBytes.length != cipher.getBlockSize()) {
      throw new IllegalArgumentException("Wrong IV size, expecting " +
          cipher.getBlockSize() + " bytes in hex");
    }
    iv = new IvParameterSpec(ivBytes);
  }

  /**
   * Encrypt text
   * @param message
   * @return hex encoded cipher text
   * @throws InvalidKeyException
   * @throws IllegalBlockSizeException
   * @throws BadPaddingException
   * @throws InvalidAlgorithmParameterException
   */
  public static String encrypt(String message) throws
      InvalidKeyException, IllegalBlockSizeException, BadPaddingException,
      InvalidAlgorithmParameterException {
    cipher.init(Cipher.ENCRYPT_MODE, key, iv);
    byte[] encrypted = cipher.doFinal(message.getBytes(PLAIN_TEXT_ENCODING));
    return byteArrayToHexString(encrypted);
  }

  /**
   * Decrypt cipher text
   * @param hexCiphertext
   * @return plain text
   * @throws InvalidAlgorithmParameterException
   * @throws InvalidKeyException
   * @throws BadPaddingException
   * @throws IllegalBlockSizeException
   * @throws UnsupportedEncodingException
   */
  public static String decrypt(String hexCiphertext) throws
      IllegalBlockSizeException, BadPaddingException, InvalidKeyException,
      InvalidAlgorithmParameterException, UnsupportedEncodingException {
    cipher.init(Cipher.DECRYPT_MODE, key, iv);
    byte[] dec = hexStringToByteArray(hexCiphertext);
    byte[] decrypted = cipher.doFinal(dec);
    return new String(decrypted, PLAIN_TEXT_ENCODING);

  }

  /**
   * Helper method to convert byte[] into hex string.
   * @param raw
   * @return
   */
  private static String byteArrayToHexString(byte[] raw) {
    StringBuilder sb = new StringBuilder(2 + raw.length * 2);
    sb.append("0x");
    for (int i = 0; i < raw.length; i++)
      sb.append(String.format("%02X", raw[i] & 0xff));
    return sb.toString();
  }

  /**
   * Helper method to convert hex string to byte[]
   * @param hex
   * @return
   */
  private static byte[] hexStringToByteArray(String hex) {
    Pattern replace = Pattern.compile("^0x");
    String s = replace.matcher(hex).replaceAll("");

    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++) {
      int v = Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
      b[i] = (byte) v;
    }
    return b;
  }	
    
	/**
	 * Writes encrypted details into the user's ogms.properties file 
	 * @param u
	 * @param p
	 */
	public final static void saveCredentials( String u, String p ){		
		
		try{
			if ( u != null && p != null ){
				putProperty(propsDatabaseUsername, new String( encrypt( u ) ), userPropertiesFile );				
				putProperty(propsDatabasePassword, new String( encrypt( p ) ), userPropertiesFile );
				putProperty(propsSystemUsername, new String( encrypt( System.getProperty("user.name") ) ), userPropertiesFile );
			}
		}catch(Exception e){throw new IllegalStateException("Credentials could not be saved", e);}		
		
	}
	
	/**
	 * Loads any credentials from both the user property file and/or 
	 * the system property file. All credentials are encrypted. 
	 * If the decrypted system logon in the user file is the same as the current 
	 * system logon, then the first two elements of the array are filled with 
	 * the details from the user file relating to this user. Additionally, 
	 * credentials from the system property file will be read.
	 * @return
	 */
	public final static String[] loadCredentials(){
		System.out.println("Obtaining database credentials");
		String[] usernameAndPassword = new String[4];
		usernameAndPassword[0] = null;
		usernameAndPassword[1] = null;
		usernameAndPassword[2] = null;
		usernameAndPassword[3] = null;
		String systemLogon = System.getProperty("user.name");
		try{
			String databaseUsername = new String(decrypt(getProperty(propsDatabaseUsername, null, userPropertiesFile)));
			String databasePassword = new String(decrypt(getProperty(propsDatabasePassword, null, userPropertiesFile)));
			String systemUsername 	= new String(decrypt(getProperty(propsSystemUsername, null, userPropertiesFile)));

			if ( systemUsername.trim().equalsIgnoreCase(systemLogon) ){
				usernameAndPassword[0] = databaseUsername.trim();
				usernameAndPassword[1] = databasePassword.trim();
			}
		}catch (Exception e){
			System.out.println("User database credentials not loaded: " + e);
		}
		try{
			
			String systemDatabaseUsername = new String(decrypt(getProperty(propsDatabaseUsername, null, systemPropertiesFile)));
			String systemDatabasePassword = new String(decrypt(getProperty(propsDatabasePassword, null, systemPropertiesFile)));
			usernameAndPassword[2] = systemDatabaseUsername.trim();
			usernameAndPassword[3] = systemDatabasePassword.trim();			

			
		}catch (Exception e){
			System.out.println("System database credentials not loaded: " + e);
		}
		return usernameAndPassword;
	}
	
	private static void putProperty(String key, String value, File propsFile ) throws Exception{

		Properties props = new Properties();
		
		if (propsFile.exists()){
			FileReader filer = new FileReader(propsFile);
			BufferedReader buffr = new BufferedReader(filer);
			props.load(buffr);
			filer.close();
		}		

		props.setProperty(key, value );
		FileWriter filew = new FileWriter(propsFile);
		BufferedWriter buffw = new BufferedWriter(filew);
		props.store(buffw,"OGMS Properties");
		buffw.flush();
		filew.flush();
		filew.close();
		
	}
	
	private static String getProperty(String key, String defaultValue, File propsFile ) throws Exception{
		Properties props = null;	
		if (propsFile.exists()){
			props = new Properties();
			FileReader filer = new FileReader(propsFile);
			BufferedReader buffr = new BufferedReader(filer);
			props.load(buffr);
			filer.close();
			return props.getProperty(key);
		} else {
			return defaultValue;
		}
		
	}
	
}
