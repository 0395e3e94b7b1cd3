/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Reading licence texts from a repository is not there yet.
 */
package com.ibm.cic.common.core.internal;

import com.ibm.cic.common.core.model.IOfferingOrFix;

/**
 * Finds the licence texts an offering or fix comes with, which the user must accept before it is
 * installed.
 */
public class LicenseFactory {

	private static LicenseFactory instance;

	/** One licence text of an offering or fix. */
	public static class License {

		private final IOfferingOrFix offeringOrFix;
		private final String name;
		private final String text;

		public License(IOfferingOrFix offeringOrFix, String name, String text) {
			this.offeringOrFix = offeringOrFix;
			this.name = name;
			this.text = text;
		}

		/** The offering or fix the licence belongs to. */
		public IOfferingOrFix getOfferingOrFix() {
			return offeringOrFix;
		}

		/** The title of the licence. */
		public String getName() {
			return name;
		}

		/** The full licence text. */
		public String getText() {
			return text;
		}

		public String toString() {
			return name;
		}
	}

	protected LicenseFactory() {
	}

	public static synchronized LicenseFactory getInstance() {
		if (instance == null) {
			instance = new LicenseFactory();
		}
		return instance;
	}

	/** The licences of the offering or fix. */
	public License[] findLicenseTextFor(IOfferingOrFix offeringOrFix) {
		throw new UnsupportedOperationException("LicenseFactory.findLicenseTextFor"); //$NON-NLS-1$
	}

	/** The licences of the offering or fix for one licence type (e.g. "PERMANENT" or "TERM"). */
	public License[] findLicenseTextFor(IOfferingOrFix offeringOrFix, String licenseType) {
		throw new UnsupportedOperationException("LicenseFactory.findLicenseTextFor"); //$NON-NLS-1$
	}
}
