/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.utils;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the engine's utilities.
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.common.core.utils.Messages"; //$NON-NLS-1$

	public static String MultipleWarnings;
	public static String Operation_Canceled_By_User;
	public static String PlatformUtils_emptyPath;
	public static String PlatformUtils_invalidPath;
	public static String PlatformUtils_notAbsolute;
	public static String PlatformUtils_invalidCharacter;
	public static String PlatformUtils_rebootRecorded;
	public static String XMLParser_unexpectedElement;
	public static String XMLParser_unexpectedText;
	public static String XMLParser_badState;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
