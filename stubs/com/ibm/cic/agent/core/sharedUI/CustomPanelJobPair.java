/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * A custom panel together with the job (and so the profile) it configures.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.ICustomPanel;

/**
 * Pairs a custom panel with the job it belongs to. A common panel has no job; it is given the
 * profile it works on with setProfile.
 */
public class CustomPanelJobPair {

	private final ICustomPanel panel;
	private final AgentJob job;
	private Profile profile;

	/** @param job the job of the panel, or null for a common panel */
	public CustomPanelJobPair(ICustomPanel panel, AgentJob job) {
		this.panel = panel;
		this.job = job;
	}

	public ICustomPanel getPanel() {
		return panel;
	}

	/** The job of the panel, or null for a common panel. */
	public AgentJob getJob() {
		return job;
	}

	/** The profile of the job; for a panel without a job, the profile last set. */
	public Profile getProfile() {
		if (job != null) {
			return job.getProfile();
		}
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}
}
