/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.logging;

/**
 * One entry written to the log: its level, message (with {0}, {1}... for the arguments),
 * arguments, exception, time, the logger, and the class and method that wrote it.
 */
public class LogEntry {

	private final String loggerName;

	private final int level;

	private final Object message;

	private final Object[] args;

	private final Throwable exception;

	private final long time;

	private final String callingClass;

	private final String callingMethod;

	public LogEntry(String loggerName, int level, Object message, Object[] args, Throwable exception,
			String callingClass, String callingMethod) {
		this.loggerName = loggerName;
		this.level = level;
		this.message = message;
		this.args = args == null ? new Object[0] : args.clone();
		this.exception = exception;
		this.time = System.currentTimeMillis();
		this.callingClass = callingClass;
		this.callingMethod = callingMethod;
	}

	public String getLoggerName() {
		return loggerName;
	}

	/** @return a {@link Level} constant */
	public int getLevel() {
		return level;
	}

	public Object getMessage() {
		return message;
	}

	public int getArgCount() {
		return args.length;
	}

	public Object getArg(int index) {
		return args[index];
	}

	/** @return the exception, or null */
	public Throwable getException() {
		return exception;
	}

	/** @return when the entry was made, in milliseconds since 1970 */
	public long getTime() {
		return time;
	}

	/** @return the class that wrote the entry, or null when it is not known */
	public String getCallingClass() {
		return callingClass;
	}

	/** @return the method that wrote the entry, or null when it is not known */
	public String getCallingMethod() {
		return callingMethod;
	}

	/** @return the message with the arguments in place */
	public String getFormattedMessage() {
		String text = LogUtil.toString(message);
		if (args.length == 0) {
			return text;
		}
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = LogUtil.toString(args[i]);
		}
		return org.eclipse.osgi.util.NLS.bind(text, values);
	}

	@Override
	public String toString() {
		return Level.toString(level) + ' ' + getFormattedMessage();
	}
}
