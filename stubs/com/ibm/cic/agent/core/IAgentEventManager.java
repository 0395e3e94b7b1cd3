/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The agent's event manager: listeners hear before and after each install or uninstall job.
 */
package com.ibm.cic.agent.core;

import org.eclipse.core.runtime.IStatus;

public interface IAgentEventManager extends IAgentObserverRegistrar {

	void addUninstallOfferingOrFixListener(AgentJobListener listener);

	void removeUninstallOfferingOrFixListener(AgentJobListener listener);

	void addBeginFetchOfferingOrFixListener(BeginFetchOfferingOrFixListener listener);

	void removeBeginFetchOfferingOrFixListener(BeginFetchOfferingOrFixListener listener);

	void addFetchCompletedOfferingOrFixListener(FetchCompletedOfferingOrFixListener listener);

	void removeFetchCompletedOfferingOrFixListener(FetchCompletedOfferingOrFixListener listener);

	/** An event about one job of an install or uninstall session. */
	public static class AgentJobEvent {
		private final AgentJob agentJob;

		public AgentJobEvent(AgentJob agentJob) {
			this.agentJob = agentJob;
		}

		public AgentJob getAgentJob() {
			return agentJob;
		}
	}

	/** An event about a whole install or uninstall session, with its jobs. */
	public static class AgentSessionEvent {
		private final AgentJob[] agentJobs;

		public AgentSessionEvent(AgentJob[] agentJobs) {
			this.agentJobs = agentJobs;
		}

		public AgentJob[] getAgentJobs() {
			return agentJobs;
		}
	}

	/**
	 * Hears of the jobs of a session. A before-method may return a non-OK status to object to the
	 * job; null counts as OK.
	 */
	public static interface AgentJobListener {
		IStatus beforeInstallOfferingOrFix(AgentJobEvent event);

		void afterInstallOfferingOrFix(AgentJobEvent event);

		IStatus beforeUninstallOfferingOrFix(AgentJobEvent event);

		void afterUninstallOfferingOrFix(AgentJobEvent event);
	}

	/** Hears when the agent starts to download the files of a job's offering or fix. */
	public static interface BeginFetchOfferingOrFixListener {
		void beginFetchOfferingOrFix(AgentJobEvent event);
	}

	/** Hears when the agent has downloaded the files of a job's offering or fix. */
	public static interface FetchCompletedOfferingOrFixListener {
		void fetchCompletedOfferingOrFix(AgentJobEvent event);
	}
}
