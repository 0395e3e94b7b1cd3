/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Warns when an update goes back: to a version below the installed one, or below an installed fix it takes away.
 */
package com.ibm.cic.agent.core;

import org.eclipse.core.runtime.IStatus;

public class AgentRegressingUpdateWarningUtil {

	private AgentRegressingUpdateWarningUtil() {
	}

	/**
	 * @param agent the agent that knows what is installed
	 * @param profileJobs the jobs of one package group, with the uninstall jobs of the fixes the
	 *            updates take away (AgentUtil.addUninstallFixJobs)
	 * @param multipleProfiles whether the warning is one of several, one per package group: each
	 *            message then names its package group
	 * @param showInternalVersion whether versions are shown as internal versions
	 * @return a multi-status (CicMultiStatus) with one WARNING per update that goes back: its
	 *         version is below the installed version, or below the version of an installed fix it
	 *         removes; OK when there is none
	 */
	public static IStatus checkRegressingUpdateWarning(Agent agent, AgentJob[] profileJobs, boolean multipleProfiles,
			boolean showInternalVersion) {
		return AgentUpdates.checkRegressingUpdates(agent, profileJobs, multipleProfiles, showInternalVersion);
	}
}
