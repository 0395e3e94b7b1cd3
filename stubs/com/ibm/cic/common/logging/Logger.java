/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Entries are written through LogManager (java.util.logging, the log listeners and the log file of the run).
 */
package com.ibm.cic.common.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IStatus;

/**
 * A named logger. Messages may hold {0}, {1}... for the arguments given with them.
 */
public class Logger {

	/** The name of the logger shared by code that has no logger of its own. */
	public static final String GLOBAL_LOGGER_NAME = "global"; //$NON-NLS-1$

	private static final Map<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

	private final String name;

	protected Logger(String name) {
		this.name = name;
	}

	/** @return the logger named after the class */
	public static Logger getLogger(Class<?> clazz) {
		return getLogger(clazz.getName());
	}

	/** @return the logger of the name */
	public static Logger getLogger(String name) {
		Logger logger = loggers.get(name);
		if (logger == null) {
			logger = new Logger(name);
			Logger old = loggers.putIfAbsent(name, logger);
			if (old != null) {
				logger = old;
			}
		}
		return logger;
	}

	/** @return the logger named after the class that calls this method */
	public static Logger getLogger() {
		Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
		return getLogger(caller);
	}

	/** @return the shared logger */
	public static Logger getGlobalLogger() {
		return getLogger(GLOBAL_LOGGER_NAME);
	}

	public String getName() {
		return name;
	}

	/** @return whether debug entries are written */
	public boolean isDebugLoggable() {
		return LogManager.isLoggable(name, Level.DEBUG);
	}

	public void debug(String message, Object... args) {
		log(Level.DEBUG, message, args, null);
	}

	public void debug(Throwable exception) {
		log(Level.DEBUG, String.valueOf(exception), null, exception);
	}

	public void info(String message, Object... args) {
		log(Level.INFO, message, args, null);
	}

	public void note(String message, Object... args) {
		log(Level.NOTE, message, args, null);
	}

	public void note(Throwable exception) {
		log(Level.NOTE, String.valueOf(exception), null, exception);
	}

	public void warning(String message, Object... args) {
		log(Level.WARNING, message, args, null);
	}

	/** Writes a warning whose message has no message identifier. */
	public void warningNoUid(String message, Object... args) {
		log(Level.WARNING, message, args, null);
	}

	public void warning(Throwable exception) {
		log(Level.WARNING, String.valueOf(exception), null, exception);
	}

	public void error(String message, Object... args) {
		log(Level.ERROR, message, args, null);
	}

	public void error(Throwable exception) {
		log(Level.ERROR, String.valueOf(exception), null, exception);
	}

	/**
	 * Writes the status and, indented below it, its children; the level follows the severity
	 * (OK and INFO as information, WARNING as warning, ERROR and CANCEL as error).
	 */
	public void status(IStatus status) {
		if (status == null) {
			return;
		}
		log(toLevel(status.getSeverity()), formatStatus(status, ""), null, status.getException()); //$NON-NLS-1$
	}

	/** Writes the status when it is not OK (see {@link #status(IStatus)}). */
	public void statusNotOK(IStatus status) {
		if (status != null && !status.isOK()) {
			status(status);
		}
	}

	private static String formatStatus(IStatus status, String indent) {
		StringBuilder buf = new StringBuilder(indent).append(status.getMessage());
		for (IStatus child : status.getChildren()) {
			buf.append(LogUtil.NEWLINE).append(formatStatus(child, indent + "  ")); //$NON-NLS-1$
		}
		return buf.toString();
	}

	private static int toLevel(int severity) {
		switch (severity) {
		case IStatus.ERROR:
		case IStatus.CANCEL:
			return Level.ERROR;
		case IStatus.WARNING:
			return Level.WARNING;
		default:
			return Level.INFO;
		}
	}

	private void log(int level, String message, Object[] args, Throwable exception) {
		StackWalker.StackFrame caller = StackWalker.getInstance().walk(frames -> frames
				.filter(f -> !f.getClassName().equals(Logger.class.getName())
						&& !f.getClassName().equals(ExceptionUtil.class.getName()))
				.findFirst().orElse(null));
		LogManager.log(new LogEntry(name, level, message, args, exception,
				caller == null ? null : caller.getClassName(), caller == null ? null : caller.getMethodName()));
	}
}
