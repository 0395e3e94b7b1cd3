/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * What the program knows of installing the agent itself. This build has no separate installer kit:
 * it always runs as the agent, never as the agent's installer; the input an agent-only install leaves
 * for the restart is kept in the data location.
 */
package com.ibm.cic.agent.core;

import java.io.File;
import java.util.Collections;

import org.eclipse.core.runtime.CoreException;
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

	/**
	 * Leaves the job as input for the agent once it has been installed and started again: a response
	 * file in the data location, which the next start reads in place of its -input file.
	 */
	public void setPostAgentInstallInput(AgentJob job) {
		try {
			ResponseFileRecorder.toResponse(Collections.singletonList(job)).write(getPostAgentInstallInput());
		} catch (CoreException e) {
			Agent.getLogger().status(e.getStatus());
		}
	}

	/** The file the last run left as input for this start; it may not exist. */
	public File getPostAgentInstallInput() {
		return new File(ProfileStore.getDataLocation(), "postAgentInstallInput.xml"); //$NON-NLS-1$
	}
}
