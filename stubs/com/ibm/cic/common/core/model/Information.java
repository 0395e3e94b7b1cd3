/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.model;

/**
 * The display information of an offering, fix, feature or group: name, display version and
 * description. Any of them may be null.
 */
public class Information {

	private final String name;
	private final String version;
	private final String description;

	public Information(String name, String version, String description) {
		this.name = name;
		this.version = version;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	/** The version shown to users, e.g. "7.5.1", as opposed to the internal version. */
	public String getVersion() {
		return version;
	}

	public String getDescription() {
		return description;
	}

	public String toString() {
		return name;
	}
}
