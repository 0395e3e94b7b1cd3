/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Warns when an update or fix would take away fixes already installed.
 */
package com.ibm.cic.agent.core;

import org.eclipse.core.runtime.IStatus;

public class AgentRegressingUpdateWarningUtil {

	private AgentRegressingUpdateWarningUtil() {
	}

	/**
	 * @param agent the agent that knows what is installed
	 * @param profileJobs the jobs of one package group
	 * @param multipleProfiles whether the warning is one of several, one per package group
	 * @param showInternalVersion whether versions are shown as internal versions
	 * @return a multi-status with one warning per fix that would be lost
	 */
	public static IStatus checkRegressingUpdateWarning(Agent agent, AgentJob[] profileJobs, boolean multipleProfiles,
			boolean showInternalVersion) {
		throw new UnsupportedOperationException("AgentRegressingUpdateWarningUtil.checkRegressingUpdateWarning"); //$NON-NLS-1$
	}
}
