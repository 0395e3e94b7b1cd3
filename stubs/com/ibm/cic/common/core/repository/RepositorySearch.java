/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The searches the agent makes in its repository group (other versions, fixes, recommended ones).
 */
package com.ibm.cic.common.core.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.FixUtil;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.FixProperty;
import com.ibm.cic.common.core.model.utils.OfferingUtil;

/**
 * Searches of a repository group. Results are new, modifiable lists; an offering or fix found in
 * several repositories is listed once, from the first repository of the group that has it.
 */
public final class RepositorySearch {

	private RepositorySearch() {
	}

	/** Every offering of the group, in group order. */
	public static List<IOffering> getAllOfferings(IRepositoryGroup group, IProgressMonitor monitor) {
		List<IRepository> repositories = group.getRepositories();
		SubMonitor sub = SubMonitor.convert(monitor, repositories.size());
		Set<IOffering> result = new LinkedHashSet<IOffering>();
		for (IRepository repository : repositories) {
			result.addAll(repository.getAllOfferings(sub.newChild(1)));
		}
		return new ArrayList<IOffering>(result);
	}

	/** Every fix of the group, in group order. */
	public static List<IFix> getAllFixes(IRepositoryGroup group, IProgressMonitor monitor) {
		List<IRepository> repositories = group.getRepositories();
		SubMonitor sub = SubMonitor.convert(monitor, repositories.size());
		Set<IFix> result = new LinkedHashSet<IFix>();
		for (IRepository repository : repositories) {
			result.addAll(repository.getAllFixes(sub.newChild(1)));
		}
		return new ArrayList<IFix>(result);
	}

	/**
	 * The other versions of the offering in the group (same id), lowest first.
	 *
	 * @param onlyNewer whether only versions higher than the offering's are wanted
	 */
	public static List<IOffering> findUpdates(IRepositoryGroup group, IOffering offering, boolean onlyNewer,
			IProgressMonitor monitor) {
		List<IOffering> result = new ArrayList<IOffering>();
		for (IOffering candidate : getAllOfferings(group, monitor)) {
			if (!candidate.getIdentity().equals(offering.getIdentity()))
				continue;
			int comparison = candidate.compareVersion(offering);
			if (comparison > 0 || (!onlyNewer && comparison < 0))
				result.add(candidate);
		}
		Collections.sort(result, new Comparator<IOffering>() {
			public int compare(IOffering o1, IOffering o2) {
				return o1.compareVersion(o2);
			}
		});
		return result;
	}

	/**
	 * The fixes of the group for the offering.
	 *
	 * @param onlyApplicable true: the fixes whose offering version range holds the offering's
	 *            version ({@link FixUtil#isFixApplicable}); false: every fix that names the
	 *            offering's id
	 */
	public static List<IFix> findFixes(IRepositoryGroup group, IOffering offering, boolean onlyApplicable,
			IProgressMonitor monitor) {
		List<IFix> result = new ArrayList<IFix>();
		for (IFix fix : getAllFixes(group, monitor)) {
			if (onlyApplicable ? FixUtil.isFixApplicable(fix, offering)
					: FixUtil.namesOffering(fix, offering.getIdentity().getId()))
				result.add(fix);
		}
		return result;
	}

	/**
	 * The fixes of the group that apply to at least one of the offerings; every fix of the group
	 * when offerings is null.
	 */
	public static List<IFix> findAllFixes(IRepositoryGroup group, Collection<IOffering> offerings,
			IProgressMonitor monitor) {
		List<IFix> result = new ArrayList<IFix>();
		for (IFix fix : getAllFixes(group, monitor)) {
			if (offerings == null) {
				result.add(fix);
				continue;
			}
			for (IOffering offering : offerings) {
				if (FixUtil.isFixApplicable(fix, offering)) {
					result.add(fix);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * The highest of the updates that can be installed: available to the user and not an expired
	 * beta. Each higher update that cannot be installed adds a WARNING to status.
	 *
	 * @return the update, or null if none can be installed
	 */
	public static IOffering getRecommendedUpdate(List<IOffering> updates, MultiStatus status) {
		IOffering result = null;
		for (IOffering update : updates) {
			if (problem(update) == null && (result == null || update.compareVersion(result) > 0))
				result = update;
		}
		for (IOffering update : updates) {
			IStatus problem = problem(update);
			if (status != null && problem != null && (result == null || update.compareVersion(result) > 0))
				status.add(problem);
		}
		return result;
	}

	/**
	 * The recommended fixes ({@link FixProperty#isRecommended}) among the fixes that can be
	 * installed; each recommended fix that cannot be installed adds a WARNING to status.
	 */
	public static List<IFix> getRecommendedFixes(List<IFix> fixes, MultiStatus status) {
		List<IFix> result = new ArrayList<IFix>();
		for (IFix fix : fixes) {
			if (!FixProperty.isRecommended(fix))
				continue;
			IStatus problem = problem(fix);
			if (problem == null)
				result.add(fix);
			else if (status != null)
				status.add(problem);
		}
		return result;
	}

	/** A WARNING saying why the offering or fix cannot be installed, or null if it can. */
	private static IStatus problem(IOfferingOrFix offeringOrFix) {
		String label = OfferingUtil.getOfferingOrFixLabel(offeringOrFix);
		String message = null;
		if (UnavailableUtils.isUnavailable(offeringOrFix)) {
			message = NLS.bind(Messages.Recommended_unavailable, label);
		} else {
			IStatus beta = UnavailableUtils.checkBetaRequirement(offeringOrFix);
			if (!beta.isOK())
				message = beta.getMessage();
		}
		return message == null ? null
				: new Status(IStatus.WARNING, ComIbmCicCommonCorePlugin.getPluginId(), message);
	}
}
