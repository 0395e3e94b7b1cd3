/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.licensing.common.util;

/**
 * The state of the license of one package or feature, as shown to the user.
 */
public class LicenseStatus {

	private final String offeringName;

	private final String localizedLicenseType;

	private final String localizedStatusString;

	private final String expireDateString;

	private final boolean lumTrial;

	/**
	 * @param offeringName the name of the package or feature
	 * @param localizedLicenseType the kind of license, in the user's language
	 * @param localizedStatusString the state of the license, in the user's language
	 * @param expireDateString when the license ends, or null when it does not
	 * @param lumTrial whether it is a trial license
	 */
	public LicenseStatus(String offeringName, String localizedLicenseType, String localizedStatusString,
			String expireDateString, boolean lumTrial) {
		this.offeringName = offeringName;
		this.localizedLicenseType = localizedLicenseType;
		this.localizedStatusString = localizedStatusString;
		this.expireDateString = expireDateString;
		this.lumTrial = lumTrial;
	}

	public String getOfferingName() {
		return offeringName;
	}

	public String getLocalizedLicenseType() {
		return localizedLicenseType;
	}

	public String getLocalizedStatusString() {
		return localizedStatusString;
	}

	/** @return when the license ends, or null when it does not */
	public String getExpireDateString() {
		return expireDateString;
	}

	/** @return whether it is a trial license */
	public boolean isLumTrial() {
		return lumTrial;
	}
}
