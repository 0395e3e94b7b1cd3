/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Keeps the listeners of the enable-import event and tells them, in the order they were added.
 */
package com.ibm.cic.agent.internal.core.notify;

import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EnableImportEventManager {

	private static final EnableImportEventManager INSTANCE = new EnableImportEventManager();

	private final List<EnableImportEventListener> listeners = new CopyOnWriteArrayList<EnableImportEventListener>();

	private EnableImportEventManager() {
	}

	public static EnableImportEventManager getInstance() {
		return INSTANCE;
	}

	public void addEnableImportListener(EnableImportEventListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeEnableImportListener(EnableImportEventListener listener) {
		listeners.remove(listener);
	}

	/** Tells every listener; a null event becomes an event whose source is this manager. */
	public void fireEnableImportEvent(EventObject event) {
		EventObject e = event != null ? event : new EventObject(this);
		for (EnableImportEventListener listener : listeners) {
			listener.handleEnableImportEvent(e);
		}
	}
}
