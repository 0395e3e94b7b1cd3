/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.logging;

/**
 * Receives the entries written to the log while it is registered with
 * {@link LogManager#addListener(ILogListener, int)}.
 */
public interface ILogListener {

	/** Called for every entry of the registered level or above, on the thread that logs it. */
	void logEntry(LogEntry entry);

	/** Called when the log is closed. */
	void close();
}
