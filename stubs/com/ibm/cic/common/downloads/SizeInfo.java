/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.downloads;

/**
 * The sizes of what an operation downloads and installs, in bytes.
 */
public class SizeInfo {

	private long downloadSize;

	private long installSize;

	/** Zero sizes. */
	public SizeInfo() {
		this(0, 0);
	}

	public SizeInfo(long downloadSize, long installSize) {
		this.downloadSize = downloadSize;
		this.installSize = installSize;
	}

	/** Adds the sizes of the other to these; nothing for null. */
	public void add(SizeInfo other) {
		if (other != null) {
			downloadSize += other.downloadSize;
			installSize += other.installSize;
		}
	}

	/** @return the bytes downloaded */
	public long getDownloadSize() {
		return downloadSize;
	}

	/** @return the bytes installed */
	public long getInstallSize() {
		return installSize;
	}

	@Override
	public String toString() {
		return "download=" + downloadSize + " install=" + installSize; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
