/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.repository;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

/**
 * An ordered set of opened repositories that are searched together.
 */
public interface IRepositoryGroup {

	/** The repositories of the group, in order, as a new list. */
	List<IRepository> getRepositories();

	/** The locations of the group's repositories, separated by ", ". */
	String getLocationStr();

	/** Describes a repository; nothing is opened. */
	IRepositoryInfo createRepositoryInfo(String name, String type, String version, ICicLocation location,
			Map properties);

	/**
	 * Returns the repository of the group at the location of the info; if there is none, opens the
	 * repository and adds it to the group.
	 */
	IRepository addOrCreateRepository(IRepositoryInfo info) throws CoreException, IOException;

	/** Adds an opened repository at the end of the group, unless it is already in it. */
	void addRepository(IRepository repository);

	/** Removes a repository from the group; returns whether it was in it. */
	boolean removeRepository(IRepository repository);
}
