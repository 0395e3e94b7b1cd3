/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A status of the engine: an {@link IStatus} that may carry a message identifier (uid) naming
 * the message it shows.
 */
public interface ICicStatus extends IStatus {

	/** A cancel status saying that the user canceled the operation. */
	IStatus CANCEL_STATUS = new Status(IStatus.CANCEL, Statuses.PLUGIN_ID, 0,
			Messages.Operation_Canceled_By_User, null);

	/**
	 * @return the identifier of the message, or null when the status has none
	 */
	String getUid();
}
