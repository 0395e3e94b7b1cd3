/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * One activity of the install history: an install, update, modify, rollback or uninstall.
 */
package com.ibm.cic.agent.internal.core.history;

import java.io.File;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;

public interface IActivity {

	/** Kinds of activity, as {@link #getActivityType()} gives them. */
	int INSTALL = 0;
	int UNINSTALL = 1;
	int MODIFY = 2;
	int UPDATE = 3;
	int ROLLBACK = 4;

	IHistory getHistory();

	/** The kind of activity: {@link #INSTALL}, {@link #UNINSTALL}, {@link #MODIFY}, {@link #UPDATE} or {@link #ROLLBACK}. */
	int getActivityType();

	/** When the activity started, as the history shows it. */
	String getStartTime();

	String getEndTime();

	/** The {@link IOfferingInfo} entries of the activity; for an update, the old one then the new one. */
	Iterator getAllOfferings();

	IOfferingInfo[] getAllOfferingArray();

	/** The log file written while the activity ran. */
	File getLogFile();

	/** How the activity ended: its severity and message (OK when it succeeded). */
	IStatus getStatus();
}
