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

	/**
	 * Checks the install location of an existing package group before a job of the type runs on
	 * it: an ERROR when none is set or it is a file; a WARNING when the folder no longer exists.
	 */
	public IStatus perform(Profile profile, AgentJob.AgentJobType type, IProgressMonitor monitor) {
		return AgentUpdates.checkLocation(profile, type);
	}

	/** As {@link #perform(Profile, AgentJob.AgentJobType, IProgressMonitor)} for each package group. */
	public IStatus perform(Profile[] profiles, AgentJob.AgentJobType type, IProgressMonitor monitor) {
		return AgentUpdates.checkLocations(profiles, type);
	}
}
