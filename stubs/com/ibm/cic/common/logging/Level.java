/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.logging;

/**
 * The levels of log entries, from the least to the most severe. Every level lies strictly between
 * {@link #MIN} and {@link #MAX}.
 */
public final class Level {

	public static final int MIN = 0;

	public static final int DEBUG = 1;

	public static final int INFO = 2;

	public static final int NOTE = 3;

	public static final int WARNING = 4;

	public static final int ERROR = 5;

	public static final int MAX = 6;

	private Level() {
	}

	/** @return the name of the level, such as "WARNING" */
	public static String toString(int level) {
		switch (level) {
		case DEBUG:
			return "DEBUG"; //$NON-NLS-1$
		case INFO:
			return "INFO"; //$NON-NLS-1$
		case NOTE:
			return "NOTE"; //$NON-NLS-1$
		case WARNING:
			return "WARNING"; //$NON-NLS-1$
		case ERROR:
			return "ERROR"; //$NON-NLS-1$
		default:
			return String.valueOf(level);
		}
	}
}
