/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * It opens the service repositories installed offerings name and keeps track of those it added to groups.
 */
package com.ibm.cic.common.core.repository;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.internal.repository.RepositoryInfo;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;

/**
 * Service repositories are the repositories installed offerings name for their updates and fixes
 * (in their {@link OfferingProperty#SERVICE_REPOSITORIES} property).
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
		Set<String> locations = new LinkedHashSet<String>();
		for (int i = 0; i < offerings.length; i++) {
			String value = OfferingProperty.getProperty(offerings[i], OfferingProperty.SERVICE_REPOSITORIES);
			if (value == null)
				continue;
			String[] items = value.split(","); //$NON-NLS-1$
			for (int j = 0; j < items.length; j++) {
				if (items[j].trim().length() > 0)
					locations.add(items[j].trim());
			}
		}
		SubMonitor sub = SubMonitor.convert(monitor, locations.size());
		MultiStatus status = new MultiStatus(ComIbmCicCommonCorePlugin.getPluginId(), 0,
				Messages.ServiceRepositories_notOpened, null);
		for (String location : locations) {
			if (sub.isCanceled())
				return Status.CANCEL_STATUS;
			sub.subTask(location);
			boolean known = false;
			for (IRepository repository : group.getRepositories()) {
				known |= location.equals(repository.getLocationStr());
			}
			if (!known) {
				try {
					IRepository repository = group.addOrCreateRepository(group.createRepositoryInfo(null, null, null,
							RepositoryInfo.toLocation(location), null));
					serviceRepositories.add(repository);
				} catch (CoreException e) {
					IStatus failure = e.getStatus();
					status.add(new Status(IStatus.WARNING, failure.getPlugin(), failure.getMessage(), e));
					if (repLocationMsgMap != null)
						repLocationMsgMap.put(location, failure.getMessage());
				} catch (IOException e) {
					status.add(new Status(IStatus.WARNING, ComIbmCicCommonCorePlugin.getPluginId(), e.toString(), e));
					if (repLocationMsgMap != null)
						repLocationMsgMap.put(location, e.toString());
				}
			}
			sub.worked(1);
		}
		return status.isOK() ? Status.OK_STATUS : status;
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
