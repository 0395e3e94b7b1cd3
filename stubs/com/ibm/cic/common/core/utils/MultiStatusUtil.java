/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

import com.ibm.cic.common.logging.LogUtil;

/**
 * Builds the text of what failed in a status tree.
 */
public final class MultiStatusUtil {

	private MultiStatusUtil() {
	}

	/**
	 * @return the failure messages of the status, one per line (see
	 *         {@link #getFailureMessage(IStatus, String)})
	 */
	public static String getFailureMessage(IStatus status) {
		return getFailureMessage(status, LogUtil.NEWLINE);
	}

	/**
	 * Collects the messages of the statuses that are not OK, depth first, joined by the
	 * separator. A multi-status gives the messages of its failing children, or its own message
	 * when none of its children fails. Blank messages are skipped; an OK status gives an empty
	 * string.
	 */
	public static String getFailureMessage(IStatus status, String separator) {
		List<String> messages = new ArrayList<String>();
		collect(status, messages);
		StringBuilder buf = new StringBuilder();
		for (String message : messages) {
			if (buf.length() > 0) {
				buf.append(separator);
			}
			buf.append(message);
		}
		return buf.toString();
	}

	private static void collect(IStatus status, List<String> messages) {
		if (status == null || status.isOK()) {
			return;
		}
		int before = messages.size();
		if (status.isMultiStatus()) {
			for (IStatus child : status.getChildren()) {
				collect(child, messages);
			}
		}
		if (messages.size() == before) {
			String message = status.getMessage();
			if (message != null && message.trim().length() > 0) {
				messages.add(message);
			}
		}
	}
}
