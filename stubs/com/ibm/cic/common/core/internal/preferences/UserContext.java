/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The user's preferences are kept in the Eclipse instance scope.
 */
package com.ibm.cic.common.core.internal.preferences;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.internal.preferences.EclipsePreferences;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * The preference scope of the user running the agent. It is the Eclipse instance scope, which is
 * stored in the instance location the program starts with.
 */
public class UserContext implements IScopeContext {

	private static final Map<String, IEclipsePreferences> MEMORY = new HashMap<String, IEclipsePreferences>();

	private final IScopeContext delegate = InstanceScope.INSTANCE;

	public String getName() {
		return delegate.getName();
	}

	/**
	 * Outside OSGi (unit tests) there is no instance location: then each qualifier has one node in
	 * memory, shared by every user of this scope.
	 */
	public IEclipsePreferences getNode(String qualifier) {
		try {
			return delegate.getNode(qualifier);
		} catch (RuntimeException | LinkageError e) {
			synchronized (MEMORY) {
				IEclipsePreferences node = MEMORY.get(qualifier);
				if (node == null) {
					node = new EclipsePreferences();
					MEMORY.put(qualifier, node);
				}
				return node;
			}
		}
	}

	public IPath getLocation() {
		return delegate.getLocation();
	}

	public boolean equals(Object obj) {
		return obj instanceof UserContext;
	}

	public int hashCode() {
		return UserContext.class.hashCode();
	}
}
