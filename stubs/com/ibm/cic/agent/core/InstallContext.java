/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * An install context is a named set of properties inside a package group (the root context, and below it
 * e.g. the context of an Eclipse installation); a property a context lacks is looked up in its parent.
 */
package com.ibm.cic.agent.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstallContext {

	private final String id;
	private final InstallContext parent;
	private final Map<String, String> properties = new HashMap<String, String>();
	private final List<InstallContext> children = new ArrayList<InstallContext>();

	/**
	 * @param id the context id
	 * @param parent the enclosing context, or null for a root context
	 */
	public InstallContext(String id, InstallContext parent) {
		this.id = id;
		this.parent = parent;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	public String getId() {
		return id;
	}

	/**
	 * @return the value set in this context or, failing that, in the nearest enclosing one; null if none has it
	 */
	public String getProperty(String key) {
		for (InstallContext context = this; context != null; context = context.parent) {
			String value = context.properties.get(key);
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	/**
	 * @return this context or the first one below it (depth first) with the given id, or null
	 */
	InstallContext find(String contextId) {
		if (id.equals(contextId)) {
			return this;
		}
		for (InstallContext child : children) {
			InstallContext found = child.find(contextId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
