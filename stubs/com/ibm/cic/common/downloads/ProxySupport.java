/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.downloads;

/**
 * Which kinds of proxy the transfers of one protocol can go through.
 */
public class ProxySupport {

	private final boolean protocolProxy;

	private final boolean socksProxy;

	public ProxySupport(boolean protocolProxy, boolean socksProxy) {
		this.protocolProxy = protocolProxy;
		this.socksProxy = socksProxy;
	}

	/** @return whether a proxy of the protocol itself can be used */
	public boolean supportsProtocolProxy() {
		return protocolProxy;
	}

	/** @return whether a SOCKS proxy can be used */
	public boolean supportsSocksProxy() {
		return socksProxy;
	}
}
