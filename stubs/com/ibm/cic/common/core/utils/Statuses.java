/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Factories of statuses and multi-statuses, and the loading of message bundles.
 */
package com.ibm.cic.common.core.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Status factories. {@link #ST} makes statuses of any severity; {@link #OK}, {@link #INFO},
 * {@link #WARNING}, {@link #ERROR} and {@link #CANCEL} make statuses of their own severity through
 * {@link #get(String, Object...)} and {@link #getMultiStatus(String, Object...)}.
 * <p>
 * Messages are used as given when no arguments are passed; with arguments, {0}, {1}... are
 * replaced by them.
 */
public final class Statuses {

	/** The plug-in id the statuses made here carry. */
	public static final String PLUGIN_ID = "com.ibm.cic.common.core"; //$NON-NLS-1$

	/** The general factory. */
	public static final Statuses ST = new Statuses(IStatus.OK);

	public static final Statuses OK = new Statuses(IStatus.OK);

	public static final Statuses INFO = new Statuses(IStatus.INFO);

	public static final Statuses WARNING = new Statuses(IStatus.WARNING);

	public static final Statuses ERROR = new Statuses(IStatus.ERROR);

	public static final Statuses CANCEL = new Statuses(IStatus.CANCEL);

	private final int severity;

	private Statuses(int severity) {
		this.severity = severity;
	}

	/**
	 * Loads the messages of an NLS class (its public static String fields) from the bundle of the
	 * given name.
	 */
	public void initializeMessages(String bundleName, Class<?> clazz) {
		org.eclipse.osgi.util.NLS.initializeMessages(bundleName, clazz);
	}

	// ---- statuses of this factory's severity ----

	/**
	 * @return a status of this factory's severity with the message
	 */
	public IStatus get(String message, Object... args) {
		return new Status(severity, PLUGIN_ID, 0, MultiStatus.format(message, args), null);
	}

	/**
	 * @return a status of this factory's severity with the message and the exception
	 */
	public IStatus get(Throwable exception, String message, Object... args) {
		return new Status(severity, PLUGIN_ID, 0, MultiStatus.format(message, args), exception);
	}

	/**
	 * @return an empty multi-status of this factory's severity
	 */
	public CicMultiStatus getMultiStatus() {
		return new CicMultiStatus(PLUGIN_ID, severity, 0, "", null, null); //$NON-NLS-1$
	}

	/**
	 * @return an empty multi-status of this factory's severity with the message
	 */
	public CicMultiStatus getMultiStatus(String message, Object... args) {
		return new CicMultiStatus(PLUGIN_ID, severity, 0, message, args, null);
	}

	// ---- statuses of any severity ----

	/**
	 * @return an empty OK multi-status without a message
	 */
	public CicMultiStatus createMultiStatus() {
		return new CicMultiStatus(PLUGIN_ID, IStatus.OK, 0, "", null, null); //$NON-NLS-1$
	}

	/**
	 * @return an empty OK multi-status with the message
	 */
	public CicMultiStatus createMultiStatus(String message, Object... args) {
		return new CicMultiStatus(PLUGIN_ID, IStatus.OK, 0, message, args, null);
	}

	/**
	 * @return an empty OK multi-status with the code and the message
	 */
	public CicMultiStatus createMultiStatus(int code, String message) {
		return new CicMultiStatus(PLUGIN_ID, IStatus.OK, code, message, null, null);
	}

	/**
	 * @return a multi-status of at least the given severity with the children and the message
	 */
	public CicMultiStatus createMultiStatus(int severity, IStatus[] children, String message, Object... args) {
		return createMultiStatus(severity, 0, children, null, message, args);
	}

	/**
	 * @return a multi-status of at least the given severity with the code, children, exception and
	 *         message
	 */
	public CicMultiStatus createMultiStatus(int severity, int code, IStatus[] children, Throwable exception,
			String message, Object... args) {
		CicMultiStatus status = new CicMultiStatus(PLUGIN_ID, severity, code, message, args, exception);
		addChildren(status, children);
		return status;
	}

	/**
	 * @return a multi-status of the given plug-in, of at least the given severity, with the code,
	 *         children (may be null), exception and message
	 */
	public CicMultiStatus createMultiStatus(String pluginId, int severity, int code, IStatus[] children,
			Throwable exception, String message) {
		CicMultiStatus status = new CicMultiStatus(pluginId, severity, code, message, null, exception);
		addChildren(status, children);
		return status;
	}

	/**
	 * @return a multi-status that is a copy of the status: the same plug-in, severity, code,
	 *         message, exception and children
	 */
	public CicMultiStatus createMultiStatusFromStatus(IStatus status) {
		return createMultiStatus(status.getPlugin(), status.getSeverity(), status.getCode(),
				status.getChildren(), status.getException(), status.getMessage());
	}

	/**
	 * @return a multi-status with the message and the status as its only child; it takes the
	 *         child's severity
	 */
	public CicMultiStatus createMultiStatusWithChild(IStatus child, String message, Object... args) {
		CicMultiStatus status = createMultiStatus(message, args);
		status.add(child);
		return status;
	}

	/**
	 * @return a status like the given one (plug-in, severity, code, exception) with another message
	 */
	public IStatus createStatus(IStatus status, String message) {
		return new Status(status.getSeverity(), status.getPlugin(), status.getCode(), message, status.getException());
	}

	/**
	 * @return a status of the severity with the code, exception and message
	 */
	public IStatus createStatus(int severity, int code, Throwable exception, String message, Object... args) {
		return new Status(severity, PLUGIN_ID, code, MultiStatus.format(message, args), exception);
	}

	private static void addChildren(CicMultiStatus status, IStatus[] children) {
		if (children != null) {
			for (IStatus child : children) {
				status.add(child);
			}
		}
	}
}
