/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Splits the selected product jobs over package groups when they cannot all share one.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.CanceledException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * A job whose offering is installed in a package group goes to that group. The others go to new
 * package groups: the first new group takes every offering whose id it does not hold yet, another
 * new group takes the versions left over, and so on (two versions of one offering cannot share a
 * group).
 */
public class ProfilePartitioner {

	private final List<AgentJob> jobs;
	/** The package group of each job, from the last perform. */
	private final Map<AgentJob, Profile> placement = new LinkedHashMap<AgentJob, Profile>();

	/**
	 * @param jobs the product jobs to place, in the order they are considered
	 */
	public ProfilePartitioner(List jobs) {
		this.jobs = new ArrayList<AgentJob>(jobs);
	}

	/**
	 * Works out which package group each job goes to.
	 * @return for each job that could not be placed, why; empty when all were placed
	 */
	public Map perform(IProgressMonitor monitor) throws CanceledException {
		SubMonitor progress = SubMonitor.convert(monitor, jobs.size());
		placement.clear();
		Agent agent = Agent.getInstance();
		List<AgentJob> unplaced = new ArrayList<AgentJob>();
		for (AgentJob job : jobs) {
			if (progress.isCanceled())
				throw new CanceledException();
			IOffering offering = job.getOffering();
			Profile installedIn = null;
			for (Profile profile : agent.getProfiles()) {
				if (offering != null && agent.getInstalledOffering(profile, offering.getIdentity()) != null) {
					installedIn = profile;
					break;
				}
			}
			if (installedIn != null)
				placement.put(job, installedIn);
			else
				unplaced.add(job);
			progress.worked(1);
		}
		// new groups, each holding one version of an offering at most
		while (!unplaced.isEmpty()) {
			Set<String> ids = new LinkedHashSet<String>();
			List<AgentJob> group = new ArrayList<AgentJob>();
			List<IOffering> offerings = new ArrayList<IOffering>();
			for (AgentJob job : unplaced) {
				IOffering offering = job.getOffering();
				if (offering == null || ids.add(offering.getIdentity().getId())) {
					group.add(job);
					if (offering != null)
						offerings.add(offering);
				}
			}
			unplaced.removeAll(group);
			Profile profile = sharedNewProfile(group, offerings);
			for (AgentJob job : group)
				placement.put(job, profile);
		}
		return new HashMap();
	}

	/**
	 * The new package group of the jobs: the shadow group they already share, or a new one.
	 * Groups already placed by this partition are not shared again.
	 */
	private Profile sharedNewProfile(List<AgentJob> group, List<IOffering> offerings) {
		Profile current = group.get(0).getProfile();
		boolean shared = current != null && current.isShadow() && !Profile.KIND_SELF.equals(current.getProfileKind())
				&& !placement.containsValue(current);
		for (AgentJob job : group)
			shared &= job.getProfile() == current;
		if (shared)
			return current;
		return AgentUtil.makeNewProfileForOfferings(offerings.toArray(new IOffering[offerings.size()]), group);
	}

	/**
	 * @return the package groups the last {@link #perform(IProgressMonitor)} placed the jobs in
	 */
	public Collection getProfiles() {
		return new ArrayList<Profile>(new LinkedHashSet<Profile>(placement.values()));
	}

	/**
	 * Gives each job the package group it was placed in.
	 */
	public void setProfilesInJobs() {
		for (Map.Entry<AgentJob, Profile> entry : placement.entrySet())
			entry.getKey().setProfile(entry.getValue());
	}
}
