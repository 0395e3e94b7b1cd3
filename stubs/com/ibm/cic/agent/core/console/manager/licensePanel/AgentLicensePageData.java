/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Texts of the licence page.
 */
package com.ibm.cic.agent.core.console.manager.licensePanel;

import com.ibm.cic.agent.internal.console.Messages;

public class AgentLicensePageData {

	private AgentLicensePageData() {
	}

	/** The message shown when the user declines a licence agreement. */
	public static String getDeclinedMessage() {
		return Messages.LicensePage_DeclinedMessage;
	}
}
