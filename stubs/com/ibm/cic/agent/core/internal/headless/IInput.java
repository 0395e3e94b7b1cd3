/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * An input (response) file given to the agent: old format (numbered groups of commands) or new format
 * (a Response).
 */
package com.ibm.cic.agent.core.internal.headless;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.internal.response.Response;

public interface IInput {

	boolean isNewFormat();

	/** The new-format content; null for an old-format input. */
	Response getResponse();

	/** The commands of the given group of an old-format input; null when the group is empty. */
	ICommand[] getCommands(int group);

	/** Runs the commands of the given group of an old-format input. */
	IStatus executeCommands(Agent agent, int group, IProgressMonitor monitor);

	boolean isCleanMode();

	boolean isTemporaryMode();

	boolean isRebootLater();

	boolean isSettingEclipseCacheLocation();

	/** Whether the input does nothing but uninstall the agent. */
	boolean onlyUninstallAgent();
}
