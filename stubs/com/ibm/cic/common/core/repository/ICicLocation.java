/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.repository;

/**
 * A location a repository or disk is read from: a folder, a file or a URL.
 */
public interface ICicLocation {

	/** The location as a string: a path or a URL. */
	String getLocationStr();
}
