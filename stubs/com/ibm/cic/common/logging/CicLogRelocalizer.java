/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The stand-in writes its log messages in English only, so a relocalized log is a copy of the log.
 */
package com.ibm.cic.common.logging;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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
	 * The messages are already in English, the only language the stand-in writes, so the file is
	 * copied as it is. A failure is written to the log.
	 */
	public void export(File logFile, File outputFile) {
		try {
			File parent = outputFile.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			Files.copy(logFile.toPath(), outputFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			Logger.getLogger(CicLogRelocalizer.class).error(e);
		}
	}
}
