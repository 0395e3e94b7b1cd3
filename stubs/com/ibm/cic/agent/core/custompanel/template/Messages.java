/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The texts of the custom panel templates.
 */
package com.ibm.cic.agent.core.custompanel.template;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.agent.core.custompanel.template.Messages"; //$NON-NLS-1$

	public static String Panel_required;
	public static String Panel_noMatch;
	public static String Panel_badTemplate;
	public static String Panel_notStored;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
