/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositorySearch;
import com.ibm.cic.common.core.repository.ServiceRepositoryUtils;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.CicMultiStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Steps of the check for a newer version of the agent itself.
 */
public class SharedUpdateAgentUtils {

	private SharedUpdateAgentUtils() {
	}

	/**
	 * The service repositories loaded for the agent's own updates (loadAgentServiceRepositories
	 * adds them here), so that unloading can keep the other service repositories.
	 */
	static final Set<IRepository> AGENT_SERVICE_REPOSITORIES = Collections
			.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<IRepository, Boolean>()));

	/** Whether service repositories other than the agent's own are loaded now. */
	public static boolean areOtherServiceRepositoriesLoaded() {
		for (IRepository repository : Agent.getInstance().getRepositoryGroup().getRepositories()) {
			if (ServiceRepositoryUtils.isServiceRepository(repository) && !AGENT_SERVICE_REPOSITORIES.contains(repository))
				return true;
		}
		return false;
	}

	/**
	 * Loads the service repositories that may hold agent updates; messages per repository
	 * location are put into repLocationMsgMap.
	 */
	public static IStatus loadAgentServiceRepositories(IOffering agentOffering, Map repLocationMsgMap, IProgressMonitor monitor) {
		// the service repositories the agent offering names (the installed one when none is given),
		// when the preference to use service repositories is set
		IOffering offering = agentOffering != null ? agentOffering : Agent.getInstance().getAgentOffering();
		if (offering == null)
			return org.eclipse.core.runtime.Status.OK_STATUS;
		IRepositoryGroup group = Agent.getInstance().getRepositoryGroup();
		List<IRepository> before = new ArrayList<IRepository>(group.getRepositories());
		IStatus status = ServiceRepositoryUtils.loadServiceRepositoriesIfPrefIsSet(repLocationMsgMap, group,
				new IOffering[] { offering }, monitor);
		for (IRepository repository : group.getRepositories()) {
			if (!before.contains(repository) && ServiceRepositoryUtils.isServiceRepository(repository))
				AGENT_SERVICE_REPOSITORIES.add(repository);
		}
		return status;
	}

	/** Unloads the service repositories, keeping the others when they were loaded before. */
	public static void unloadServiceRepositories(boolean otherServiceRepositoriesLoaded) {
		IRepositoryGroup group = Agent.getInstance().getRepositoryGroup();
		if (!otherServiceRepositoriesLoaded) {
			ServiceRepositoryUtils.unloadServiceRepositories(group);
		} else {
			for (IRepository repository : new ArrayList<IRepository>(group.getRepositories())) {
				if (AGENT_SERVICE_REPOSITORIES.contains(repository))
					group.removeRepository(repository);
			}
		}
		AGENT_SERVICE_REPOSITORIES.clear();
	}

	/**
	 * Finds the update of the given agent offering, or null when there is none; problems are
	 * added to status.
	 */
	public static IOffering getAgentUpdateOfferingForSelectedAgentOffering(IOffering agentOffering, IProgressMonitor monitor,
			CicMultiStatus status) {
		// the highest version above the selected one that may be installed; the offer is added
		// to status as a WARNING, the question the user answers
		List<IOffering> updates = RepositorySearch.findUpdates(Agent.getInstance().getRepositoryGroup(), agentOffering,
				true, monitor);
		IOffering update = RepositorySearch.getRecommendedUpdate(updates, status);
		if (update != null && status != null) {
			status.add(new org.eclipse.core.runtime.Status(IStatus.WARNING, Agent.PI_AGENT, org.eclipse.osgi.util.NLS.bind(
					com.ibm.cic.agent.core.UpdateMessages.AgentUpdate_available,
					com.ibm.cic.common.core.model.utils.OfferingUtil.getOfferingOrFixVersion(agentOffering, false),
					com.ibm.cic.common.core.model.utils.OfferingUtil.getOfferingOrFixVersion(update, false))));
		}
		return update;
	}

	/** Finds the newest update of the running agent, or null when there is none; problems are added to status. */
	public static IOffering getAgentUpdateOffering(IProgressMonitor monitor, CicMultiStatus status) {
		// newer than the agent's installed offering, else than the running program; the offer
		// itself is added to status as a WARNING, which is the question the user is asked
		return com.ibm.cic.agent.core.AgentUpdates.findAgentUpdate(Agent.getInstance(),
				Agent.getInstance().getRepositoryGroup(), status, monitor);
	}

	/**
	 * Collects the connection and repository messages of a repository check into one status;
	 * isWarning[0] is set when one of them is a warning.
	 */
	public static CicMultiStatus getConnectionAndRepositoryMessageStatus(IStatus status, Boolean[] isWarning) {
		List<IStatus> messages = new ArrayList<IStatus>();
		collectMessages(status, messages);
		StringBuilder text = new StringBuilder();
		if (!status.isOK() && status.getMessage() != null)
			text.append(status.getMessage());
		for (IStatus message : messages) {
			if (message.matches(IStatus.WARNING))
				isWarning[0] = Boolean.TRUE;
			if (message.getMessage() == null || message.getMessage().length() == 0
					|| message.getMessage().equals(status.getMessage()))
				continue;
			if (text.length() > 0)
				text.append('\n');
			text.append(message.getMessage());
		}
		CicMultiStatus result = Statuses.ST.createMultiStatus(text.toString());
		result.addAll(messages);
		return result;
	}

	/** The statuses without children below status (or status itself) that carry a message. */
	private static void collectMessages(IStatus status, List<IStatus> messages) {
		if (status.isMultiStatus() && status.getChildren().length > 0) {
			for (IStatus child : status.getChildren())
				collectMessages(child, messages);
		} else if (!status.isOK()) {
			messages.add(status);
		}
	}
}
