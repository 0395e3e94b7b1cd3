package com.ibm.cic.common.ui.utils;

import org.eclipse.swt.SWT;

/**
 * Facts about the windowing system the program runs on.
 */
public final class UIPlatformUtils {

	private UIPlatformUtils() {
	}

	/**
	 * @return the SWT windowing system name, for example "gtk", "win32" or "cocoa"
	 */
	public static String getWS() {
		return SWT.getPlatform();
	}
}
