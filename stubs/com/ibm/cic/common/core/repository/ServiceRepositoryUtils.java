/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * It keeps track of the service repositories it added to groups; loading them is not there yet.
 */
package com.ibm.cic.common.core.repository;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;

/**
 * Service repositories are the repositories installed offerings name for their updates and fixes.
 * They are added to a repository group when the preference
 * {@link ICicPreferenceConstants#USE_SERVICE_REPOSITORIES} is set, and removed again with
 * {@link #unloadServiceRepositories(IRepositoryGroup)}.
 */
public class ServiceRepositoryUtils {

	/** The service repositories added to groups by this class. */
	private static final Set<IRepository> serviceRepositories = Collections
			.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<IRepository, Boolean>()));

	private ServiceRepositoryUtils() {
	}

	/** Whether the repository was added to a group as a service repository. */
	public static boolean isServiceRepository(IRepository repository) {
		return serviceRepositories.contains(repository);
	}

	public static IStatus loadServiceRepositoriesIfPrefIsSet(IRepositoryGroup group, IOffering[] offerings,
			IProgressMonitor monitor) {
		return loadServiceRepositoriesIfPrefIsSet(false, null, group, offerings, monitor);
	}

	public static IStatus loadServiceRepositoriesIfPrefIsSet(Map repLocationMsgMap, IRepositoryGroup group,
			IOffering[] offerings, IProgressMonitor monitor) {
		return loadServiceRepositoriesIfPrefIsSet(false, repLocationMsgMap, group, offerings, monitor);
	}

	/**
	 * Adds the service repositories of the offerings to the group if the preference is set;
	 * otherwise does nothing and returns OK. Problems are put in repLocationMsgMap (location to
	 * message) when it is not null.
	 *
	 * @param forUpdates whether the repositories are searched for updates of the offerings
	 */
	public static IStatus loadServiceRepositoriesIfPrefIsSet(boolean forUpdates, Map repLocationMsgMap,
			IRepositoryGroup group, IOffering[] offerings, IProgressMonitor monitor) {
		boolean useServiceRepositories = CicPreferenceManager.getInstance()
				.getBoolean(ICicPreferenceConstants.USE_SERVICE_REPOSITORIES.key());
		if (!useServiceRepositories || offerings == null || offerings.length == 0) {
			return Status.OK_STATUS;
		}
		throw new UnsupportedOperationException("ServiceRepositoryUtils.loadServiceRepositoriesIfPrefIsSet"); //$NON-NLS-1$
	}

	/** Moves the service repositories of one group to another. */
	public static void moveServiceRepositories(IRepositoryGroup to, IRepositoryGroup from) {
		for (Iterator<IRepository> it = from.getRepositories().iterator(); it.hasNext();) {
			IRepository repository = it.next();
			if (isServiceRepository(repository)) {
				from.removeRepository(repository);
				to.addRepository(repository);
			}
		}
	}

	/** Removes the service repositories from the group. */
	public static void unloadServiceRepositories(IRepositoryGroup group) {
		for (Iterator<IRepository> it = group.getRepositories().iterator(); it.hasNext();) {
			IRepository repository = it.next();
			if (isServiceRepository(repository)) {
				group.removeRepository(repository);
			}
		}
	}
}
