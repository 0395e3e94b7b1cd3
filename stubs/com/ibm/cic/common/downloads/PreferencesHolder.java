/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.downloads;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.common.core.internal.preferences.UserContext;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants.PreferenceTag;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants.ProxyPreferences;

/**
 * The preference nodes the download layer reads its settings from: the nodes added, in the order
 * they were added, then the agent's own preferences (the user's values, then the defaults), which
 * the preference pages write. The first node that has a value wins.
 */
public final class PreferencesHolder {

	public static final PreferencesHolder INSTANCE = new PreferencesHolder();

	private final List<IEclipsePreferences> nodes = new CopyOnWriteArrayList<IEclipsePreferences>();

	private PreferencesHolder() {
	}

	public void add(IEclipsePreferences node) {
		nodes.add(node);
	}

	public void remove(IEclipsePreferences node) {
		nodes.remove(node);
	}

	/**
	 * @param protocol such as "http"; "https" uses the HTTP proxy when it has none of its own
	 * @return the proxy the protocol's connections go through, from the proxy preferences (see
	 *         {@link ProxyPreferences}); null when no proxy is enabled for it
	 */
	public ProxyInfo getProxyInfo(String protocol) {
		if (!getBoolean(ProxyPreferences.getProxyEnabled(protocol))) {
			if (ProxyProtocol.HTTPS.getKey().equals(protocol)) {
				return getProxyInfo(ProxyProtocol.HTTP.getKey());
			}
			return null;
		}
		if (getBoolean(ProxyPreferences.getProxyUseSocks(protocol))) {
			String socksHost = get(ProxyPreferences.getSocksProxyHost());
			if (socksHost.length() == 0) {
				return null;
			}
			return new ProxyInfo(protocol, socksHost, getPort(ProxyPreferences.getSocksProxyPort()), true);
		}
		String host = get(ProxyPreferences.getProxyHost(protocol));
		if (host.length() == 0) {
			return null;
		}
		return new ProxyInfo(protocol, host, getPort(ProxyPreferences.getProxyPort(protocol)), false);
	}

	private String get(PreferenceTag tag) {
		for (IEclipsePreferences node : nodes) {
			String value = node.get(tag.key(), null);
			if (value != null) {
				return value.trim();
			}
		}
		String value = new UserContext().getNode(Agent.getBundleId()).get(tag.key(), null);
		if (value == null) {
			value = DefaultScope.INSTANCE.getNode(Agent.getBundleId()).get(tag.key(), null);
		}
		if (value != null) {
			return value.trim();
		}
		return tag.defaultValue() == null ? "" : tag.defaultValue(); //$NON-NLS-1$
	}

	private boolean getBoolean(PreferenceTag tag) {
		return Boolean.parseBoolean(get(tag));
	}

	private int getPort(PreferenceTag tag) {
		try {
			return Integer.parseInt(get(tag));
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
