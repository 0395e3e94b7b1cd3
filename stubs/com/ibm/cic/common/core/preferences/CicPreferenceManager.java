/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The current values live in the agent's preference node of the user scope (the node
 * AgentUI.getAgentPreferenceStore shows), the defaults in the same node of the default scope.
 */
package com.ibm.cic.common.core.preferences;

import org.eclipse.core.internal.preferences.EclipsePreferences;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.common.core.internal.preferences.UserContext;
import com.ibm.cic.common.logging.Logger;

/**
 * The agent's preferences: the current values and the defaults. On first use it puts the defaults
 * of the known preferences ({@link ICicPreferenceConstants}) into the default scope, where values
 * already there (from the product's customization) are kept.
 */
public final class CicPreferenceManager {

	private static CicPreferenceManager instance;

	private final NodePreferenceHandler defaults;

	private final NodePreferenceHandler current;

	private CicPreferenceManager(IEclipsePreferences currentNode, IEclipsePreferences defaultNode) {
		for (ICicPreferenceConstants.PreferenceTag tag : ICicPreferenceConstants.PreferenceTag.all()) {
			if (tag.defaultValue() != null && defaultNode.get(tag.key(), null) == null) {
				defaultNode.put(tag.key(), tag.defaultValue());
			}
		}
		this.defaults = new NodePreferenceHandler(defaultNode, null);
		this.current = new NodePreferenceHandler(currentNode, defaults);
	}

	/** @return the manager of the agent's preferences */
	public static synchronized CicPreferenceManager getInstance() {
		if (instance == null) {
			// touching a constant makes the interface create its preferences before they are read
			ICicPreferenceConstants.WINDOW_SIZE.key();
			String qualifier = Agent.getBundleId();
			IEclipsePreferences currentNode;
			IEclipsePreferences defaultNode;
			try {
				currentNode = new UserContext().getNode(qualifier);
				defaultNode = DefaultScope.INSTANCE.getNode(qualifier);
			} catch (RuntimeException | LinkageError e) {
				// outside OSGi (unit tests) there is no instance location: the values live in memory
				currentNode = new EclipsePreferences();
				defaultNode = new EclipsePreferences();
			}
			instance = new CicPreferenceManager(currentNode, defaultNode);
		}
		return instance;
	}

	/** @return the current values */
	public ICicPreferenceHandler getCurrentPreferenceHandler() {
		return current;
	}

	/** @return the defaults */
	public ICicPreferenceHandler getDefaultsPreferenceHandler() {
		return defaults;
	}

	/**
	 * @return whether the preferences can be read: the node that keeps them is available
	 */
	public boolean isReady() {
		return current.isAvailable();
	}

	/**
	 * @return whether the user may change the preference; nothing locks preferences in this
	 *         agent, so every preference may be changed
	 */
	public boolean isEditable(ICicPreferenceConstants.PreferenceTag tag) {
		return true;
	}

	/** @return whether the key has a current value of its own (not only a default) */
	public boolean isSet(String key) {
		return current.isSet(key);
	}

	public String getString(String key) {
		return current.getString(key);
	}

	public boolean getBoolean(String key) {
		return current.getBoolean(key);
	}

	public boolean getBoolean(ICicPreferenceConstants.PreferenceTag tag) {
		return current.getBoolean(tag);
	}

	public String[] getStringArray(String key) {
		return current.getStringArray(key);
	}

	/** Sets the current value of the preference and saves the current values. */
	public void setBoolean(ICicPreferenceConstants.PreferenceTag tag, boolean value) {
		current.setValue(tag.key(), value);
		current.save();
	}

	/**
	 * A preference handler on a preference node, falling back on another handler for keys the
	 * node does not have.
	 */
	private static final class NodePreferenceHandler implements ICicPreferenceHandler {

		private static final String SEPARATOR = ","; //$NON-NLS-1$

		private final IEclipsePreferences node;

		private final NodePreferenceHandler fallback;

		NodePreferenceHandler(IEclipsePreferences node, NodePreferenceHandler fallback) {
			this.node = node;
			this.fallback = fallback;
		}

		boolean isAvailable() {
			try {
				node.keys();
				return true;
			} catch (BackingStoreException e) {
				Logger.getLogger(CicPreferenceManager.class).warning(e);
				return false;
			} catch (IllegalStateException e) {
				return false;
			}
		}

		/** @return the value in this node or the fallback, or null */
		private String lookup(String key) {
			String value = node.get(key, null);
			if (value == null && fallback != null) {
				value = fallback.lookup(key);
			}
			return value;
		}

		public String getString(String key) {
			String value = lookup(key);
			if (value == null) {
				ICicPreferenceConstants.PreferenceTag tag = ICicPreferenceConstants.PreferenceTag.find(key);
				value = tag == null ? null : tag.defaultValue();
			}
			return value == null ? "" : value; //$NON-NLS-1$
		}

		public boolean getBoolean(String key) {
			return Boolean.parseBoolean(getString(key).trim());
		}

		public boolean getBoolean(ICicPreferenceConstants.PreferenceTag tag) {
			String value = lookup(tag.key());
			if (value == null) {
				value = tag.defaultValue();
			}
			return value != null && Boolean.parseBoolean(value.trim());
		}

		public String[] getStringArray(String key) {
			String value = getString(key);
			if (value.length() == 0) {
				return new String[0];
			}
			return value.split(SEPARATOR, -1);
		}

		public boolean isSet(String key) {
			return node.get(key, null) != null;
		}

		public void setValue(String key, String value) {
			node.put(key, value);
		}

		public void setValue(String key, boolean value) {
			node.putBoolean(key, value);
		}

		public void addValue(String key, String value) {
			String old = node.get(key, null);
			node.put(key, old == null ? value : old + SEPARATOR + value);
		}

		public void remove(String key) {
			node.remove(key);
		}

		public void remove(ICicPreferenceConstants.PreferenceTag tag) {
			node.remove(tag.key());
		}

		public void save() {
			try {
				node.flush();
			} catch (BackingStoreException e) {
				Logger.getLogger(CicPreferenceManager.class).error(e);
			}
		}
	}
}
