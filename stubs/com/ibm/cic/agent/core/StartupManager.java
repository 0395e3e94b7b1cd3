/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Runs the engine's own start-up tasks once the workbench is up. The stand-in has no such tasks.
 */
package com.ibm.cic.agent.core;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class StartupManager {

	private static final StartupManager INSTANCE = new StartupManager();

	private StartupManager() {
	}

	public static StartupManager getInstance() {
		return INSTANCE;
	}

	/** Runs the start-up tasks; with none to run, the result is OK at once. */
	public IStatus runStartups(IProgressMonitor monitor) {
		if (monitor != null) {
			monitor.done();
		}
		return Status.OK_STATUS;
	}
}
