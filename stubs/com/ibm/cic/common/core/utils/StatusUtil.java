/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Tests and small transformations of statuses and status messages.
 */
package com.ibm.cic.common.core.utils;

import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;

/**
 * Tests on statuses, and helpers for messages that may contain HTML anchors.
 */
public final class StatusUtil {

	/** An opening anchor tag such as &lt;a href="..."&gt;, or a closing one. */
	private static final Pattern ANCHOR_TAG = Pattern.compile("</?a(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$

	/** An opening anchor tag only. */
	private static final Pattern OPENING_ANCHOR = Pattern.compile("<a(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$

	private StatusUtil() {
	}

	/** @return whether the status is not null and is an error */
	public static boolean isError(IStatus status) {
		return status != null && status.getSeverity() == IStatus.ERROR;
	}

	/** @return whether the status is not null and is a cancel */
	public static boolean isCancel(IStatus status) {
		return status != null && status.getSeverity() == IStatus.CANCEL;
	}

	/** @return whether the status is not null and is an error or a cancel */
	public static boolean isErrorOrCancel(IStatus status) {
		return isError(status) || isCancel(status);
	}

	/** @return whether the status is not null and is a warning */
	public static boolean isWarning(IStatus status) {
		return status != null && status.getSeverity() == IStatus.WARNING;
	}

	/**
	 * A multi-status with exactly one child gives that child. A multi-status with several
	 * children keeps itself; when it has no message it takes the message of its most severe child
	 * (the first of them). A multi-status without children is returned as it is.
	 */
	public static IStatus fixMultiStatusNoMsgProblem(CicMultiStatus status) {
		IStatus[] children = status.getChildren();
		if (children.length == 1) {
			return children[0];
		}
		if (children.length > 1 && isBlank(status.getMessage())) {
			IStatus worst = null;
			for (IStatus child : children) {
				if (!isBlank(child.getMessage()) && (worst == null || child.getSeverity() > worst.getSeverity())) {
					worst = child;
				}
			}
			if (worst != null) {
				status.setMessage(worst.getMessage());
			}
		}
		return status;
	}

	/**
	 * Folds a multi-status into one status: its only child when it has exactly one, else the
	 * multi-status itself.
	 */
	public static IStatus toSingleStatus(CicMultiStatus status) {
		IStatus[] children = status.getChildren();
		if (children.length == 1) {
			return children[0];
		}
		return status;
	}

	/** @return whether the message contains an HTML anchor (&lt;a ...&gt;) */
	public static boolean hasAnchor(String message) {
		return message != null && OPENING_ANCHOR.matcher(message).find();
	}

	/** @return the message without its anchor tags; the text inside the anchors is kept */
	public static String stripAnchors(String message) {
		if (message == null) {
			return null;
		}
		return ANCHOR_TAG.matcher(message).replaceAll(""); //$NON-NLS-1$
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
