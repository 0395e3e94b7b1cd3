/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.preferences;

import org.eclipse.osgi.util.NLS;

/**
 * Labels and descriptions of the preferences.
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.common.core.preferences.Messages"; //$NON-NLS-1$

	public static String Proxy_enabled;
	public static String Proxy_host;
	public static String Proxy_port;
	public static String Proxy_useSocks;
	public static String Proxy_socksHost;
	public static String Proxy_socksPort;
	public static String SearchForUpdates_label;
	public static String SearchForUpdates_description;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
