/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.CicMultiStatus;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Steps of the check for a newer version of the agent itself.
 */
public class SharedUpdateAgentUtils {

	private SharedUpdateAgentUtils() {
	}

	/** Whether service repositories other than the agent's own are loaded now. */
	public static boolean areOtherServiceRepositoriesLoaded() {
		throw new UnsupportedOperationException("SharedUpdateAgentUtils.areOtherServiceRepositoriesLoaded"); //$NON-NLS-1$
	}

	/**
	 * Loads the service repositories that may hold agent updates; messages per repository
	 * location are put into repLocationMsgMap.
	 */
	public static IStatus loadAgentServiceRepositories(IOffering agentOffering, Map repLocationMsgMap, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("SharedUpdateAgentUtils.loadAgentServiceRepositories"); //$NON-NLS-1$
	}

	/** Unloads the service repositories, keeping the others when they were loaded before. */
	public static void unloadServiceRepositories(boolean otherServiceRepositoriesLoaded) {
		throw new UnsupportedOperationException("SharedUpdateAgentUtils.unloadServiceRepositories"); //$NON-NLS-1$
	}

	/**
	 * Finds the update of the given agent offering, or null when there is none; problems are
	 * added to status.
	 */
	public static IOffering getAgentUpdateOfferingForSelectedAgentOffering(IOffering agentOffering, IProgressMonitor monitor,
			CicMultiStatus status) {
		throw new UnsupportedOperationException("SharedUpdateAgentUtils.getAgentUpdateOfferingForSelectedAgentOffering"); //$NON-NLS-1$
	}

	/** Finds the newest update of the running agent, or null when there is none; problems are added to status. */
	public static IOffering getAgentUpdateOffering(IProgressMonitor monitor, CicMultiStatus status) {
		throw new UnsupportedOperationException("SharedUpdateAgentUtils.getAgentUpdateOffering"); //$NON-NLS-1$
	}

	/**
	 * Collects the connection and repository messages of a repository check into one status;
	 * isWarning[0] is set when one of them is a warning.
	 */
	public static CicMultiStatus getConnectionAndRepositoryMessageStatus(IStatus status, Boolean[] isWarning) {
		throw new UnsupportedOperationException("SharedUpdateAgentUtils.getConnectionAndRepositoryMessageStatus"); //$NON-NLS-1$
	}
}
