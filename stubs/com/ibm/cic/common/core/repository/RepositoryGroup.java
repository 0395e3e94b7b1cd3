/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The group itself (its list of repositories) is real; opening a repository is not there yet.
 */
package com.ibm.cic.common.core.repository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

import com.ibm.cic.common.core.internal.repository.RepositoryInfo;

/**
 * A named, ordered group of opened repositories.
 */
public class RepositoryGroup implements IRepositoryGroup {

	private static RepositoryGroup defaultGroup;

	private final String name;

	private final List<IRepository> repositories = new ArrayList<IRepository>();

	public RepositoryGroup(String name) {
		this.name = name;
	}

	/** The group of the repositories the agent uses. */
	public static synchronized RepositoryGroup getDefault() {
		if (defaultGroup == null) {
			defaultGroup = new RepositoryGroup("default"); //$NON-NLS-1$
		}
		return defaultGroup;
	}

	public String getName() {
		return name;
	}

	public synchronized List<IRepository> getRepositories() {
		return new ArrayList<IRepository>(repositories);
	}

	public synchronized String getLocationStr() {
		StringBuffer result = new StringBuffer();
		for (IRepository repository : repositories) {
			String location = repository.getLocationStr();
			if (location == null)
				continue;
			if (result.length() > 0)
				result.append(", "); //$NON-NLS-1$
			result.append(location);
		}
		return result.toString();
	}

	public IRepositoryInfo createRepositoryInfo(String repositoryName, String type, String version,
			ICicLocation location, Map properties) {
		return new RepositoryInfo(repositoryName, type, version, location, properties);
	}

	public IRepository addOrCreateRepository(IRepositoryInfo info) throws CoreException, IOException {
		IRepository existing = findRepository(info.getLocationStr());
		if (existing != null) {
			return existing;
		}
		throw new UnsupportedOperationException("RepositoryGroup.addOrCreateRepository"); //$NON-NLS-1$
	}

	/**
	 * Opens the repository at the location (a folder, file or URL) into the group; OK at once if
	 * the group already has it.
	 */
	public IStatus addExistingRepository(String location, IProgressMonitor monitor) {
		if (findRepository(location) != null) {
			return Status.OK_STATUS;
		}
		throw new UnsupportedOperationException("RepositoryGroup.addExistingRepository"); //$NON-NLS-1$
	}

	/** The repository of the group at this location, or null. */
	public synchronized IRepository findRepository(String location) {
		if (location == null)
			return null;
		for (IRepository repository : repositories) {
			if (location.equals(repository.getLocationStr()))
				return repository;
		}
		return null;
	}

	public synchronized void addRepository(IRepository repository) {
		if (!repositories.contains(repository)) {
			repositories.add(repository);
		}
	}

	public synchronized boolean removeRepository(IRepository repository) {
		return repositories.remove(repository);
	}

	public synchronized void removeAllRepositories() {
		repositories.clear();
	}

	/** The fixes of every repository of the group, in group order. */
	public List getAllFixes(IProgressMonitor monitor) {
		List<IRepository> reps = getRepositories();
		SubMonitor sub = SubMonitor.convert(monitor, reps.size());
		List result = new ArrayList();
		for (Iterator<IRepository> it = reps.iterator(); it.hasNext();) {
			result.addAll(it.next().getAllFixes(sub.newChild(1)));
		}
		return result;
	}

	public String toString() {
		return name;
	}
}
