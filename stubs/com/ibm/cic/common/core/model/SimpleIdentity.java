/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.model;

/**
 * An identity made of an id string; equal to any identity with the same id.
 */
public class SimpleIdentity implements IIdentity {

	private final String id;

	public SimpleIdentity(String id) {
		if (id == null)
			throw new IllegalArgumentException("id"); //$NON-NLS-1$
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof IIdentity))
			return false;
		return id.equals(((IIdentity) obj).getId());
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		return id;
	}
}
