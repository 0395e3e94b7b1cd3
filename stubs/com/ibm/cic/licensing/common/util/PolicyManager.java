/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The license policy is a later issue.
 */
package com.ibm.cic.licensing.common.util;

/**
 * Applies the license policy in force.
 */
public final class PolicyManager {

	private PolicyManager() {
	}

	/**
	 * Reads the policy file again and applies it.
	 */
	public static void reload(String policyFilePath) {
		throw new UnsupportedOperationException("PolicyManager.reload"); //$NON-NLS-1$
	}
}
