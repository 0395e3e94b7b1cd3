/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Tracks the install job that is running now, if any.
 */
package com.ibm.cic.agent.core.utils;

import com.ibm.cic.agent.core.AgentJob;

public class InstallJobTracker {

	public static final InstallJobTracker INSTANCE = new InstallJobTracker();

	private volatile AgentJob current;

	private InstallJobTracker() {
	}

	/** The install job that is running now, or null when none is. */
	public AgentJob current() {
		return current;
	}

	/** Called by an install as it starts a job (the job) and as it ends (null). */
	public void setCurrent(AgentJob job) {
		current = job;
	}
}
