/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Checks the install locations of jobs and profiles before a job runs; not done yet.
 */
package com.ibm.cic.agent.core;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class LocationCheckManager {

	private static final LocationCheckManager INSTANCE = new LocationCheckManager();

	private LocationCheckManager() {
	}

	public static LocationCheckManager getInstance() {
		return INSTANCE;
	}

	public IStatus initializeAndPerform(AgentJob[] jobs, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("LocationCheckManager.initializeAndPerform"); //-NLS-1$
	}

	public IStatus perform(Profile profile, AgentJob.AgentJobType type, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("LocationCheckManager.perform"); //-NLS-1$
	}

	public IStatus perform(Profile[] profiles, AgentJob.AgentJobType type, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("LocationCheckManager.perform"); //-NLS-1$
	}
}
