/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.utils;

/**
 * Fills the {0}, {1}... of a message with values (see org.eclipse.osgi.util.NLS).
 */
public final class NLS {

	private NLS() {
	}

	public static String bind(String message, Object binding) {
		return org.eclipse.osgi.util.NLS.bind(message, binding);
	}

	public static String bind(String message, Object binding1, Object binding2) {
		return org.eclipse.osgi.util.NLS.bind(message, binding1, binding2);
	}

	public static String bind(String message, Object... bindings) {
		return org.eclipse.osgi.util.NLS.bind(message, bindings);
	}
}
