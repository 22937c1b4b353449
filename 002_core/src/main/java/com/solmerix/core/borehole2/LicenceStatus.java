/*
 * Answers licence questions through static methods. If the stored key counts as non-trial, each
 * answer comes from BoreholeReports; otherwise it comes from LicenceManager's locally stored
 * state. The instance fields are a plain holder for key, type and owner, and the static methods
 * never use them.
 */
package com.solmerix.core.borehole2;

import java.time.Duration;
import java.time.LocalDate;

public class LicenceStatus {

	private String licenceKey;
	private String licenceType;
	private String licenceOwner;

	public static boolean hasNonTrialKey() {
		String key = LicenceManager.readLicenceKey();
		return isNonTrialKey(key);
	}

	/**
	 * Only keys starting with L+ or PG-L+ count as trial keys. A null key returns true, so when no
	 * key is stored every query goes to BoreholeReports.
	 */
	public static boolean isNonTrialKey(String key) {
		if (key != null && (key.startsWith("L+") || key.startsWith("PG-L+"))) {
			return false;
		}

		return true;
	}

	public static String getExpiryText() {
		if (hasNonTrialKey()) {
			return BoreholeReports.getLicenseExpiryText();
		}
		else {
			return LicenceManager.getExpiryDateText();
		}
	}

	public static boolean isTrial() {
		if (hasNonTrialKey()) {
			return BoreholeReports.isTrialLicense();
		}
		else {
			return LicenceManager.isTrialKey();
		}
	}

	public static boolean isLicensed() {
		if (hasNonTrialKey()) {
			return (BoreholeReports.isProfessionalLicense() || BoreholeReports.isTrialLicense());
		}
		else {
			return LicenceManager.isFullLicence();
		}
	}

	/** True for a Plus licence: professional (registered keys) or full (local keys). */
	public static boolean isPlus() {
		if (hasNonTrialKey()) {
			return BoreholeReports.isProfessionalLicense();
		}
		else {
			return LicenceManager.isFullLicence();
		}
	}

	/** True when the registered licence names its user (e-mail). */
	public static boolean hasUser() {
		return BoreholeReports.getLicenseEmail() != null;
	}

	/**
	 * Uses the same midnight-to-midnight count as LicenceManager.daysRemaining: an expiry of today
	 * gives 0, and a past or missing date gives -1.
	 */
	public static int getDaysRemaining() {
		if (hasNonTrialKey()) {
			LocalDate exDate = BoreholeReports.getLicenseExpiry();
			if (exDate != null) {
				if (!exDate.isBefore(LocalDate.now())) {
					Duration between = Duration.between(LocalDate.now().atTime(0, 0), exDate.atTime(0, 0));
					return (int) between.toDays();
				}
			}
			return -1;
		}
		else {
			return LicenceManager.daysRemaining();
		}
	}

	/**
	 * For registered keys, a missing expiry is not expiring soon, while a date at most six days
	 * ahead, or already past, is.
	 */
	public static boolean isExpiringSoon() {
		if (hasNonTrialKey()) {
			LocalDate exDate = BoreholeReports.getLicenseExpiry();
			if (exDate == null) {
				return false;
			}
			if (exDate.isAfter(LocalDate.now().plusDays(6))) {
				return false;
			}
		}
		else {
			return LicenceManager.isNearExpiry();
		}
		return true;
	}

	/**
	 * For registered keys this gives the same answer as isValid; local keys go through
	 * LicenceManager.isLicenceUsable.
	 */
	public static boolean isUsable() {
		if (hasNonTrialKey()) {
			if (BoreholeReports.isLicenseValid()) {
				return true;
			}
		}
		else {
			return LicenceManager.isLicenceUsable();
		}

		return false;
	}

	public static boolean isValid() {
		if (hasNonTrialKey()) {
			return BoreholeReports.isLicenseValid();
		}
		else {
			return LicenceManager.isLicenceValid();
		}
	}

	public String getLicenceKey() {
		return licenceKey;
	}

	public void setLicenceKey(String licenceKey) {
		this.licenceKey = licenceKey;
	}

	public String getLicenceType() {
		return licenceType;
	}

	public void setLicenceType(String licenceType) {
		this.licenceType = licenceType;
	}

	public String getLicenceOwner() {
		return licenceOwner;
	}

	public void setLicenceOwner(String licenceOwner) {
		this.licenceOwner = licenceOwner;
	}

}
