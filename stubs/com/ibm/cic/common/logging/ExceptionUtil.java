/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.logging;

/**
 * Helpers for exceptions that are caught and not shown to the user.
 */
public final class ExceptionUtil {

	private ExceptionUtil() {
	}

	/**
	 * Writes an exception that was caught and handled to the debug log, so that it can be looked
	 * at later.
	 */
	public static void debugLogToReview(Throwable exception) {
		Logger.getGlobalLogger().debug(exception);
	}
}
