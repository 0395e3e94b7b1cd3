/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * What the program knows of installing the agent itself. This build has no separate installer kit:
 * it always runs as the agent, never as the agent's installer.
 */
package com.ibm.cic.agent.core;

import org.osgi.framework.Version;

public class AgentInstall {

	private static final AgentInstall INSTANCE = new AgentInstall();

	private AgentInstall() {
	}

	public static AgentInstall getInstance() {
		return INSTANCE;
	}

	/** Whether the running program is the agent's installer rather than the installed agent. */
	public boolean isAgentInstallerRunning() {
		return false;
	}

	/** The version of the running installer: the running agent's version. */
	public Version getInstallerInternalVersion() {
		return AgentSettings.getRunningAgentVersion();
	}

	public Version getInstalledAgentInternalVersion() {
		throw new UnsupportedOperationException("AgentInstall.getInstalledAgentInternalVersion"); //-NLS-1$
	}

	/** Leaves the job as input for the agent once it has been installed and started again. */
	public void setPostAgentInstallInput(AgentJob job) {
		throw new UnsupportedOperationException("AgentInstall.setPostAgentInstallInput"); //-NLS-1$
	}
}
