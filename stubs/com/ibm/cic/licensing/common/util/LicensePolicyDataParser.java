/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Reading the policy file is a later issue.
 */
package com.ibm.cic.licensing.common.util;

/**
 * Reads a license policy file.
 */
public class LicensePolicyDataParser {

	private final LicensePolicyData data = new LicensePolicyData();

	/**
	 * Reads the policy file into the data of this parser.
	 */
	public void parse(String path) {
		throw new UnsupportedOperationException("LicensePolicyDataParser.parse"); //$NON-NLS-1$
	}

	/** @return the data read; empty when nothing was read */
	public LicensePolicyData getLicensePolicyData() {
		return data;
	}
}
