/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * This one is a location in the local file system.
 */
package com.ibm.cic.common.core.repository;

import java.io.File;

/**
 * A location in the local file system, given by its path.
 */
public class CicFileLocation implements ICicLocation {

	private final String path;

	public CicFileLocation(String path) {
		if (path == null)
			throw new IllegalArgumentException("path"); //$NON-NLS-1$
		this.path = path;
	}

	public String getLocationStr() {
		return path;
	}

	public File toFile() {
		return new File(path);
	}

	public boolean equals(Object obj) {
		return obj instanceof CicFileLocation && path.equals(((CicFileLocation) obj).path);
	}

	public int hashCode() {
		return path.hashCode();
	}

	public String toString() {
		return path;
	}
}
