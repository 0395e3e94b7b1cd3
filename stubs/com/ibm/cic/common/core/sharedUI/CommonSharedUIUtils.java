/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.sharedUI;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

import com.ibm.cic.common.core.utils.ICicStatus;
import com.ibm.cic.common.logging.LogUtil;

/**
 * Texts and tests the engine's dialogs share.
 */
public final class CommonSharedUIUtils {

	private CommonSharedUIUtils() {
	}

	/**
	 * Builds the text of the messages collected about repositories, one line per repository.
	 *
	 * @param repLocationMsgMap repository location to its message: an {@link IStatus} (whose
	 *            message is used) or any other object (whose text is used)
	 * @param withLocations whether each line starts with the location
	 * @return the lines, or an empty string when there is no message
	 */
	public static String constructRepositoryMessages(Map repLocationMsgMap, boolean withLocations) {
		StringBuilder buf = new StringBuilder();
		if (repLocationMsgMap == null) {
			return ""; //$NON-NLS-1$
		}
		for (Iterator i = repLocationMsgMap.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			Object value = entry.getValue();
			String message = value instanceof IStatus ? ((IStatus) value).getMessage() : String.valueOf(value);
			if (value == null || message.trim().length() == 0) {
				continue;
			}
			if (buf.length() > 0) {
				buf.append(LogUtil.NEWLINE);
			}
			if (withLocations) {
				buf.append(org.eclipse.osgi.util.NLS.bind(Messages.CommonSharedUIUtils_repositoryMessage,
						entry.getKey(), message));
			} else {
				buf.append(message);
			}
		}
		return buf.toString();
	}

	/**
	 * @return whether one of the messages collected about repositories is a status of warning
	 *         severity or worse
	 */
	public static boolean repositoryMessageContainWarning(Map repLocationMsgMap) {
		if (repLocationMsgMap == null) {
			return false;
		}
		for (Iterator i = repLocationMsgMap.values().iterator(); i.hasNext();) {
			Object value = i.next();
			if (value instanceof IStatus && ((IStatus) value).getSeverity() >= IStatus.WARNING) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param recursive whether the statuses below the status are looked at too
	 * @return whether the status (or one below it) carries a message identifier (see
	 *         {@link ICicStatus#getUid()})
	 */
	public static boolean hasUID(IStatus status, boolean recursive) {
		if (status == null) {
			return false;
		}
		if (status instanceof ICicStatus) {
			String uid = ((ICicStatus) status).getUid();
			if (uid != null && uid.length() > 0) {
				return true;
			}
		}
		if (recursive) {
			for (IStatus child : status.getChildren()) {
				if (hasUID(child, true)) {
					return true;
				}
			}
		}
		return false;
	}
}
