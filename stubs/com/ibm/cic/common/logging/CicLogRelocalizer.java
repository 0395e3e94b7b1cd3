/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Log files are a later issue.
 */
package com.ibm.cic.common.logging;

import java.io.File;
import java.util.Locale;

/**
 * Writes a log file with its messages in another language.
 */
public class CicLogRelocalizer {

	private final Locale locale;

	/**
	 * @param locale the language the messages are written in
	 */
	public CicLogRelocalizer(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}

	/**
	 * Writes the log file to the output file, with its messages in this relocalizer's language.
	 */
	public void export(File logFile, File outputFile) {
		throw new UnsupportedOperationException("CicLogRelocalizer.export"); //$NON-NLS-1$
	}
}
