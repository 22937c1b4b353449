package ogms.crypt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class LogonEncrypter {
	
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

	private static Cipher cipher;
	
	private static SecretKeySpec key;
	private static IvParameterSpec ivSpec;
	

	static {
		
        // Create encrypter/decrypter class
        byte[] keyb = "secretsy".getBytes();
        byte[] ib = "initvecs".getBytes();
        key = new SecretKeySpec(keyb, "DES");
        ivSpec = new IvParameterSpec(ib);
        
		try{
			cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		}catch (Exception e){
			System.err.println("Cannot initialize encryption cipher");
		}		
	}
	

	
    static private final byte[] encrypt(final byte[] input) {

        byte[] encrypted = null;
     
		try{
	        cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
	        encrypted = new byte[cipher.getOutputSize(input.length)];
	        int enc_len = cipher.update(input, 0, input.length, encrypted, 0);
	        enc_len += cipher.doFinal(encrypted, enc_len);			
		}catch (Exception e){
			System.err.println("Encryption failed");
		}
  
        return encrypted;
    }	
	
    static private final byte[] decrypt(final byte[] input) {
    	
        byte[] decrypted = null;

		try{
	        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
	        decrypted = new byte[cipher.getOutputSize(input.length)];        
        	int enc_len = cipher.update(input, 0, input.length, decrypted, 0);
        	        	
        	enc_len += cipher.doFinal(decrypted, enc_len);
        }catch (Exception e){
        	System.err.println("Decryption failed");
        }       
        
        return decrypted;
    }	
    
	/**
	 * Writes encrypted details into the user's ogms.properties file 
	 * @param u
	 * @param p
	 */
	private final static void saveCredentials( String u, String p ){		
		
		try{
			if ( u != null && p != null ){
				putProperty(propsDatabaseUsername, new String(encrypt(u.getBytes())), userPropertiesFile );				
				putProperty(propsDatabasePassword, new String(encrypt(p.getBytes())), userPropertiesFile );
				putProperty(propsSystemUsername, new String(encrypt( System.getProperty("user.name").getBytes() )), userPropertiesFile );
			}
		}catch(Exception e){e.printStackTrace();}		
		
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
	private final static String[] loadCredentials(){
		System.out.println("Obtaining database credentials");
		String[] usernameAndPassword = new String[4];
		usernameAndPassword[0] = null;
		usernameAndPassword[1] = null;
		usernameAndPassword[2] = null;
		usernameAndPassword[3] = null;
		String systemLogon = System.getProperty("user.name");
		try{
			String databaseUsername = new String(decrypt(getProperty(propsDatabaseUsername, null, userPropertiesFile).getBytes()));
			String databasePassword = new String(decrypt(getProperty(propsDatabasePassword, null, userPropertiesFile).getBytes()));
			String systemUsername 	= new String(decrypt(getProperty(propsSystemUsername, null, userPropertiesFile).getBytes()));

			if ( systemUsername.trim().equalsIgnoreCase(systemLogon) ){
				usernameAndPassword[0] = databaseUsername.trim();
				usernameAndPassword[1] = databasePassword.trim();
			}
		}catch (Exception e){			
		}
		try{
			String systemDatabaseUsername = new String(decrypt(getProperty(propsDatabaseUsername, null, systemPropertiesFile).getBytes()));
			String systemDatabasePassword = new String(decrypt(getProperty(propsDatabasePassword, null, systemPropertiesFile).getBytes()));
			usernameAndPassword[2] = systemDatabaseUsername.trim();
			usernameAndPassword[3] = systemDatabasePassword.trim();			
		}catch (Exception e){			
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
