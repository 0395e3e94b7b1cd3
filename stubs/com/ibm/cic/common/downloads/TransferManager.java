/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.downloads;

/**
 * The transfer layer that fetches files. Only its facts about proxies are here.
 */
public final class TransferManager {

	public static final TransferManager INSTANCE = new TransferManager();

	private TransferManager() {
	}

	/**
	 * @param protocol such as "http"
	 * @return the kinds of proxy transfers of the protocol can use: HTTP and HTTPS a proxy of
	 *         their own or SOCKS, FTP only SOCKS; null for a protocol the transfers do not use
	 */
	public ProxySupport getProxySupport(String protocol) {
		if (ProxyProtocol.HTTP.getKey().equals(protocol) || ProxyProtocol.HTTPS.getKey().equals(protocol)) {
			return new ProxySupport(true, true);
		}
		if (ProxyProtocol.FTP.getKey().equals(protocol)) {
			return new ProxySupport(false, true);
		}
		return null;
	}
}
