package ogms.crypt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Properties;

public class LogonEncrypterIII {

	//the user's Database (Oracle) username
	private static final String propsDatabaseUsername 	= "PROP1";
	//the user's database password
	private static final String propsDatabasePassword 	= "PROP2";
	//the username of the authorised user (may be the same as the database username or the "system" user")
	private static final String propsSystemUsername 	= "PROP3";
	//file storing personal logon details
	private static final File userPropertiesFile 	= new File(new File(System.getProperty("user.home")), "ogms.properties");
	//a system-owned property file that can be protected from changes by mere mortals
	private static final File systemPropertiesFile 	= new File("\\\\fileserver.example\\workspace\\Teams\\GMS\\SysDevMaint\\SoftwareDevelopment\\Groundhog Desktop Config DO NOT MODIFY\\GroundhogDesktopGOSConfig.system.properties");
	//a system-owned property file holding the encrypted generic read-only database credentials
	private static final File dbReaderPropertiesFile 	= new File("\\\\fileserver.example\\workspace\\Teams\\GMS\\SysDevMaint\\SoftwareDevelopment\\Groundhog Desktop Config DO NOT MODIFY\\GroundhogDesktop_GENERIC_DB_ACCESS_Config.system.properties");

	private static String key = "0x000102030405060708090A0B0C0D0E0F";
	private static String iv = "0x000102030405060708090A0B0C0D0E0F";

	
	
	
    static public String encrypt( String text ){
    	
    	try{
			AES aes = new AES();
			aes.setKeyHex(key);
			aes.setIVHex(iv);
			
			String cipherHex = aes.encrypt( text );
			return cipherHex;
    	}catch (GeneralSecurityException e){
    		throw new IllegalStateException("Encryption failed (1)", e);
    	}

    }	
	
    static public String decrypt(String cipherHex){
    	
    	if ( cipherHex == null ) return null;
    	
    	try{
    		AES aes = new AES();
    		aes.setKeyHex(key);
    		aes.setIVHex(iv);
    		
        	String deciphered = aes.decrypt( cipherHex );
        	return deciphered;
    	}catch (GeneralSecurityException e){
    		throw new IllegalStateException("Decryption failed (1)", e);
    	}catch (UnsupportedEncodingException e){
    		throw new IllegalStateException("Decryption failed (2)", e);
    	}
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
		}catch(Exception e){e.printStackTrace();}		
		
	}
	
	/**
	 * Loads any credentials from both the user property file and/or 
	 * the system property files. All credentials are encrypted. 
	 * If the decrypted system logon in the user file is the same as the current 
	 * system logon, then the first two elements of the array are filled with 
	 * the details from the user file relating to this user. Additionally, 
	 * the GOS system credentials (if requested) and the generic read-only 
	 * credentials are read from the system property files.
	 * @return
	 */
	public final static String[] loadCredentials( boolean includeGOS ){
		System.out.println("Obtaining database credentials");
		
		final int size = 6;
		
		String[] usernameAndPassword = new String[size];
		usernameAndPassword[0] = null;
		usernameAndPassword[1] = null;
		usernameAndPassword[2] = null;
		usernameAndPassword[3] = null;
		usernameAndPassword[4] = null;
		usernameAndPassword[5] = null;
		
		
		String systemLogon = System.getProperty("user.name");
		try{
			if ( userPropertiesFile.exists() ){
				String databaseUsername = decrypt(getProperty( propsDatabaseUsername, null, userPropertiesFile ));
				String databasePassword = decrypt(getProperty( propsDatabasePassword, null, userPropertiesFile ));
				String systemUsername 	= decrypt(getProperty( propsSystemUsername, null, userPropertiesFile ));

				if ( databaseUsername != null && databasePassword != null && systemUsername != null && systemUsername.trim().equalsIgnoreCase( systemLogon )){
					usernameAndPassword[0] = databaseUsername.trim().toUpperCase();
					usernameAndPassword[1] = databasePassword.trim();
				}
				
				System.out.println("User logon loaded - " + databaseUsername );
			}else System.err.println("There are no user logon credentials available in the user profile");		
			
			if ( includeGOS ){
				if ( systemPropertiesFile.exists() ){
					
					String enc1 = getProperty(propsDatabaseUsername, null, systemPropertiesFile);
					String enc2 = getProperty(propsDatabasePassword, null, systemPropertiesFile);
					
					if ( enc1 != null && enc2 != null && enc1.trim().length() >= 1 && enc2.trim().length() >= 1 ){
						String systemDatabaseUsername = new String(decrypt( enc1));
						String systemDatabasePassword = new String(decrypt( enc2 ));
						usernameAndPassword[2] = systemDatabaseUsername.trim().toUpperCase();
						usernameAndPassword[3] = systemDatabasePassword.trim();	
						System.out.println( "GOS system logon found OK");
					}else {
						System.err.println("!!! GOS system credentials not found - check network connection is available !!!");
						usernameAndPassword[2] = null;
						usernameAndPassword[3] = null;						
					}				
				}
			}
			
			
			if ( dbReaderPropertiesFile.exists() ){
				String read1 = getProperty( propsDatabaseUsername, null, dbReaderPropertiesFile );
				String read2 = getProperty( propsDatabasePassword, null, dbReaderPropertiesFile );			
				if ( read1 != null && read2 != null && read1.trim().length()  >= 1 && read2.trim().length() >= 1 ){
					String readOnlyDatabaseUsername 	= new String(decrypt( read1 ));
					String readOnlyDatabasePassword 	= new String(decrypt( read2 ));
					usernameAndPassword[4] = readOnlyDatabaseUsername.trim().toUpperCase();
					usernameAndPassword[5] = readOnlyDatabasePassword.trim();
					System.out.println("Read-only database credentials found OK");
				} else{
					System.err.println("!!! Generic read-only system credentials not found - check network connection is available !!!");
					usernameAndPassword[4] = null;
					usernameAndPassword[5] = null;
				}
			}else System.err.println("Read-only database credentials cannot be read");

		}catch (Exception e){
			e.printStackTrace();	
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
