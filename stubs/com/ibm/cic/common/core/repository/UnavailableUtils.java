/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Whether an offering or fix is available to the user depends on entitlement, which is not there yet.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOfferingOrFix;

/**
 * Offerings and fixes a repository lists but the user is not entitled to install.
 */
public class UnavailableUtils {

	private UnavailableUtils() {
	}

	public static boolean isUnavailable(IOfferingOrFix offeringOrFix) {
		throw new UnsupportedOperationException("UnavailableUtils.isUnavailable"); //$NON-NLS-1$
	}

	/** Why the fix cannot be installed. */
	public static String getUnavailableReason(IFix fix) {
		throw new UnsupportedOperationException("UnavailableUtils.getUnavailableReason"); //$NON-NLS-1$
	}

	/** A page that explains how to get entitled to the offering or fix. */
	public static String getEntitlementHelpURL(IOfferingOrFix offeringOrFix) {
		throw new UnsupportedOperationException("UnavailableUtils.getEntitlementHelpURL"); //$NON-NLS-1$
	}
}
