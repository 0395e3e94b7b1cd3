/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The entries go to java.util.logging and to the registered listeners; the log file is a later issue.
 */
package com.ibm.cic.common.logging;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dispatches log entries: each entry goes to java.util.logging (under the name of its logger) and
 * to the listeners registered for its level.
 */
public final class LogManager {

	private static final Map<ILogListener, Integer> listeners = new ConcurrentHashMap<ILogListener, Integer>();

	private LogManager() {
	}

	/**
	 * Registers a listener for the entries of the given level and above. Registering it again
	 * replaces its level.
	 */
	public static void addListener(ILogListener listener, int level) {
		listeners.put(listener, Integer.valueOf(level));
	}

	public static void removeListener(ILogListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @return the log file of this session
	 */
	public static File getDefaultLogFile() {
		throw new UnsupportedOperationException("LogManager.getDefaultLogFile"); //$NON-NLS-1$
	}

	/**
	 * Writes the entry to java.util.logging and hands it to the listeners of its level.
	 */
	static void log(LogEntry entry) {
		java.util.logging.Logger jul = java.util.logging.Logger.getLogger(entry.getLoggerName());
		java.util.logging.Level julLevel = toJulLevel(entry.getLevel());
		if (jul.isLoggable(julLevel)) {
			java.util.logging.LogRecord record = new java.util.logging.LogRecord(julLevel, entry.getFormattedMessage());
			record.setLoggerName(entry.getLoggerName());
			record.setThrown(entry.getException());
			record.setSourceClassName(entry.getCallingClass());
			record.setSourceMethodName(entry.getCallingMethod());
			record.setMillis(entry.getTime());
			jul.log(record);
		}
		for (Map.Entry<ILogListener, Integer> listener : listeners.entrySet()) {
			if (entry.getLevel() >= listener.getValue().intValue()) {
				listener.getKey().logEntry(entry);
			}
		}
	}

	/**
	 * @return whether entries of the level are written for the logger of the given name
	 */
	static boolean isLoggable(String loggerName, int level) {
		return java.util.logging.Logger.getLogger(loggerName).isLoggable(toJulLevel(level));
	}

	private static java.util.logging.Level toJulLevel(int level) {
		switch (level) {
		case Level.DEBUG:
			return java.util.logging.Level.FINE;
		case Level.INFO:
			return java.util.logging.Level.INFO;
		case Level.NOTE:
			return java.util.logging.Level.INFO;
		case Level.WARNING:
			return java.util.logging.Level.WARNING;
		case Level.ERROR:
			return java.util.logging.Level.SEVERE;
		default:
			return level <= Level.MIN ? java.util.logging.Level.FINEST : java.util.logging.Level.SEVERE;
		}
	}
}
