/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Orders packages, jobs and package groups for display and for the order jobs run in: by name (ignoring
 * case), then version, then id; offerings come before fixes; uninstall order is the reverse.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Version;

public class SortUtil {

	/**
	 * Orders offerings and fixes by name, version and id.
	 */
	private static final Comparator<IOfferingOrFix> PACKAGE_ORDER = new Comparator<IOfferingOrFix>() {
		public int compare(IOfferingOrFix a, IOfferingOrFix b) {
			int result = compareStrings(a.getName(), b.getName());
			if (result == 0) {
				Version va = a.getVersion();
				Version vb = b.getVersion();
				result = va == null ? (vb == null ? 0 : -1) : (vb == null ? 1 : va.compareTo(vb));
			}
			if (result == 0) {
				result = compareStrings(a.getIdentity() == null ? null : a.getIdentity().getId(),
						b.getIdentity() == null ? null : b.getIdentity().getId());
			}
			return result;
		}
	};

	/**
	 * Orders jobs (or plain offerings and fixes): offerings before fixes, then by package order.
	 */
	private static final Comparator<Object> JOB_ORDER = new Comparator<Object>() {
		public int compare(Object a, Object b) {
			IOfferingOrFix pa = packageOf(a);
			IOfferingOrFix pb = packageOf(b);
			if (pa == null || pb == null) {
				return pa == null ? (pb == null ? 0 : -1) : 1;
			}
			int result = Boolean.compare(pa instanceof IFix, pb instanceof IFix);
			return result != 0 ? result : PACKAGE_ORDER.compare(pa, pb);
		}
	};

	private SortUtil() {
	}

	private static int compareStrings(String a, String b) {
		a = a == null ? "" : a; //$NON-NLS-1$
		b = b == null ? "" : b; //$NON-NLS-1$
		int result = String.CASE_INSENSITIVE_ORDER.compare(a, b);
		return result != 0 ? result : a.compareTo(b);
	}

	private static IOfferingOrFix packageOf(Object element) {
		if (element instanceof AgentJob) {
			return ((AgentJob) element).getOfferingOrFix();
		}
		return (IOfferingOrFix) element;
	}

	private static String profileIdOf(AgentJob job) {
		return job.getProfile() == null ? null : job.getProfile().getProfileId();
	}

	/**
	 * Orders jobs by package group id; within a group offerings before fixes, then by name and
	 * version, or the reverse of that when uninstalling.
	 */
	private static Comparator<AgentJob> profileJobOrder(final boolean uninstallOrder) {
		return new Comparator<AgentJob>() {
			public int compare(AgentJob a, AgentJob b) {
				int result = compareStrings(profileIdOf(a), profileIdOf(b));
				if (result != 0) {
					return result;
				}
				result = JOB_ORDER.compare(a, b);
				return uninstallOrder ? -result : result;
			}
		};
	}

	/**
	 * Sorts the offerings or fixes in place by name, version and id.
	 */
	public static void sortByNameAndVersion(IOfferingOrFix[] pkgs) {
		Arrays.sort(pkgs, PACKAGE_ORDER);
	}

	/**
	 * Sorts the offerings in place by name, version and id.
	 */
	public static void sortOfferings(IOffering[] offerings) {
		Arrays.sort(offerings, PACKAGE_ORDER);
	}

	/**
	 * Sorts a list of jobs (or of offerings and fixes) in place: offerings before fixes, then by
	 * name, version and id.
	 * @return the same list
	 */
	public static List sortByNameAndVersion(List jobs) {
		Collections.sort(jobs, JOB_ORDER);
		return jobs;
	}

	/**
	 * Sorts the jobs in place by package group, then as {@link #sortByNameAndVersion(List)}; with
	 * uninstallOrder the jobs of each group come in the reverse order.
	 */
	public static void sortByProfileNameAndVersion(AgentJob[] jobs, boolean uninstallOrder) {
		Arrays.sort(jobs, profileJobOrder(uninstallOrder));
	}

	/**
	 * Sorts a list of jobs in place as {@link #sortByProfileNameAndVersion(AgentJob[], boolean)}.
	 * @return the same list
	 */
	public static List sortByProfileNameAndVersion(List jobs, boolean uninstallOrder) {
		Collections.sort(jobs, profileJobOrder(uninstallOrder));
		return jobs;
	}

	/**
	 * Collects offerings and fixes, then gives them back sorted by name, version and id.
	 */
	public static class PackageSorter {
		private final List<IOfferingOrFix> pkgs = new ArrayList<IOfferingOrFix>();

		public void add(IOfferingOrFix pkg) {
			pkgs.add(pkg);
		}

		/**
		 * @return a new sorted list of the packages added
		 */
		public List<IOfferingOrFix> getSortedPkgs() {
			List<IOfferingOrFix> sorted = new ArrayList<IOfferingOrFix>(pkgs);
			Collections.sort(sorted, PACKAGE_ORDER);
			return sorted;
		}
	}

	/**
	 * Collects package groups with their offerings, then gives the groups back ordered by the
	 * first of their offerings (by name, version and id), then by group id. Only groups added
	 * with at least one offering are returned.
	 */
	public static class ProfileSorter {
		private final Map<Profile, List<IOffering>> offeringsByProfile = new LinkedHashMap<Profile, List<IOffering>>();

		public void add(Profile profile, IOffering offering) {
			List<IOffering> offerings = offeringsByProfile.get(profile);
			if (offerings == null) {
				offerings = new ArrayList<IOffering>();
				offeringsByProfile.put(profile, offerings);
			}
			offerings.add(offering);
		}

		/**
		 * @return a new list of the groups in install order
		 */
		public List<Profile> getSortedProfiles() {
			return getSortedProfiles(false);
		}

		/**
		 * @param uninstall true for the reverse (uninstall) order
		 * @return a new list of the groups
		 */
		public List<Profile> getSortedProfiles(boolean uninstall) {
			final Map<Profile, IOffering> first = new LinkedHashMap<Profile, IOffering>();
			for (Map.Entry<Profile, List<IOffering>> entry : offeringsByProfile.entrySet()) {
				first.put(entry.getKey(), Collections.min(entry.getValue(), PACKAGE_ORDER));
			}
			List<Profile> sorted = new ArrayList<Profile>(first.keySet());
			Collections.sort(sorted, new Comparator<Profile>() {
				public int compare(Profile a, Profile b) {
					int result = PACKAGE_ORDER.compare(first.get(a), first.get(b));
					return result != 0 ? result : compareStrings(a.getProfileId(), b.getProfileId());
				}
			});
			if (uninstall) {
				Collections.reverse(sorted);
			}
			return sorted;
		}
	}
}
