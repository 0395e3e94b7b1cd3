/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Log files are a later issue.
 */
package com.ibm.cic.common.logging.parser;

import java.io.File;

/**
 * Reads a log file back into records.
 */
public class CicLogParser {

	/**
	 * @return the entries of the log file
	 */
	public LogRecord parse(File logFile) {
		throw new UnsupportedOperationException("CicLogParser.parse"); //$NON-NLS-1$
	}
}
