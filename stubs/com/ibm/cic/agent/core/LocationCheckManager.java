/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Checks the install locations of jobs and profiles before a job runs.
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

	/**
	 * Checks the install location of each package group the jobs run in, once per group, as
	 * {@link #perform(Profile, AgentJob.AgentJobType, IProgressMonitor)} does for the type of the
	 * group's first job.
	 * @return OK, the one problem, or a multi-status of the problems
	 */
	public IStatus initializeAndPerform(AgentJob[] jobs, IProgressMonitor monitor) {
		java.util.Map<Profile, AgentJob.AgentJobType> groups = new java.util.LinkedHashMap<Profile, AgentJob.AgentJobType>();
		if (jobs != null) {
			for (AgentJob job : jobs) {
				if (job.getProfile() != null && !groups.containsKey(job.getProfile())) {
					groups.put(job.getProfile(), job.getType());
				}
			}
		}
		java.util.List<IStatus> problems = new java.util.ArrayList<IStatus>();
		for (java.util.Map.Entry<Profile, AgentJob.AgentJobType> group : groups.entrySet()) {
			IStatus status = AgentUpdates.checkLocation(group.getKey(), group.getValue());
			if (!status.isOK()) {
				problems.add(status);
			}
		}
		return AgentInstaller.combine(problems, UpdateMessages.Location_problems);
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
