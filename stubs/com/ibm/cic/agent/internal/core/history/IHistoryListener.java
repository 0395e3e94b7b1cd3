/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Hears of activities added to the install history.
 */
package com.ibm.cic.agent.internal.core.history;

public interface IHistoryListener {

	void historyUpdated(IActivity[] newActivities);
}
