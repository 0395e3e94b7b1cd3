/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Finds the running processes that lock files the selected jobs must change; not done yet.
 */
package com.ibm.cic.agent.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.ibm.cic.common.core.utils.ProcessInfo;

public class LockedFilesChecker {

	private final List jobs;

	public LockedFilesChecker(List jobs) {
		this.jobs = jobs != null ? new ArrayList(jobs) : new ArrayList();
	}

	public boolean hasJobsRequiringLockedFilesCheck() {
		throw new UnsupportedOperationException("LockedFilesChecker.hasJobsRequiringLockedFilesCheck"); //-NLS-1$
	}

	public Set<ProcessInfo> getFilteredLockingFiles() {
		throw new UnsupportedOperationException("LockedFilesChecker.getFilteredLockingFiles"); //-NLS-1$
	}

	/** Stops the given processes and returns those still running. */
	public Set<ProcessInfo> killRunningProcesses(Set<ProcessInfo> processes) {
		throw new UnsupportedOperationException("LockedFilesChecker.killRunningProcesses"); //-NLS-1$
	}
}
