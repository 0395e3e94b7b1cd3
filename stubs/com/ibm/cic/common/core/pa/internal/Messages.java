/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.pa.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the entitlement service stand-in.
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.common.core.pa.internal.Messages"; //$NON-NLS-1$

	public static String EntitlementService_unreachable;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
