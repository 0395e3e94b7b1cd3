/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.downloads;

/**
 * The proxy a protocol's connections go through.
 */
public class ProxyInfo {

	private final String protocol;

	private final String host;

	private final int port;

	private final boolean socks;

	/**
	 * @param protocol the protocol of the connections, such as "http"
	 * @param socks whether the proxy is a SOCKS proxy
	 */
	public ProxyInfo(String protocol, String host, int port, boolean socks) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.socks = socks;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	/** @return the port, or -1 when none is set */
	public int getPort() {
		return port;
	}

	public boolean isSocks() {
		return socks;
	}

	@Override
	public String toString() {
		return (socks ? "socks" : protocol) + "://" + host + (port < 0 ? "" : ":" + port); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
