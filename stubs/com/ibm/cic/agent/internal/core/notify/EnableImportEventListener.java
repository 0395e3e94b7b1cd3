/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Hears when importing is turned on or off.
 */
package com.ibm.cic.agent.internal.core.notify;

import java.util.EventObject;

public interface EnableImportEventListener {

	void handleEnableImportEvent(EventObject event);
}
