package com.ibm.cic.common.ui.utils;

import org.eclipse.swt.widgets.Display;

/**
 * Hands out the one display of the program, so that code running on worker threads can post
 * work to the user-interface thread with syncExec or asyncExec.
 */
public final class DisplayKeeper {

	public static final DisplayKeeper INSTANCE = new DisplayKeeper();

	private DisplayKeeper() {
	}

	/**
	 * @return the default display; the first call creates it on the calling thread, which must
	 *         then be the user-interface thread
	 */
	public Display getDisplay() {
		return Display.getDefault();
	}
}
