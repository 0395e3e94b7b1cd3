/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.downloads;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open connections that were made to servers whose certificates are not trusted, so
 * that they can be dropped when the user's choice changes.
 */
public final class NonsecureConnectionManager {

	public static final NonsecureConnectionManager INSTANCE = new NonsecureConnectionManager();

	private final List<Closeable> connections = new ArrayList<Closeable>();

	private NonsecureConnectionManager() {
	}

	/** Keeps an open connection until it is dropped. */
	public synchronized void addConnection(Closeable connection) {
		connections.add(connection);
	}

	/** Closes and forgets every kept connection. */
	public void dropConnections() {
		List<Closeable> toClose;
		synchronized (this) {
			toClose = new ArrayList<Closeable>(connections);
			connections.clear();
		}
		for (Closeable connection : toClose) {
			try {
				connection.close();
			} catch (IOException e) {
				// the connection is gone either way
			}
		}
	}
}
