/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.logging.parser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The entries of one log file.
 */
public class LogRecord {

	private final File logFile;

	private final List<EntryRecord> records = Collections.synchronizedList(new ArrayList<EntryRecord>());

	/**
	 * @param logFile the file the entries come from
	 */
	public LogRecord(File logFile) {
		this.logFile = logFile;
	}

	public File getLogFile() {
		return logFile;
	}

	/** @return the entries in the order of the file (a live list) */
	public List<EntryRecord> getRecords() {
		return records;
	}

	public void addRecord(EntryRecord record) {
		records.add(record);
	}
}
