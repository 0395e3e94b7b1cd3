/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.preferences;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

/**
 * The agent's preferences: for each, its key and its default value.
 */
public interface ICicPreferenceConstants {

	/**
	 * A preference: its key, default value, and the label and description shown for it.
	 */
	public static class PreferenceTag {

		private static final Map<String, PreferenceTag> known = new LinkedHashMap<String, PreferenceTag>();

		private final String key;

		private final String defaultValue;

		private final String label;

		private final String description;

		/**
		 * A preference whose label is its key.
		 *
		 * @param defaultValue the default as stored (booleans as "true"/"false"), or null for none
		 */
		public PreferenceTag(String key, String defaultValue) {
			this(key, defaultValue, key, ""); //$NON-NLS-1$
		}

		public PreferenceTag(String key, String defaultValue, String label, String description) {
			this(key, defaultValue, label, description, true);
		}

		PreferenceTag(String key, String defaultValue, String label, String description, boolean register) {
			this.key = key;
			this.defaultValue = defaultValue;
			this.label = label;
			this.description = description;
			if (register) {
				synchronized (known) {
					known.put(key, this);
				}
			}
		}

		/** @return the key the value is stored under */
		public String key() {
			return key;
		}

		/** @return the default value as stored, or null when the preference has none */
		public String defaultValue() {
			return defaultValue;
		}

		/** @return the short text that labels the preference */
		public String label() {
			return label;
		}

		/** @return the longer text that explains the preference */
		public String description() {
			return description;
		}

		@Override
		public String toString() {
			return key;
		}

		/** @return the preference of the key, or null when none is known */
		public static PreferenceTag find(String key) {
			synchronized (known) {
				return known.get(key);
			}
		}

		/** @return every preference made so far with a fixed key */
		public static Collection<PreferenceTag> all() {
			synchronized (known) {
				return Collections.unmodifiableCollection(Arrays.asList(known.values().toArray(new PreferenceTag[known.size()])));
			}
		}
	}

	/**
	 * A preference whose key is made of parts joined by dots, such as the open flag of one
	 * repository: the repository list's key, the location, and the open flag's key. A part may be
	 * replaced to make the key of another entry. Its default is the default of its last part.
	 */
	public static class ComposedPreferenceTag extends PreferenceTag {

		private final Object[] parts;

		/**
		 * @param parts {@link PreferenceTag}s (which give their keys) and strings
		 */
		public ComposedPreferenceTag(Object... parts) {
			super(join(parts), lastDefault(parts), join(parts), "", false); //$NON-NLS-1$
			this.parts = parts.clone();
		}

		/**
		 * @return a composed preference like this one with the part at the index replaced by the
		 *         text
		 */
		public ComposedPreferenceTag replaceKey(int index, String part) {
			Object[] newParts = parts.clone();
			newParts[index] = part;
			return new ComposedPreferenceTag(newParts);
		}

		private static String join(Object[] parts) {
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < parts.length; i++) {
				if (i > 0) {
					buf.append('.');
				}
				Object part = parts[i];
				buf.append(part instanceof PreferenceTag ? ((PreferenceTag) part).key() : String.valueOf(part));
			}
			return buf.toString();
		}

		private static String lastDefault(Object[] parts) {
			if (parts.length > 0 && parts[parts.length - 1] instanceof PreferenceTag) {
				return ((PreferenceTag) parts[parts.length - 1]).defaultValue();
			}
			return null;
		}
	}

	/**
	 * The preferences of the proxies for each protocol.
	 */
	public static final class ProxyPreferences {

		private ProxyPreferences() {
		}

		/** @return whether a proxy is used for the protocol (such as "http") */
		public static PreferenceTag getProxyEnabled(String protocol) {
			return tag("proxy." + protocol + ".enabled", "false", NLS.bind(Messages.Proxy_enabled, protocol.toUpperCase())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		/** @return the host of the protocol's proxy */
		public static PreferenceTag getProxyHost(String protocol) {
			return tag("proxy." + protocol + ".host", "", Messages.Proxy_host); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		/** @return the port of the protocol's proxy */
		public static PreferenceTag getProxyPort(String protocol) {
			return tag("proxy." + protocol + ".port", "", Messages.Proxy_port); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		/** @return whether the protocol goes through the SOCKS proxy instead */
		public static PreferenceTag getProxyUseSocks(String protocol) {
			return tag("proxy." + protocol + ".useSocks", "false", Messages.Proxy_useSocks); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		/** @return the host of the SOCKS proxy */
		public static PreferenceTag getSocksProxyHost() {
			return tag("proxy.socks.host", "", Messages.Proxy_socksHost); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/** @return the port of the SOCKS proxy */
		public static PreferenceTag getSocksProxyPort() {
			return tag("proxy.socks.port", "", Messages.Proxy_socksPort); //$NON-NLS-1$ //$NON-NLS-2$
		}

		private static PreferenceTag tag(String key, String defaultValue, String label) {
			PreferenceTag known = PreferenceTag.find(key);
			return known != null ? known : new PreferenceTag(key, defaultValue, label, ""); //$NON-NLS-1$
		}
	}

	/** The id of the package group chosen by default. */
	PreferenceTag DEFAULT_PROFILE = new PreferenceTag("DefaultProfile", ""); //$NON-NLS-1$ //$NON-NLS-2$

	/** Whether versions are shown with their internal (full) form. */
	PreferenceTag DISPLAY_INTERNAL_VERSION = new PreferenceTag("DisplayInternalVersion", "false"); //$NON-NLS-1$ //$NON-NLS-2$

	/** Whether importing existing installations is offered. */
	PreferenceTag IMPORT_ENABLED = new PreferenceTag("ImportEnabled", "false"); //$NON-NLS-1$ //$NON-NLS-2$

	/** Whether the sign-in and entitlement service is used. */
	PreferenceTag PASSPORT_ADVANTAGE_ENABLED = new PreferenceTag("EntitlementServiceEnabled", "false"); //$NON-NLS-1$ //$NON-NLS-2$

	/** The site number used with the sign-in and entitlement service. */
	PreferenceTag PASSPORT_ADVANTAGE_SITE_ID = new PreferenceTag("EntitlementServiceSiteId", ""); //$NON-NLS-1$ //$NON-NLS-2$

	/** Whether downloaded files are kept for later rollbacks. */
	PreferenceTag PRESERVE_DOWNLOADED_ARTIFACTS = new PreferenceTag("PreserveDownloadedArtifacts", "true"); //$NON-NLS-1$ //$NON-NLS-2$

	/** The repository locations, separated by commas. */
	PreferenceTag REPOSITORY_LOCATIONS = new PreferenceTag("RepositoryLocations", ""); //$NON-NLS-1$ //$NON-NLS-2$

	/** Last part of the key of a repository's open flag (see {@link ComposedPreferenceTag}). */
	PreferenceTag REPOSITORY_IS_OPEN = new PreferenceTag("isOpen", "true"); //$NON-NLS-1$ //$NON-NLS-2$

	/** Last part of the key of a repository's own settings (see {@link ComposedPreferenceTag}). */
	PreferenceTag REPOSITORY_SPECIAL_SETTINGS = new PreferenceTag("specialSettings", ""); //$NON-NLS-1$ //$NON-NLS-2$

	/** Whether the agent looks for a newer version of itself. */
	PreferenceTag SEARCH_FOR_UPDATES = new PreferenceTag("SearchForUpdates", "true", //$NON-NLS-1$ //$NON-NLS-2$
			Messages.SearchForUpdates_label, Messages.SearchForUpdates_description);

	/** Whether secure connections are allowed to servers whose certificates are not trusted. */
	PreferenceTag SSL_NONSECURE_MODE = new PreferenceTag("SslNonsecureMode", "false"); //$NON-NLS-1$ //$NON-NLS-2$

	/** Whether the log view shows errors. */
	PreferenceTag ShowErrorLog = new PreferenceTag("ShowErrorLog", "true"); //$NON-NLS-1$ //$NON-NLS-2$

	/** Whether the log view shows information entries. */
	PreferenceTag ShowInformationLog = new PreferenceTag("ShowInformationLog", "true"); //$NON-NLS-1$ //$NON-NLS-2$

	/** Whether the log view shows notes. */
	PreferenceTag ShowNoteLog = new PreferenceTag("ShowNoteLog", "true"); //$NON-NLS-1$ //$NON-NLS-2$

	/** Whether the log view shows warnings. */
	PreferenceTag ShowWarningLog = new PreferenceTag("ShowWarningLog", "true"); //$NON-NLS-1$ //$NON-NLS-2$

	/** Whether the service repositories of installed packages are searched for updates. */
	PreferenceTag USE_SERVICE_REPOSITORIES = new PreferenceTag("UseServiceRepositories", "false"); //$NON-NLS-1$ //$NON-NLS-2$

	/** The size of the main window, as "width,height". */
	PreferenceTag WINDOW_SIZE = new PreferenceTag("WindowSize", ""); //$NON-NLS-1$ //$NON-NLS-2$
}
