/*
 * Checks and records locally stored licences. checkLicence reads the stored key and accepts it if
 * it carries the built-in trial suffix or its encrypted tail is listed in the licence file, then
 * rejects it if the encrypted expiry has passed. applyLicence is the write path: it stores the
 * expiry, key, version and product-key list in both application settings and the preferences node.
 * licenceValid and fullLicence hold the last checkLicence result, so needsLicence, isLicenceValid,
 * isLicenceUsable and isFullLicence depend on it having run.
 */
package com.solmerix.core.borehole2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.TreeMap;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import com.solmerix.core.ui.appstart.AppConfig;

public final class LicenceManager {

	/**
	 * Maps the two characters at key index 3 and 4 to a unit letter (D, M or Y) plus a count;
	 * applyLicence fills it on first use.
	 */
	private static Map expiryCodes;
	private static boolean licenceValid = false;
	/**
	 * Set only by checkLicence; keeps its previous value whenever that method does not reach the
	 * letter test.
	 */
	private static boolean fullLicence = false;

	static {
		expiryCodes = new TreeMap();
	}

	/*
	 * Reads the stored licence key and expiry date and updates the licence state.
	 */
	public static boolean checkLicence() {
		licenceValid = false;
		String key = null;
		String expiry = null;
		try {
			key = readLicenceKey();
			if (key != null) {
				// isTrialKey reads the stored key again and compares its part after index 6 with
				// the built-in trial suffix; any other key must be listed in the licence file.
				if (isTrialKey() || licenceFileContains(key)) {
					licenceValid = true;
				}
				expiry = readExpiryCode();
				if (expiry != null && licenceValid) {
					if (isExpired(expiry)) {
						licenceValid = false;
					}
					else {
						licenceValid = true;
					}
				}
			}
		}
		catch (DateTimeParseException e) {
			// A corrupt date rewrites the stored expiry as yesterday, so later checks also fail,
			// and returns before fullLicence is touched.
			System.err.println("date is corrupted");
			resetExpiry();
			return false;
		}
		catch (Exception e) {
			// Other failures are only logged, and licenceValid keeps the value it had reached
			// before the failure.
			System.err.println("unable to read the user property file");
		}
		// Reaching here valid means isTrialKey or licenceFileContains took substring(6), so the
		// key has at least six characters and index 5 exists. E gives a restricted licence and A
		// or B a full one; any other letter leaves fullLicence unchanged.
		if (licenceValid && key != null) {
			if (key.substring(5, 6).equals("E")) {
				fullLicence = false;
			}
			else if (key.substring(5, 6).equals("A")) {
				fullLicence = true;
			}
			else if (key.substring(5, 6).equals("B")) {
				fullLicence = true;
			}
		}
		return licenceValid;
	}

	/**
	 * Option 0 (Begin Trial) applies the built-in trial key, shows the new expiry and exits the
	 * process, so the next start runs checkLicence on the stored key; Maybe Later is the default.
	 */
	public static void offerTrial() {
		final Object[] options = { "Begin Trial", "Maybe Later" };
		final int n = JOptionPane.showOptionDialog(AppConfig.getMainFrame(),
				"An instant 14-day trial is available!\n" + "\n"
						+ "This will enable you to publish watermarked logs from your own data, so that\n"
						+ "you can see how they will look in production.\n" + "\n"
						+ "If you wish to begin your 14-day trial now, just click the Begin Trial button below.\n"
						+ "\n" + "You will not have to provide any information, and the trial will begin right away.\n"
						+ "\n" + "After activating the trial you will need to restart Pebble Geo.\n" + "\n",
				"Begin Software Trial?", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
				options[1]);
		if (n == 0) {
			applyLicence("L+0A2BFJUYMpielm");
			licenceValid = true;
			JOptionPane.showMessageDialog(AppConfig.getMainFrame(),
					"Trial license has started. Expiry date: " + getExpiryDateText() + "\n" + "\n"
							+ "Pebble Geo needs to close to apply the changes.\n" + "\n"
							+ "Please start the software again afterwards.\n" + "\n",
					"Closing Pebble Geo", JOptionPane.INFORMATION_MESSAGE);
			System.exit(0);
		}
	}

	/** True while no key is stored and the trial key has never been applied. */
	public static boolean isTrialAvailable() {
		return readLicenceKey() == null && !isProductRegistered("L+0A2BFJUYMpielm");
	}

	/**
	 * Returns the still-encrypted expiry, or null when neither store holds one.
	 */
	private static String readExpiryCode() throws IOException {
		String key = null;
		key = AppConfig.getSetting("LE");
		if (key == null) {
			key = getPreferences().get("LE", null);
		}
		return key;
	}

	/**
	 * Storing yesterday's date, encrypted in dd/MM/yyyy form, makes isExpired and daysRemaining
	 * treat the licence as lapsed; save errors are only printed.
	 */
	private static void resetExpiry() {
		String expire = LocalDate.now().minusDays(1)
				.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
		try {
			AppConfig.saveSetting("LE", LicenceCipher.encrypt(expire), false);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any exception yields null, which callers treat as no stored key.
	 */
	public static String readLicenceKey() {
		String key = null;
		try {
			key = AppConfig.getSetting("LK");
			if (key == null) {
				key = getPreferences().get("LK", null);
			}
			return key;
		}
		catch (Exception e) {
			System.err.println("Unable to obtain Licence Key");
			return null;
		}
	}

	/**
	 * Determine whether expiry date has passed (expired). If the date is corrupt
	 * return true as if the date had expired.
	 * 
	 * @param expire
	 */
	private static boolean isExpired(String expire) {

		String dstring = LicenceCipher.decrypt(expire);
		if (dstring != null) {
			try {
				LocalDate edate = LocalDate.parse(dstring, DateTimeFormatter.ofPattern("dd/MM/yyyy"));
				// The test is strictly before today, so an expiry equal to today is not yet
				// expired.
				if (edate.isBefore(LocalDate.now())) {
					return true;
				}
			}
			catch (DateTimeParseException e) {
				System.err.println("date is corrupted");
				resetExpiry();
				return true;
			}
		}

		return false;
	}

	private static boolean licenceFileContains(String key) {
		if (key.equals("") || key.length() == 0) {
			return false;
		}
		// Only the part after index 6 is encrypted and compared. A non-empty key shorter than six
		// characters makes substring throw, so applyLicence checks the length first and
		// checkLicence catches the exception.
		key = LicenceCipher.encrypt(key.substring(6));
		// The path is relative to the working directory. Each trimmed line must equal the
		// encrypted tail exactly, and a missing file means the key is not listed.
		File f = new File("LICENSES", "pgconfig.sys");

		FileReader defReader = null;
		try {
			defReader = new FileReader(f);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		BufferedReader defBuReader = new BufferedReader(defReader);

		String line = null;
		String aline = null;
		try {
			while ((line = defBuReader.readLine()) != null) {
				aline = line.trim();
				if (aline.equals(key)) {
					return true;
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Apply a new licence key and store its expiry date.
	 * 
	 * @param key
	 * @return true if the licence key was accepted
	 */
	public static boolean applyLicence(String key) {
		System.out.println("updateNewLicence()");

		if (key.length() < 6) {
			return false;
		}

		String uniqueCode = null;
		boolean validLicense = false;

		// Keys ending in the built-in trial suffix skip the licence-file lookup.
		if (!"FJUYMpielm".equals(key.substring(6))) {
			// Check whether the licence ID is listed in the licence file.
			if (licenceFileContains(key)) {
				validLicense = true;
			}
		}
		else {
			validLicense = true;
		}
		if (validLicense == false) {
			return false;
		}

		// These two characters must be one of the codes below, because expiry is used without a
		// null check.
		uniqueCode = key.substring(3, 5);
		if (expiryCodes.size() == 0) {
			expiryCodes.put("A1", "Y1");
			expiryCodes.put("A5", "D7");
			expiryCodes.put("A3", "M6");
			expiryCodes.put("A4", "D30");
			expiryCodes.put("A2", "D14");
			expiryCodes.put("A6", "D1");
			expiryCodes.put("A7", "M3");
		}
		String expiry = (String) expiryCodes.get(uniqueCode);

		// Each value is a unit letter followed by a count. For code A2, D14 gives unit D and
		// graceTime 14, so the expiry is today plus 14 days; Y1 gives one year.
		String unit = expiry.substring(0, 1);
		int graceTime = Integer.parseInt(expiry.substring(1));
		LocalDate fdate = null;

		if (unit.equalsIgnoreCase("D")) {
			fdate = LocalDate.now().plusDays(graceTime);
		}
		else if (unit.equalsIgnoreCase("Y")) {
			fdate = LocalDate.now().plusYears(graceTime);
		}
		else if (unit.equalsIgnoreCase("M")) {
			fdate = LocalDate.now().plusMonths(graceTime);
		}

		// The dd/MM/yyyy pattern must match the one the readers parse with, or every later expiry
		// check treats the date as corrupt.
		final String expiryDate = fdate.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
		System.out.println("expiry date:" + expiryDate);
		try {
			// The expiry is stored encrypted and the key as given, in both stores, so either
			// lookup order finds them. Save failures are printed and the method still returns
			// true.
			AppConfig.saveSetting("LE", LicenceCipher.encrypt(expiryDate), false);
			AppConfig.saveSetting("LK", key, false);// new licence key
			getPreferences().put("LE", LicenceCipher.encrypt(expiryDate));
			getPreferences().put("LK", key);// new licence key
			AppConfig.saveSetting("LV", AppConfig.getVersion(), false);// save
																		// version
			getPreferences().put("LV", AppConfig.getVersion());// save version
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		/*
		 * add the current key to the stored product keys.
		 */
		appendProductKey(key);

		return true;

	}

	/**
	 * add the given key to the stored, comma separated list of product keys.
	 */
	static void appendProductKey(String pkey) {

		// Settings are read first and preferences only when settings give nothing; the text "null"
		// counts as empty. Duplicates are kept, so applying a key twice lists it twice.
		StringBuffer sb = new StringBuffer();

		try {
			String s = AppConfig.getSetting("PK");
			if (s != null && !s.equals("null")) {
				sb.append(s);
			}
			if (sb.length() == 0) {
				// may not have found the pk in the application settings so try
				// again in the user preferences.
				s = getPreferences().get("PK", null);
				if (s != null && !s.equals("null")) {
					sb.append(s);
				}
			}

			// only add comma if the string buffer contains a value
			// (comma is used to separate multiple values when they exist)
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(pkey);
			// save in the application settings
			AppConfig.saveSetting("PK", sb.toString(), false);
			// save in the user preferences
			getPreferences().put("PK", sb.toString());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the decrypted dd/MM/yyyy text, or null when no expiry is stored; the empty string is
	 * returned only when reading or decrypting throws.
	 */
	static String getExpiryDateText() {

		String expiryDateStr = "";
		try {
			final String valueToDecrypt = readExpiryCode();

			expiryDateStr = LicenceCipher.decrypt(valueToDecrypt);

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return expiryDateStr;
	}

	/**
	 * Reads only the application setting. An expiry of today plus 6 days, or any past date, counts
	 * as near, and today plus 7 does not. A missing value gives false; corrupt data or other
	 * failures give true.
	 */
	static boolean isNearExpiry() {
		boolean nearExpiry = false;

		try {
			final String expiry = AppConfig.getSetting("LE");
			if (expiry == null || expiry.length() == 0 || expiry.equalsIgnoreCase("null")) {
				return false;
			}

			String dstring = LicenceCipher.decrypt(expiry);

			LocalDate edate = LocalDate.parse(dstring, DateTimeFormatter.ofPattern("dd/MM/yyyy"));

			if (!edate.isAfter(LocalDate.now().plusDays(6))) {
				nearExpiry = true;
			}
		}
		catch (DateTimeParseException e) {
			System.err.println("date is corrupted");
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			nearExpiry = true;
		}
		return nearExpiry;
	}

	/**
	 * Counts whole days between today's midnight and the expiry's midnight, so an expiry of today
	 * gives 0 and tomorrow gives 1. Missing, past, corrupt or unreadable values give -1, and a
	 * corrupt value also resets the expiry.
	 */
	static int daysRemaining() {
		int daysremaining = -1;

		try {
			final String eee = AppConfig.getSetting("LE");
			if (eee == null || eee.length() == 0 || eee.equalsIgnoreCase("null")) {
				return -1;
			}

			String dstring = LicenceCipher.decrypt(eee);
			LocalDate edate = LocalDate.parse(dstring, DateTimeFormatter.ofPattern("dd/MM/yyyy"));

			if (edate.isBefore(LocalDate.now())) {
				return -1;
			}
			else {
				Duration between = Duration.between(LocalDate.now().atTime(0, 0), edate.atTime(0, 0));
				daysremaining = (int) between.toDays();
			}
		}
		catch (DateTimeParseException e) {
			System.err.println("date is corrupted");
			resetExpiry();
			return -1;
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return daysremaining;
	}

	/**
	 * Expects a stored key of at least six characters; a shorter one makes substring throw, which
	 * checkLicence catches.
	 */
	static boolean isTrialKey() {
		if (readLicenceKey() == null) {
			return false;
		}
		if (!readLicenceKey().substring(6).equals("FJUYMpielm")) {
			return false;
		}
		return true;
	}

	/**
	 * check the product is registered.
	 * 
	 * @param plugin the product key to look for
	 */
	public static boolean isProductRegistered(String plugin) {
		// Unlike the other lookups, this reads preferences first and falls back to application
		// settings.
		String p = LicenceManager.getPreferences().get("PK", null);

		if (p == null || p.equals("null")) {
			try {
				p = AppConfig.getSetting("PK");
			}
			catch (Exception e) {
				return false;
			}
			if (p == null || p.equals("null") || p.length() == 0) {
				return false;
			}
		}

		// Matching is case-insensitive. A list made only of commas splits into an empty array and
		// matches nothing.
		if (p.contains(",")) {
			final String[] pa = p.split(",");
			if (pa.length == 0) {
				return false;
			}
			for (final String key : pa) {
				if (key.equalsIgnoreCase(plugin)) {
					return true;
				}
			}
			return false;
		}
		else {
			if (p.equalsIgnoreCase(plugin)) {
				return true;
			}
		}

		return false;
	}

	static boolean isLicenceValid() {
		return licenceValid;
	}

	public static void setLicenceValid(boolean licenceValid) {
		LicenceManager.licenceValid = licenceValid;
	}

	/**
	 * Every stored value (LK, LE, LV, PK) lives under the user-root node named solmerix.
	 */
	public static Preferences getPreferences() {
		AppConfig.isExpired();
		return Preferences.userRoot().node("solmerix");
	}

	/**
	 * With no stored key a licence is always needed; an invalid key needs one only when the stored
	 * licence version is older than the running version.
	 */
	public static boolean needsLicence() {
		boolean needed = false;
		if (readLicenceKey() == null) {
			needed = true;
		}
		else if (!licenceValid) {
			// check version
			if (isVersionOutdated()) {
				needed = true;
			}
		}
		return needed;
	}

	/**
	 * A missing stored version counts as outdated. Versions are compared as doubles, so a stored
	 * 1.5 against a running 2.0 is outdated; an unparsable stored version is printed and counts as
	 * current.
	 */
	private static boolean isVersionOutdated() {
		boolean outdated = false;

		String version = null;
		try {
			version = AppConfig.getSetting("LV");
			if (version == null) {
				version = getPreferences().get("LV", null);
			}
		}
		catch (Exception e) {
			// May not have licence version
		}

		if (version == null) {
			// no licence version stored, so treat it as outdated
			return true;
		}

		try {
			double newver = AppConfig.getVersionNumber();
			double v = Double.valueOf(version);
			if (v < newver) {
				outdated = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return outdated;
	}

	/*
	 * checks whether the licence is valid.
	 */
	static boolean isLicenceUsable() {
		// The result always equals licenceValid.
		if (licenceValid == false) {
			return false;
		}

		if (AppConfig.getDataFile() != null) {
			AppConfig.getDataFile().toString().toUpperCase();
		}

		return true;
	}

	/**
	 * Returns whether the licence is fully licensed.
	 * 
	 * @return true for a full licence
	 */
	static boolean isFullLicence() {
		return fullLicence;
	}
}
