/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.utils;

import org.eclipse.core.runtime.IStatus;

/**
 * Answers the questions the engine asks the user while it works.
 */
public interface UserFeedbackProvider {

	/**
	 * @return whether the user confirms canceling, after the message
	 */
	boolean confirmCancelWithUser(String msg);

	/**
	 * @param status what the user is asked about
	 * @param statusHasConfirmMessage whether the status message already asks the question
	 * @return whether the user agrees
	 */
	boolean confirmWithUser(IStatus status, boolean statusHasConfirmMessage);

	/**
	 * @return whether the files downloaded so far are to be kept after the operation stopped
	 */
	boolean keepDownloadedArtifacts(IStatus status, int downloadedCount, long downloadedSize);
}
