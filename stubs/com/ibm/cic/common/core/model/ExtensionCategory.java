/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.model;

/**
 * A category of offering extensions that can be prepared (loaded) before use.
 */
public class ExtensionCategory {

	/** Every category. */
	public static final ExtensionCategory ALL = new ExtensionCategory("all"); //$NON-NLS-1$

	private final String name;

	public ExtensionCategory(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
