/*
 * Pairs a custom panel with an agent job, storing both once in the constructor and returning them
 * unchanged through getters.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.ui.extensions.CustomPanel;

public class CustomPanelJobPair {
	private CustomPanel panel;
	private AgentJob job;

	/**
	 * Arguments are stored as given, without null checks.
	 */
	public CustomPanelJobPair(CustomPanel panel, AgentJob job) {
		this.panel = panel;
		this.job = job;
	}

	public CustomPanel getPanel() {
		return panel;
	}

	public AgentJob getJob() {
		return job;
	}
}
