/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.utils;

/**
 * Keeps the state of the web session through which a browser shows the agent's UI.
 */
public final class JettyDataKeeper {

	public static final JettyDataKeeper INSTANCE = new JettyDataKeeper();

	private volatile boolean uiSessionDestroyed;

	private JettyDataKeeper() {
	}

	/** @return whether the web UI session has ended */
	public boolean isUISessionDestroyed() {
		return uiSessionDestroyed;
	}

	/** Records whether the web UI session has ended. */
	public void setUISessionDestroyed(boolean destroyed) {
		this.uiSessionDestroyed = destroyed;
	}
}
