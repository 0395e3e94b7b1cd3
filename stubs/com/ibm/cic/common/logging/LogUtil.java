/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.logging;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

/**
 * Text helpers for log entries.
 */
public final class LogUtil {

	/** The line separator of the platform. */
	public static final String NEWLINE = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$

	private LogUtil() {
	}

	/**
	 * @return the text of an object for the log: "null" for null, the elements of an array, else
	 *         its toString()
	 */
	public static String toString(Object object) {
		if (object == null) {
			return "null"; //$NON-NLS-1$
		}
		if (object instanceof Object[]) {
			return Arrays.deepToString((Object[]) object);
		}
		if (object.getClass().isArray()) {
			return Arrays.deepToString(new Object[] { object }).replaceAll("^\\[|\\]$", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return object.toString();
	}

	/**
	 * @return the text with every control character other than line breaks and tabs written as a
	 *         \\uXXXX escape, so that it shows on one line of the log
	 */
	public static String escape(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder buf = null;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			boolean control = c < ' ' && c != '\n' && c != '\r' && c != '\t';
			if (control && buf == null) {
				buf = new StringBuilder(text.length() + 16);
				buf.append(text, 0, i);
			}
			if (buf != null) {
				if (control) {
					buf.append(String.format("\\u%04x", Integer.valueOf(c))); //$NON-NLS-1$
				} else {
					buf.append(c);
				}
			}
		}
		return buf == null ? text : buf.toString();
	}

	/**
	 * @return the time in ISO 8601 form with the local offset, such as 2024-05-06T07:08:09.010+02:00
	 */
	public static String toISO8601(long time) {
		return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()));
	}
}
