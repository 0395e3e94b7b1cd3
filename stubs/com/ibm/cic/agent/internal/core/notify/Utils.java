/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Helpers of the notices sent to the nurture (questionnaire) service; not done yet.
 */
package com.ibm.cic.agent.internal.core.notify;

import java.util.Properties;

public class Utils {

	private Utils() {
	}

	/** The properties that go with every message sent to the nurture service. */
	public static Properties getIwmMessageProperties() {
		throw new UnsupportedOperationException("Utils.getIwmMessageProperties"); //-NLS-1$
	}
}
