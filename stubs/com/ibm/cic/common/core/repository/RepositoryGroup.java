/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * A group of opened repositories; the default group holds the repositories of the Repositories preference.
 */
package com.ibm.cic.common.core.repository;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.internal.repository.RepositoryInfo;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;

/**
 * A named, ordered group of opened repositories. A repository is known by its location string.
 */
public class RepositoryGroup implements IRepositoryGroup {

	private static RepositoryGroup defaultGroup;

	private final String name;

	private final List<IRepository> repositories = new ArrayList<IRepository>();

	/** The outcome of the last {@link #loadPreferredRepositories(IProgressMonitor)}. */
	private IStatus loadStatus = Status.OK_STATUS;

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

	/**
	 * An info of type {@link JarRepository#REPOSITORY_TYPE} names the jar by its name (the file
	 * name) and location (its folder); any other info names a folder, repository.xml or archive by
	 * its location.
	 *
	 * @throws CoreException with an ERROR status if the repository cannot be opened
	 */
	public IRepository addOrCreateRepository(IRepositoryInfo info) throws CoreException, IOException {
		boolean jar = JarRepository.REPOSITORY_TYPE.equals(info.getType()) && info.getName() != null;
		String location = jar ? new File(info.getLocationStr(), info.getName()).getPath() : info.getLocationStr();
		IRepository existing = findRepository(location);
		if (existing != null) {
			return existing;
		}
		IRepository repository = jar ? JarRepository.open(new File(location), location, info)
				: LocalRepository.open(location);
		addRepository(repository);
		return repository;
	}

	/**
	 * Opens the repository at the location (a folder, repository.xml, .jar or .zip, as a path or
	 * file: URL) into the group; OK at once if the group already has it, otherwise an ERROR status
	 * saying why it cannot be opened (e.g. the location has no repository.xml).
	 */
	public IStatus addExistingRepository(String location, IProgressMonitor monitor) {
		if (findRepository(location) != null) {
			return Status.OK_STATUS;
		}
		try {
			addRepository(LocalRepository.open(location));
			return Status.OK_STATUS;
		} catch (CoreException e) {
			return e.getStatus();
		} finally {
			if (monitor != null)
				monitor.done();
		}
	}

	/**
	 * Makes the group hold the open repositories of the Repositories preference, in its order:
	 * the locations of {@link ICicPreferenceConstants#REPOSITORY_LOCATIONS} whose open flag
	 * (the key "RepositoryLocations.&lt;location&gt;.isOpen", default true) is set. Repositories
	 * already in the group are kept as they are, others are opened; repositories no longer listed
	 * leave the group, except service repositories. Returns (and keeps, see
	 * {@link #getLoadStatus()}) OK, or a status with the locations that could not be opened: an
	 * ERROR if none could, a WARNING if some could. CANCEL if the monitor was cancelled.
	 */
	public IStatus loadPreferredRepositories(IProgressMonitor monitor) {
		CicPreferenceManager preferences = CicPreferenceManager.getInstance();
		String[] locations = preferences.getStringArray(ICicPreferenceConstants.REPOSITORY_LOCATIONS.key());
		List<String> open = new ArrayList<String>();
		for (int i = 0; i < locations.length; i++) {
			String location = locations[i].trim();
			ICicPreferenceConstants.PreferenceTag isOpen = new ICicPreferenceConstants.ComposedPreferenceTag(
					ICicPreferenceConstants.REPOSITORY_LOCATIONS, location, ICicPreferenceConstants.REPOSITORY_IS_OPEN);
			if (location.length() > 0 && !open.contains(location) && preferences.getBoolean(isOpen))
				open.add(location);
		}
		SubMonitor sub = SubMonitor.convert(monitor, open.size());
		List<IStatus> failures = new ArrayList<IStatus>();
		List<IRepository> opened = new ArrayList<IRepository>();
		for (String location : open) {
			if (sub.isCanceled()) {
				return loadStatus = Status.CANCEL_STATUS;
			}
			sub.subTask(location);
			IRepository repository = findRepository(location);
			if (repository == null) {
				try {
					repository = LocalRepository.open(location);
				} catch (CoreException e) {
					failures.add(e.getStatus());
				}
			}
			if (repository != null)
				opened.add(repository);
			sub.worked(1);
		}
		synchronized (this) {
			for (IRepository repository : repositories) {
				if (ServiceRepositoryUtils.isServiceRepository(repository) && !opened.contains(repository))
					opened.add(repository);
			}
			repositories.clear();
			repositories.addAll(opened);
		}
		if (failures.isEmpty())
			return loadStatus = Status.OK_STATUS;
		boolean none = opened.isEmpty();
		MultiStatus status = new MultiStatus(ComIbmCicCommonCorePlugin.getPluginId(), 0,
				none ? Messages.RepositoryGroup_noneOpened : Messages.RepositoryGroup_someNotOpened, null);
		for (IStatus failure : failures) {
			status.add(new Status(none ? IStatus.ERROR : IStatus.WARNING, failure.getPlugin(), failure.getMessage(),
					failure.getException()));
		}
		return loadStatus = status;
	}

	/** The outcome of the last {@link #loadPreferredRepositories(IProgressMonitor)}; OK before any. */
	public IStatus getLoadStatus() {
		return loadStatus;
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
