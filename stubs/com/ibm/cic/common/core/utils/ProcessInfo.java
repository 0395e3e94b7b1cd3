/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.utils;

/**
 * A running process: its id and the file it runs.
 */
public class ProcessInfo {

	private final long procID;

	private final String fileName;

	public ProcessInfo(long procID, String fileName) {
		this.procID = procID;
		this.fileName = fileName;
	}

	/** @return the process id */
	public long getProcID() {
		return procID;
	}

	/** @return the file the process runs */
	public String getFileName() {
		return fileName;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ProcessInfo)) {
			return false;
		}
		ProcessInfo other = (ProcessInfo) o;
		return procID == other.procID && Util.equals(fileName, other.fileName);
	}

	@Override
	public int hashCode() {
		return Long.hashCode(procID) ^ Util.hashCode(fileName);
	}

	@Override
	public String toString() {
		return fileName + " (" + procID + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
