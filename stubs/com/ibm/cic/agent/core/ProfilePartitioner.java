/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Splits the selected product jobs over package groups when they cannot all share one.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.utils.CanceledException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class ProfilePartitioner {

	private final List<AgentJob> jobs;

	/**
	 * @param jobs the product jobs to place, in the order they are considered
	 */
	public ProfilePartitioner(List jobs) {
		this.jobs = new ArrayList<AgentJob>(jobs);
	}

	/**
	 * Works out which package group each job goes to.
	 * @return for each job that could not be placed, why; empty when all were placed
	 */
	public Map perform(IProgressMonitor monitor) throws CanceledException {
		throw new UnsupportedOperationException("ProfilePartitioner.perform"); //$NON-NLS-1$
	}

	/**
	 * @return the package groups the last {@link #perform(IProgressMonitor)} placed the jobs in
	 */
	public Collection getProfiles() {
		throw new UnsupportedOperationException("ProfilePartitioner.getProfiles"); //$NON-NLS-1$
	}

	/**
	 * Gives each job the package group it was placed in.
	 */
	public void setProfilesInJobs() {
		throw new UnsupportedOperationException("ProfilePartitioner.setProfilesInJobs"); //$NON-NLS-1$
	}
}
