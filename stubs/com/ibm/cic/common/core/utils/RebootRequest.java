/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.utils;

/**
 * Whether an operation asked for the computer to be restarted, and whether now or later.
 */
public final class RebootRequest {

	private static boolean set;

	private static boolean now;

	private RebootRequest() {
	}

	/**
	 * Records that a restart is needed.
	 *
	 * @param rebootNow whether the restart is wanted at once rather than later
	 */
	public static synchronized void set(boolean rebootNow) {
		set = true;
		now = rebootNow;
	}

	/** @return whether a restart was asked for */
	public static synchronized boolean isSet() {
		return set;
	}

	/** Keeps the request but puts the restart off until later. */
	public static synchronized void setRebootLater() {
		now = false;
	}

	/** @return whether a restart was asked for at once */
	public static synchronized boolean shouldRebootNow() {
		return set && now;
	}
}
