/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The listener an install or update wizard registers with the agent's event manager for the jobs it
 * runs, to send notices about them. The stand-in sends no notices.
 */
package com.ibm.cic.agent.internal.core.notify;

import org.eclipse.core.runtime.IStatus;

import com.ibm.cic.agent.core.IAgentEventManager;
import com.ibm.cic.agent.core.IAgentEventManager.AgentJobEvent;

public class AgentListener implements IAgentEventManager.AgentJobListener,
		IAgentEventManager.BeginFetchOfferingOrFixListener, IAgentEventManager.FetchCompletedOfferingOrFixListener {

	public AgentListener() {
	}

	/** Never objects to a job. */
	public IStatus beforeInstallOfferingOrFix(AgentJobEvent event) {
		return null;
	}

	public void afterInstallOfferingOrFix(AgentJobEvent event) {
	}

	/** Never objects to a job. */
	public IStatus beforeUninstallOfferingOrFix(AgentJobEvent event) {
		return null;
	}

	public void afterUninstallOfferingOrFix(AgentJobEvent event) {
	}

	public void beginFetchOfferingOrFix(AgentJobEvent event) {
	}

	public void fetchCompletedOfferingOrFix(AgentJobEvent event) {
	}
}
