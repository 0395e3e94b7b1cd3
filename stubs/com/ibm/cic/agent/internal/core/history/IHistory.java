/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The install history of one profile: its activities, oldest first, and the file it is kept in.
 */
package com.ibm.cic.agent.internal.core.history;

import java.util.Iterator;

public interface IHistory {

	IProfileInfo getProfileInfo();

	/** The {@link IActivity} entries of the profile. */
	Iterator getActivities();

	String getHistoryFilePath();
}
