/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * An input file in the response-file format (README.md, "Response files"): new format, no command groups.
 */
package com.ibm.cic.agent.core.internal.headless;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.internal.response.Messages;
import com.ibm.cic.agent.core.internal.response.Response;

public class ResponseInput implements IInput {

	private final Response response;

	public ResponseInput(Response response) {
		this.response = response;
	}

	/** The file the input was read from. */
	public File getFile() {
		return response.getFile();
	}

	public boolean isNewFormat() {
		return true;
	}

	public Response getResponse() {
		return response;
	}

	/** A response file has no command groups. */
	public ICommand[] getCommands(int group) {
		return null;
	}

	/** A response file has no command groups: this is an ERROR naming the file. */
	public IStatus executeCommands(Agent agent, int group, IProgressMonitor monitor) {
		return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(Messages.Input_noCommandGroups, getFile()));
	}

	public boolean isCleanMode() {
		return false;
	}

	public boolean isTemporaryMode() {
		return false;
	}

	public boolean isRebootLater() {
		return false;
	}

	public boolean isSettingEclipseCacheLocation() {
		return false;
	}

	/** Whether the file runs the uninstall wizard on the agent's own offering and nothing else. */
	public boolean onlyUninstallAgent() {
		if (response.getWizardSubMode() != 1 || response.getPackages().isEmpty()) {
			return false;
		}
		for (Response.PackageEntry entry : response.getPackages()) {
			if (entry.isFix() || !Agent.PI_AGENT.equals(entry.getId())) {
				return false;
			}
		}
		return true;
	}
}
