/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The engine's console message texts, loaded from Messages.properties beside this class.
 */
package com.ibm.cic.agent.internal.console;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.agent.internal.console.Messages"; //$NON-NLS-1$

	public static String AvailableOfferingPage_description;
	public static String ProgressDialog_Obtain_offerings;

	// Texts of the stand-in itself.
	public static String LicensePage_DeclinedMessage;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
