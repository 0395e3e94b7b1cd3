/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.downloads;

import com.ibm.cic.common.logging.Logger;

/**
 * The debug traces of the download layer, each with a logger of its own.
 */
public final class DownloadTrace {

	/** Traces how proxy settings are resolved. */
	public static final DownloadTrace traceProxySettings = new DownloadTrace("proxySettings"); //$NON-NLS-1$

	private final String name;

	private DownloadTrace(String name) {
		this.name = name;
	}

	/** @return the logger of the trace */
	public Logger getLog() {
		return Logger.getLogger(DownloadTrace.class.getName() + '.' + name);
	}
}
