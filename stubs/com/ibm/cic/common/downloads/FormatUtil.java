/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.downloads;

import java.text.NumberFormat;

/**
 * Formats sizes for people.
 */
public final class FormatUtil {

	private static final String[] UNITS = { "bytes", "KB", "MB", "GB", "TB" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private FormatUtil() {
	}

	/**
	 * @return the size in the largest unit (of 1024) in which it is at least 1, with up to two
	 *         decimals, such as "512 bytes" or "1.5 MB"; a negative size is shown as a negative
	 *         number of bytes
	 */
	public static String formatBytes(long bytes) {
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMaximumFractionDigits(2);
		if (bytes < 1024) {
			return format.format(bytes) + ' ' + UNITS[0];
		}
		double value = bytes;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return format.format(value) + ' ' + UNITS[unit];
	}
}
