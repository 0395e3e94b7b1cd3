/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Keeps the job listeners and calls them, in the order they were added, when the agent fires an event.
 */
package com.ibm.cic.agent.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AgentEventManager implements IAgentEventManager {

	private final List<AgentJobListener> installListeners = new CopyOnWriteArrayList<AgentJobListener>();
	private final List<AgentJobListener> uninstallListeners = new CopyOnWriteArrayList<AgentJobListener>();
	private final List<BeginFetchOfferingOrFixListener> beginFetchListeners = new CopyOnWriteArrayList<BeginFetchOfferingOrFixListener>();
	private final List<FetchCompletedOfferingOrFixListener> fetchCompletedListeners = new CopyOnWriteArrayList<FetchCompletedOfferingOrFixListener>();

	public AgentEventManager() {
		super();
	}

	public void addInstallOfferingOrFixListener(AgentJobListener listener) {
		if (listener != null && !installListeners.contains(listener)) {
			installListeners.add(listener);
		}
	}

	public void removeInstallOfferingOrFixListener(AgentJobListener listener) {
		installListeners.remove(listener);
	}

	public void addUninstallOfferingOrFixListener(AgentJobListener listener) {
		if (listener != null && !uninstallListeners.contains(listener)) {
			uninstallListeners.add(listener);
		}
	}

	public void removeUninstallOfferingOrFixListener(AgentJobListener listener) {
		uninstallListeners.remove(listener);
	}

	public void addBeginFetchOfferingOrFixListener(BeginFetchOfferingOrFixListener listener) {
		if (listener != null && !beginFetchListeners.contains(listener)) {
			beginFetchListeners.add(listener);
		}
	}

	public void removeBeginFetchOfferingOrFixListener(BeginFetchOfferingOrFixListener listener) {
		beginFetchListeners.remove(listener);
	}

	public void addFetchCompletedOfferingOrFixListener(FetchCompletedOfferingOrFixListener listener) {
		if (listener != null && !fetchCompletedListeners.contains(listener)) {
			fetchCompletedListeners.add(listener);
		}
	}

	public void removeFetchCompletedOfferingOrFixListener(FetchCompletedOfferingOrFixListener listener) {
		fetchCompletedListeners.remove(listener);
	}

	/** Session events have no listeners of their own here; subclasses may act on them. */
	protected void fireBeforeInstallSession(AgentSessionEvent event) {
	}

	protected void fireAfterInstallSession(AgentSessionEvent event) {
	}

	protected void fireBeforeUninstallSession(AgentSessionEvent event) {
	}

	protected void fireAfterUninstallSession(AgentSessionEvent event) {
	}

	protected void fireBeforeInstallOfferingOrFix(AgentJobEvent event) {
		for (AgentJobListener listener : installListeners) {
			listener.beforeInstallOfferingOrFix(event);
		}
	}

	protected void fireAfterInstallOfferingOrFix(AgentJobEvent event) {
		for (AgentJobListener listener : installListeners) {
			listener.afterInstallOfferingOrFix(event);
		}
	}

	protected void fireBeforeUninstallOfferingOrFix(AgentJobEvent event) {
		for (AgentJobListener listener : uninstallListeners) {
			listener.beforeUninstallOfferingOrFix(event);
		}
	}

	protected void fireAfterUninstallOfferingOrFix(AgentJobEvent event) {
		for (AgentJobListener listener : uninstallListeners) {
			listener.afterUninstallOfferingOrFix(event);
		}
	}

	protected void fireBeginFetchOfferingOrFix(AgentJobEvent event) {
		for (BeginFetchOfferingOrFixListener listener : beginFetchListeners) {
			listener.beginFetchOfferingOrFix(event);
		}
	}

	protected void fireFetchCompletedOfferingOrFix(AgentJobEvent event) {
		for (FetchCompletedOfferingOrFixListener listener : fetchCompletedListeners) {
			listener.fetchCompletedOfferingOrFix(event);
		}
	}
}
