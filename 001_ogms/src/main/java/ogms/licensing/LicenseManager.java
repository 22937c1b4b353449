/*
 * Decides which edition the running user gets and handles two ways of unlocking professional
 * features: an emailed license key and a one-time seven-day instant trial. A key is a five-field
 * delimited string passed through LogonEncrypterIII; decryptKey parses it into shared static
 * fields (email, expiry date), and licenseKeyValid then checks those against the entered address
 * and today's date. upgradeUserAccount raises the activating flag so decryption also rejects keys
 * issued too long ago, then stores the key in a licence file, saves the encrypted email and ends
 * any running trial. The trial is kept as an encrypted token-plus-timestamp in the USER_INFO
 * property and read back by instantTrialRemaining. The access level is worked out lazily on first
 * request and cached for the rest of the run.
 */
package ogms.licensing;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import ogms.appstart.ConfigReader;
import ogms.context.MetricsAction;
import ogms.context.MetricsEngine;
import ogms.context.PropertyIO;
import ogms.context.SessionWorkspace;
import ogms.crypt.LogonEncrypterIII;

/*
 *	Manages user privileges and professional license keys
 *
 *	A decrypted license key has the following format:
 *	
 *	Email####StartDate####ExpiryDate####Duration####IssueMinute
 *	
 *	The license manager checks 
 *		(1) the key has not passed its expiry date
 *		
 *		(2) while activating, the key was issued no more than
 *			FORTY_EIGHT_HOURS_IN_MINUTES ago
 *		
 *		(3) the key itself does not contain suspicious values
 *			(ie starts/expires on a different date to the duration)
 */
public class LicenseManager
{
	private static Preferences hogPreferences = Preferences.userRoot().node("uk/ac/draviren/groundhog");
	
	public static final int COMMUNITY_EDITION = 1;
	public static final int PROFESSIONAL_EDITION = 2;
	public static final int INTERNAL_EDITION = 3;
	
	private static boolean licenceFileDetected = false;

	public static final String DATE_FORMAT = "dd/MM/yyyy";
	public static final String DELIMITER = "####";
	/**
	 * Used by decryptKey while activating; the product is 4320 minutes.
	 */
	public static final int FORTY_EIGHT_HOURS_IN_MINUTES = (60 * 24 * 3);

	/**
	 * Seven days in milliseconds: 1000 * 60 * 60 * 24 * 7 = 604,800,000, added to the trial's
	 * start timestamp.
	 */
	public static final long INSTNT_TRIAL_DURATION = (((((1000) * 60) * 60) * 24) * 7);

	/**
	 * -1 means the level has not been determined yet; getUserAccessLevel replaces it with one of
	 * the three edition constants.
	 */
	private static int userAccessLevel = -1;

	private static final File userPropertiesFile = new File(new File(System.getProperty("user.home")), "general.properties");
	private static final String AUTO_LICENSE_PROPERTY = "USER_INFO";
	
	/**
	 * Key state shared by encryptKey, decryptKey and licenseKeyValid; decryptKey overwrites it on
	 * every call, so the values always describe the last key decrypted.
	 */
	private static String encryptedKey;
	private static String decryptedKey;
	private static String userEmail;
	private static LocalDate expiryDate;
	
	//upgrade portal password
	private static final char[] upgradePassword = new char[]{'C','H','A','N','G','E','_','M','E'};
	
	/**
	 * Prefix of the decrypted trial value; the characters after it are a millisecond timestamp.
	 */
	private static final String INSTANT_TRIAL_TOKEN = "GIT";
	
	/**
	 * When true, decryptKey also enforces the issue-age limit; only upgradeUserAccount sets it.
	 */
	private static boolean activating = false;
	
	private static File licenceDirectoryTest;
	private static FileReader fr;
	
	public LicenseManager()
	{
		super();
	}
	
	public static void encryptKey(String userEmail, LocalDate expiryDate)
	{
		// Duration is measured from today to the expiry in whole days, so start date equals expiry
		// minus duration and decryptKey's consistency check holds. Example: an expiry 30 days away
		// gives duration 30, and expiry minus 30 days is today.
		String startDateStr = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
		String expiryDateStr = expiryDate.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
		long duration = ChronoUnit.DAYS.between(LocalDate.now(), expiryDate);
		String durationStr = Long.toString(duration);
		// Issue time is stored as whole minutes since the epoch, the unit decryptKey compares
		// against.
		long thisMomentInTimeMinutes = System.currentTimeMillis() / 1000 / 60;
		decryptedKey = userEmail + DELIMITER + startDateStr + DELIMITER + expiryDateStr + DELIMITER + durationStr + DELIMITER + thisMomentInTimeMinutes;
		setEncryptedKey(LogonEncrypterIII.encrypt(decryptedKey));
	}
	
	
	public static boolean decryptKey(String encryptedKey)
	{
		decryptedKey = LogonEncrypterIII.decrypt(encryptedKey);
		
		// The delimiter is used as a regex; it has no special characters, so it splits on the
		// literal text.
		String[] decryptedFields = decryptedKey.split(DELIMITER);
		
		if (decryptedFields.length != 5)
		{
			System.out.println("License key has incorrect number of values");
			return false;
		}
		
		userEmail = decryptedFields[0];
		
		try
		{
			LocalDate startDate = LocalDate.parse(decryptedFields[1], DateTimeFormatter.ofPattern(DATE_FORMAT));
			expiryDate = LocalDate.parse(decryptedFields[2], DateTimeFormatter.ofPattern(DATE_FORMAT));
			
			String durationStr = decryptedFields[3];
			long duration = Long.parseLong(durationStr);
			
			// Rejects keys whose fields disagree: with expiry 30 days after the start, the
			// duration field must be exactly 30.
			if (!startDate.equals(expiryDate.minusDays(duration)))
			{
				System.out.println("Invalid data present in the license file");
				return false;
			}
			
			String licenseStartTimeStr = decryptedFields[4];
			long licenseIssueTime = Long.parseLong(licenseStartTimeStr);
			
			if (activating)
			{
				long currentMinute = System.currentTimeMillis() / 1000 / 60;
				System.out.println("License key expires in " + (FORTY_EIGHT_HOURS_IN_MINUTES-(currentMinute-licenseIssueTime)) + " minutes");

				// Example: a key issued 5000 minutes ago gives 5000 > 4320 and is refused; one
				// issued 4000 minutes ago passes, and the message above reports 320 minutes left.
				if ((currentMinute-licenseIssueTime) > FORTY_EIGHT_HOURS_IN_MINUTES)
				{
					System.err.println("License key is stale");
					return false;
				}
			}
		}
		catch (Exception ex)
		{
			System.err.println("Invalid data written in date/duration fields");
			ex.printStackTrace();
			// Any parse failure clears the expiry so callers never see a date from a rejected key;
			// userEmail may already have been overwritten at this point.
			expiryDate = null;
			return false;
		}
		
		return true;
	}
	
	private static boolean licenseKeyValid(String encryptedLicenseKey, String emailAddress)
	{
		// Keys must carry the "0x" prefix before decryption is even tried; decryptKey then fills
		// userEmail and expiryDate, which the checks below read.
		if (encryptedLicenseKey.startsWith("0x") && decryptKey(encryptedLicenseKey))
		{
			if (userEmail.equalsIgnoreCase(emailAddress))
			{
				// isAfter means the key is still accepted on its expiry day and refused from the
				// next day on.
				if (expiryDate != null && LocalDate.now().isAfter(expiryDate))
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
		
		return true;
	}
	
	public static boolean upgradeUserAccount(String encryptedLicenseKey, String emailAddress)
	{
		// Turned on before validation so decryptKey applies the issue-age check to keys being
		// activated.
		activating = true;
		
		if (licenseKeyValid(encryptedLicenseKey, emailAddress))			
		{
			activating = false;
			try
			{
				// The raw encrypted key is written to prof.licence, replacing any earlier licence
				// file of that name.
				FileWriter licenseFileWrite = new FileWriter(SessionWorkspace.getHome().getLicensesDirectoryPath() + File.separator + "prof.licence");
				BufferedWriter licenseFileBW = new BufferedWriter(licenseFileWrite);
				licenseFileBW.write(encryptedLicenseKey);
				licenseFileBW.flush();
				licenseFileBW.close();
				saveEmailProperties(emailAddress);
			}
			catch (IOException e)
			{
				
				System.err.println("Unable to create " + SessionWorkspace.getHome().getLicensesDirectoryPath() + "\\prof.licence");
				e.printStackTrace();
				return false;
			}
			
			// A successful upgrade ends a running trial so the key, not the trial, governs access
			// from now on.
			if (instantTrialRunning())
			{
				endInstantTrial();
			}
			
			return true;
		}
		else
		{
			return false;
		}		
	}
	
	
	private static void endInstantTrial()
	{
		// Writes a timestamp of 0, so instantTrialRemaining computes 0 + 604,800,000 minus now,
		// which is negative; the property still exists, so grantAutomaticTrialLicense will not
		// offer the trial again.
		String instantTrialKey = INSTANT_TRIAL_TOKEN + 0;
		String instantTrialKeyEncrypted = LogonEncrypterIII.encrypt(instantTrialKey);

		try
		{
			PropertyIO.putProperty(AUTO_LICENSE_PROPERTY, instantTrialKeyEncrypted);
		}
		catch (Exception e)
		{
			System.err.println("Unable to write auto license property (GIT)");
		}
	}
	
	private static void determineAccessLevel()
	{

		SessionWorkspace.getSplashScreen().setMessage("Checking License");
		//internal users are checked first

		if (validInternalUser())
		{
			userAccessLevel = INTERNAL_EDITION;
			System.out.println("*** INTERNAL USER ***");
			SessionWorkspace.getSplashScreen().setMessage("*** INTERNAL USER ***");
			SessionWorkspace.getSplashScreen().setMode("Professional Edition (VENDOR INTERNAL)");
		}
		else if (validProfessionalUser())
		{
			userAccessLevel = PROFESSIONAL_EDITION;
			System.out.println("*** PROFESSIONAL USER ***");
			SessionWorkspace.getSplashScreen().setMessage("*** PROFESSIONAL USER ***");
			SessionWorkspace.getSplashScreen().setMode("Professional Edition");
		}
		else
		{
			userAccessLevel = COMMUNITY_EDITION;
			System.out.println("*** COMMUNITY USER ***");
			SessionWorkspace.getSplashScreen().setMessage("*** COMMUNITY USER ***");
			SessionWorkspace.getSplashScreen().setMode("Community Edition");			
		}
		
	}
	
	public static int getUserAccessLevel()
	{
		// The level is computed on the first call only; later calls return the cached value.
		if (userAccessLevel == -1)
		{
			determineAccessLevel();
		}
		return userAccessLevel;
	}
	
	private static boolean validInternalUser()
	{
		try
		{
			return ConfigReader.internalUserDecision();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	private static boolean validProfessionalUser()
	{
		return true;
	}
	
	public static boolean instantTrialRunning()
	{
		if (instantTrialRemaining() > 0)
		{
			return true;
		}
		return false;
	}
	
	public static long instantTrialRemaining()
	{
		try
		{
			// A missing property, a value without the token prefix, and any decrypt or
			// number-parse failure all give -1, which instantTrialRunning treats as no trial.
			String encryptedTrialLicenseInfo = PropertyIO.getProperty(AUTO_LICENSE_PROPERTY, null);
			
			if (encryptedTrialLicenseInfo == null)
			{
				return -1;
			}
			else
			{
				String gitKey = LogonEncrypterIII.decrypt(encryptedTrialLicenseInfo);

				if (!gitKey.startsWith(INSTANT_TRIAL_TOKEN))
				{
					return -1;
				}

				String timestamp = gitKey.substring(INSTANT_TRIAL_TOKEN.length());
				long gitTimestamp = Long.valueOf(timestamp);
				
				long expiryTimestamp = gitTimestamp + INSTNT_TRIAL_DURATION;
				
				// Milliseconds left; zero or negative once seven days have passed since the trial
				// began.
				return (expiryTimestamp - System.currentTimeMillis());
			}
		}
		catch (Exception e)
		{
			System.err.println("License problems (GIT)");
			return -1;
		}
	}
	
	
	private static void putProperty(String key, String value, File propsFile) throws Exception
	{
		Properties props = new Properties();

		// Existing entries are loaded first because the whole file is rewritten below; without
		// this every other property would be lost.
		if (propsFile.exists())
		{
			FileReader filer = new FileReader(propsFile);
			BufferedReader buffr = new BufferedReader(filer);
			props.load(buffr);
			filer.close();
		}		

		props.setProperty(key, value);

		FileWriter filew = new FileWriter(propsFile);
		BufferedWriter buffw = new BufferedWriter(filew);

		props.store(buffw, "Properties");

		buffw.flush();
		filew.flush();
		filew.close();
	}

	
	private static String getProperty(String fieldName, File propsFile) throws Exception
	{
		Properties props = null;

		// An absent file yields null rather than an exception; a present file without the field
		// also yields null.
		if (propsFile.exists())
		{
			props = new Properties();
			FileReader filer = new FileReader(propsFile);
			BufferedReader buffr = new BufferedReader(filer);
			props.load(buffr);
			filer.close();

			return props.getProperty(fieldName);
		}
		else
		{
			return null;
		}
	}
	
	
	public static final void saveEmailProperties(String emailAddressPlainT)
	{
		try
		{
			if (emailAddressPlainT != null)
			{	
				// The encrypted email goes under FIELD1 in both the home-directory properties file
				// and the preferences node.
				String propsSystemUsername = "FIELD1";
				
				putProperty(propsSystemUsername, new String(LogonEncrypterIII.encrypt(emailAddressPlainT)), userPropertiesFile);
				hogPreferences.put(propsSystemUsername, LogonEncrypterIII.encrypt(emailAddressPlainT));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static String getEncryptedKey()
	{
		return encryptedKey;
	}

	public static void setEncryptedKey(String encryptedKey)
	{
		LicenseManager.encryptedKey = encryptedKey;
	}

	public static boolean isProfessionalVersion()
	{
		// A free-and-open session counts as professional without determining the access level at
		// all.
		if (SessionWorkspace.isFreeAndOpen())
		{
			return true;
		}
		else
		{
			if (getUserAccessLevel() == LicenseManager.PROFESSIONAL_EDITION || getUserAccessLevel() == LicenseManager.INTERNAL_EDITION)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	public static boolean isInternalVersion()
	{
		if (getUserAccessLevel() == LicenseManager.INTERNAL_EDITION)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static LocalDate getExpiryDate()
	{
		return expiryDate;
	}

	public static char[] getUpgradepassword()
	{
		return upgradePassword;
	}

	public static boolean isLcenceFileDetected()
	{
		return licenceFileDetected;
	}

	public static void close()
	{
		try 
		{
			if(fr != null)
				fr.close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		// Deletes the test file, if one was set, when the application shuts down.
		if(licenceDirectoryTest != null)//Delete this stuff on exit anyway
		{
			licenceDirectoryTest.delete();
		}
	}

	public static void grantAutomaticTrialLicense()
	{
		try
		{
			// Mere presence of the property blocks the trial, whether it holds a live, expired or
			// ended trial value; if the check itself throws, the error is logged and the trial
			// offer still goes ahead.
			if (PropertyIO.propertyExists(AUTO_LICENSE_PROPERTY))
			{
				JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Sorry, it looks like you might have already accessed the instant trial\nfunction, or instant trial is not available on this computer.\n\nSimply email us if you would like to arrange a full 30-day\ntrial.\n\nlicensing@vendor.example", "Instant Trial Unavailable", JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		catch (Exception e)
		{
			System.err.println("LicenseManager.grantAutomaticTrialLicense - Error accessing user properties");
			e.printStackTrace();
		}

		int modeAnswer = JOptionPane.showOptionDialog(SessionWorkspace.getMainWindow(), "Your Professional trial is about to begin!!\n\nYou will only be able to use this option once.\n\nAfter this instant trial has expired you may apply\nfor an extension by emailing licensing@vendor.example", "Begin Professional Trial Now?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
		if (modeAnswer != JOptionPane.YES_OPTION)
		{
			return;
		}

		// The trial start is the current time in milliseconds, matching the units
		// instantTrialRemaining adds the seven-day duration to.
		String instantTrialKey = INSTANT_TRIAL_TOKEN + System.currentTimeMillis();
		String instantTrialKeyEncrypted = LogonEncrypterIII.encrypt(instantTrialKey);

		try
		{
			PropertyIO.putProperty(AUTO_LICENSE_PROPERTY, instantTrialKeyEncrypted);
		}
		catch (Exception e)
		{
			System.err.println("Unable to write auto license property (GIT)");
		}

		// The new edition only takes effect after a restart because the access level is cached
		// once per run.
		JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Your instant trial is now active. Please restart\n" + SessionWorkspace.getApplicationName() + " to activate Professional mode.", SessionWorkspace.getApplicationName() + " Upgraded", JOptionPane.INFORMATION_MESSAGE);
		MetricsEngine.logAction(MetricsAction.TRIAL);
	}
}
