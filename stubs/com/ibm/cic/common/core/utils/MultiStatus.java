/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * A multi-status whose message, code and severity can be changed after it is made.
 */
package com.ibm.cic.common.core.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * A multi-status that keeps its children in a list of its own, so that they can be rewritten
 * (see {@link CicMultiStatus#mapErrorToWarning()}), and whose message, code and severity have
 * public setters.
 */
public class MultiStatus extends org.eclipse.core.runtime.MultiStatus {

	private final List<IStatus> childList = new ArrayList<IStatus>();

	/**
	 * @param severity the severity the status starts with; children of a higher severity raise it
	 * @param pluginId the id of the plug-in the status comes from
	 * @param code a plug-in specific code
	 * @param message the message; {0}, {1}... are filled from args when args are given
	 * @param args the values for the message, or null
	 * @param exception the exception, or null
	 */
	public MultiStatus(int severity, String pluginId, int code, String message, Object[] args, Throwable exception) {
		super(pluginId, code, format(message, args), exception);
		setSeverity(severity);
	}

	/**
	 * The message with {0}, {1}... replaced by args; the message itself when there are no args.
	 */
	static String format(String message, Object[] args) {
		if (message == null || args == null || args.length == 0) {
			return message;
		}
		return NLS.bind(message, args);
	}

	@Override
	public void add(IStatus status) {
		Assert.isLegal(status != null);
		childList.add(status);
		if (status.getSeverity() > getSeverity()) {
			setSeverity(status.getSeverity());
		}
	}

	@Override
	public void addAll(IStatus status) {
		Assert.isLegal(status != null);
		for (IStatus child : status.getChildren()) {
			add(child);
		}
	}

	@Override
	public void merge(IStatus status) {
		Assert.isLegal(status != null);
		if (status.isMultiStatus()) {
			addAll(status);
		} else {
			add(status);
		}
	}

	@Override
	public IStatus[] getChildren() {
		return childList.toArray(new IStatus[childList.size()]);
	}

	/**
	 * Replaces all children by the given ones. The severity is not lowered.
	 */
	protected void replaceChildren(List<IStatus> children) {
		childList.clear();
		for (IStatus child : children) {
			add(child);
		}
	}

	@Override
	public void setMessage(String message) {
		super.setMessage(message);
	}

	@Override
	public void setCode(int code) {
		super.setCode(code);
	}

	@Override
	public void setSeverity(int severity) {
		super.setSeverity(severity);
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder("MultiStatus "); //$NON-NLS-1$
		buf.append(severityName(getSeverity())).append(' ');
		buf.append(getPlugin()).append(" code=").append(getCode()).append(' '); //$NON-NLS-1$
		buf.append(getMessage()).append(' ').append(getException());
		buf.append(" children=["); //$NON-NLS-1$
		for (int i = 0; i < childList.size(); i++) {
			if (i > 0) {
				buf.append(' ');
			}
			buf.append(childList.get(i));
		}
		buf.append(']');
		return buf.toString();
	}

	private static String severityName(int severity) {
		switch (severity) {
		case IStatus.OK:
			return "OK"; //$NON-NLS-1$
		case IStatus.INFO:
			return "INFO"; //$NON-NLS-1$
		case IStatus.WARNING:
			return "WARNING"; //$NON-NLS-1$
		case IStatus.ERROR:
			return "ERROR"; //$NON-NLS-1$
		case IStatus.CANCEL:
			return "CANCEL"; //$NON-NLS-1$
		default:
			return "severity=" + severity; //$NON-NLS-1$
		}
	}
}
