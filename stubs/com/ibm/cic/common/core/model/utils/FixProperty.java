/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * It reads the properties a fix carries.
 */
package com.ibm.cic.common.core.model.utils;

import com.ibm.cic.common.core.model.IFix;

/**
 * Reads the properties of fixes.
 */
public class FixProperty {

	/** "true" if the fix is recommended for every installation of the offerings it applies to. */
	public static final String RECOMMENDED = "fix.recommended"; //$NON-NLS-1$

	/**
	 * ';'-separated offerings the fix applies to, each an offering id optionally followed directly
	 * by an OSGi version range, e.g. "com.example.app[1.0.0,1.0.0]; com.example.tool".
	 */
	public static final String APPLIES_TO = "fix.appliesTo"; //$NON-NLS-1$

	private FixProperty() {
	}

	public static boolean isRecommended(IFix fix) {
		return OfferingProperty.getBooleanProperty(fix, RECOMMENDED, false);
	}
}
