/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Helpers of the notices sent to the nurture (questionnaire) service.
 */
package com.ibm.cic.agent.internal.core.notify;

import java.util.Locale;
import java.util.Properties;

public class Utils {

	private Utils() {
	}

	/**
	 * The properties that go with every message sent to the nurture service: the system the agent
	 * runs on (os, arch) and the user's language (locale).
	 */
	public static Properties getIwmMessageProperties() {
		Properties properties = new Properties();
		properties.setProperty("os", System.getProperty("os.name", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		properties.setProperty("arch", System.getProperty("os.arch", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		properties.setProperty("locale", Locale.getDefault().toString()); //$NON-NLS-1$
		return properties;
	}
}
