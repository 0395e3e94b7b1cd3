/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.downloads;

/**
 * The protocols a proxy can be set for.
 */
public enum ProxyProtocol {

	HTTP("http"), //$NON-NLS-1$
	HTTPS("https"), //$NON-NLS-1$
	FTP("ftp"); //$NON-NLS-1$

	private final String key;

	private ProxyProtocol(String key) {
		this.key = key;
	}

	/** @return the protocol's name as used in URLs and preference keys, such as "http" */
	public String getKey() {
		return key;
	}
}
