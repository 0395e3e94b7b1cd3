/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.repository;

/**
 * What identifies a repository before it is opened: its name, type, version and location.
 */
public interface IRepositoryInfo {

	String getName();

	/** The kind of repository, e.g. "Jar" or "Volume". */
	String getType();

	String getVersion();

	ICicLocation getLocation();

	/** The location as a string, or null if the info has no location. */
	String getLocationStr();
}
