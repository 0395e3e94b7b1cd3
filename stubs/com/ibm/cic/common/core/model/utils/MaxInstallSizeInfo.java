/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.model.utils;

import com.ibm.cic.common.downloads.SizeInfo;

/**
 * Sizes of an installation plus the most disk space it needs at one time (the maximum size),
 * which can be more than what stays installed, e.g. while downloaded files are kept.
 */
public class MaxInstallSizeInfo extends SizeInfo {

	private long maxSize;

	public MaxInstallSizeInfo() {
		super();
	}

	/** The sizes of size; its installed size is the maximum size. */
	public MaxInstallSizeInfo(SizeInfo size) {
		super();
		add(size);
	}

	/**
	 * Adds the sizes of size; the maximum size grows by its maximum size, or by its installed
	 * size when it is a plain SizeInfo.
	 */
	public void add(SizeInfo size) {
		if (size == null)
			return;
		super.add(size);
		if (size instanceof MaxInstallSizeInfo)
			maxSize += ((MaxInstallSizeInfo) size).getMaxSize();
		else
			maxSize += size.getInstallSize();
	}

	/** The most disk space needed at one time, in bytes. */
	public long getMaxSize() {
		return maxSize;
	}
}
