/*
 * Wraps core panel data for UI extensions: the agent, job and profile getters read from it, while
 * the agent UI and observer registrar come from the AgentUI singleton, also reachable through
 * getAdapter.
 */
package com.ibm.cic.agent.internal.ui.factories;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.IAgentObserverRegistrar;
import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.ui.api.IAgentUI;
import com.ibm.cic.agent.ui.extensions.ICustomPanelData;

public class CustomPanelData implements ICustomPanelData {
	/**
	 * Core-side panel data that the agent, job and profile getters delegate to.
	 */
	private final com.ibm.cic.agent.core.api.ICustomPanelData data;

	public CustomPanelData(com.ibm.cic.agent.core.api.ICustomPanelData data) {
		super();
		this.data = data;
	}

	@Override
	public Object getAdapter(Class adapter) {
		if (IAgent.class.equals(adapter)) {
			return getAgent();
		}
		// Both job array types map to the profile jobs, not getAllJobs; any unmatched adapter type
		// falls through to null.
		if (IAgentJob[].class.equals(adapter) || AgentJob[].class.equals(adapter)) {
			return getProfileJobs();
		}
		if (IAgentUI.class.equals(adapter)) {
			return getAgentUI();
		}
		if (IAgentObserverRegistrar.class.equals(adapter)) {
			// Taken from the AgentUI singleton's agent, not from the wrapped data.
			return AgentUI.getDefault().getAgent().getEventManager();
		}

		return null;
	}

	@Override
	public IAgentUI getAgentUI() {
		return AgentUI.getDefault();
	}

	@Override
	public IAgent getAgent() {
		return data.getAgent();
	}

	@Override
	public IAgentJob[] getAllJobs() {
		return data.getAllJobs();
	}

	@Override
	public IProfile getProfile() {
		return data.getProfile();
	}

	@Override
	public IAgentJob[] getProfileJobs() {
		return data.getProfileJobs();
	}
}
