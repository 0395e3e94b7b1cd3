/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * It keeps the licence policy last read from the policy file; the licence state (LicenseUtils) reads it.
 */
package com.ibm.cic.licensing.common.util;

import java.io.File;

/**
 * Applies the license policy in force.
 */
public final class PolicyManager {

	private static LicensePolicyData policy;

	private static String policyPath;

	private PolicyManager() {
	}

	/**
	 * Reads the policy file again and applies it: from now on the licence state asks the servers
	 * it names for floating licences. A missing file means an empty policy (no servers).
	 */
	public static void reload(String policyFilePath) {
		LicensePolicyDataParser parser = new LicensePolicyDataParser();
		if (new File(policyFilePath).isFile()) {
			parser.parse(policyFilePath);
		}
		synchronized (PolicyManager.class) {
			policy = parser.getLicensePolicyData();
			policyPath = policyFilePath;
		}
	}

	/** @return the policy read by the last {@link #reload(String)}, or null before the first one */
	public static synchronized LicensePolicyData getPolicy() {
		return policy;
	}

	/** @return the file the policy in force was read from, or null before the first reload */
	public static synchronized String getPolicyPath() {
		return policyPath;
	}
}
