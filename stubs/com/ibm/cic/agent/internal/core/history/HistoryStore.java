/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The install history of all profiles, kept in the agent data location. It keeps its listeners;
 * reading and writing the history itself is not done yet.
 */
package com.ibm.cic.agent.internal.core.history;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HistoryStore {

	private final List<IHistoryListener> listeners = new CopyOnWriteArrayList<IHistoryListener>();

	public HistoryStore() {
	}

	public void addListener(IHistoryListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(IHistoryListener listener) {
		listeners.remove(listener);
	}

	/** Tells the listeners of activities just recorded. */
	protected void fireHistoryUpdated(IActivity[] newActivities) {
		for (IHistoryListener listener : listeners) {
			listener.historyUpdated(newActivities);
		}
	}

	/** The {@link IProfileInfo} of every profile that has a history. */
	public Iterator getAllProfileInfos() {
		throw new UnsupportedOperationException("HistoryStore.getAllProfileInfos"); //-NLS-1$
	}

	/** The path of the file that shows the history of all profiles. */
	public String getAllHistoryFiles() {
		throw new UnsupportedOperationException("HistoryStore.getAllHistoryFiles"); //-NLS-1$
	}
}
