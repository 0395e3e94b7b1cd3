/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Checks that the offerings and fixes of the jobs of one package group have what they require. The
 * descriptors name no requirements between offerings or features, so what is checked is that every fix of
 * the package group as the jobs leave it has its offering there at a version the fix applies to.
 */
package com.ibm.cic.agent.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

import com.ibm.cic.agent.core.AgentJob.AgentJobType;
import com.ibm.cic.common.core.model.ExtensionCategory;
import com.ibm.cic.common.core.model.FixUtil;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.FixProperty;
import com.ibm.cic.common.core.model.utils.OfferingProperty;

public class AgentDependencyCheckerUtil {

	/**
	 * How a dependency check runs: a set of bit flags.
	 */
	public static class DependencyCheckerFlags {
		/** Check against a made-up package group, before the real one is chosen. */
		public static final int FAKE_PROFILE = 1;

		private final int flags;

		public DependencyCheckerFlags(int flags) {
			this.flags = flags;
		}

		public boolean isFakeProfile() {
			return (flags & FAKE_PROFILE) != 0;
		}
	}

	/** Final checks, against the package group the jobs will run in. */
	public static final DependencyCheckerFlags FLAGS_FINAL_PROFILE = new DependencyCheckerFlags(0);

	/** Preliminary checks, against a made-up package group. */
	public static final DependencyCheckerFlags FLAGS_FAKE_PROFILE = new DependencyCheckerFlags(DependencyCheckerFlags.FAKE_PROFILE);

	private AgentDependencyCheckerUtil() {
	}

	/**
	 * Checks the package group as the jobs leave it: every fix in it needs its offering at a version
	 * it applies to. The group starts from what is installed in the jobs' package group (from
	 * nothing with a fake package group); an install, update or rollback to another version of an
	 * offering replaces it and drops its fixes (as the jobs do), an uninstall of a whole offering
	 * removes it and its fixes, a fix job adds or removes the fix.
	 * 
	 * @return OK, the one problem, or a multi-status of the problems
	 */
	public static IStatus checkOfferingFixDependenciesProfile(DependencyCheckerFlags flags, AgentJob[] profileJobs,
			IProgressMonitor monitor) throws CoreException {
		if (profileJobs == null || profileJobs.length == 0) {
			return Status.OK_STATUS;
		}
		Profile profile = profileJobs[0].getProfile();
		Map<String, IOffering> offerings = new LinkedHashMap<String, IOffering>();
		Map<String, IFix> fixes = new LinkedHashMap<String, IFix>();
		if (profile != null && !flags.isFakeProfile()) {
			Agent agent = Agent.getInstance();
			for (IOffering offering : agent.getInstalledOfferings(profile)) {
				offerings.put(offering.getIdentity().getId(), offering);
			}
			for (IFix fix : agent.getInstalledFixes(profile)) {
				fixes.put(fix.getIdentity().getId(), fix);
			}
		}
		for (AgentJob job : profileJobs) {
			apply(job, offerings, fixes);
		}
		List<IStatus> problems = new ArrayList<IStatus>();
		for (IFix fix : fixes.values()) {
			if (!hasOffering(fix, offerings)) {
				problems.add(missingOffering(fix, profile));
			}
		}
		return AgentInstaller.combine(problems, InstallMessages.Dependency_problems);
	}

	/**
	 * As {@link #checkOfferingFixDependenciesProfile}, with the offerings and fixes of the jobs
	 * prepared first (an ERROR or CANCEL of that is returned) and their bundles unloaded after.
	 */
	public static IStatus checkOfferingFixDependenciesProfilePrepareUnprepare(DependencyCheckerFlags flags,
			AgentJob[] profileJobs, IProgressMonitor monitor) throws CoreException {
		if (profileJobs == null || profileJobs.length == 0) {
			return Status.OK_STATUS;
		}
		SubMonitor progress = SubMonitor.convert(monitor, profileJobs.length + 2);
		Agent agent = Agent.getInstance();
		try {
			for (AgentJob job : profileJobs) {
				if (job.getOfferingOrFix() == null) {
					progress.worked(1);
					continue;
				}
				IStatus status = agent.prepare(job.getOfferingOrFix(), ExtensionCategory.ALL, progress.newChild(1));
				if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
					return status;
				}
			}
			return checkOfferingFixDependenciesProfile(flags, profileJobs, progress.newChild(1));
		} finally {
			agent.unloadAgentBundles(progress.newChild(1));
			progress.done();
		}
	}

	private static void apply(AgentJob job, Map<String, IOffering> offerings, Map<String, IFix> fixes) {
		IFix fix = job.getFix();
		if (fix != null) {
			if (job.getType() == AgentJobType.UNINSTALL_JOB) {
				fixes.remove(fix.getIdentity().getId());
			} else {
				fixes.put(fix.getIdentity().getId(), fix);
			}
			return;
		}
		IOffering offering = job.getOffering();
		if (offering == null || offering.getIdentity() == null) {
			return;
		}
		String id = offering.getIdentity().getId();
		IOffering current = offerings.get(id);
		if (job.getType() == AgentJobType.UNINSTALL_JOB) {
			// an uninstall with feature ids removes features only (a modify)
			if (job.getFeatureIds() == null && current != null) {
				offerings.remove(id);
				removeFixesOf(id, fixes);
			}
			return;
		}
		if (current == null || !current.getVersion().equals(offering.getVersion())) {
			if (current != null) {
				removeFixesOf(id, fixes);
			}
			offerings.put(id, offering);
		}
	}

	private static void removeFixesOf(String offeringId, Map<String, IFix> fixes) {
		for (IFix fix : new ArrayList<IFix>(fixes.values())) {
			if (FixUtil.namesOffering(fix, offeringId)) {
				fixes.remove(fix.getIdentity().getId());
			}
		}
	}

	private static boolean hasOffering(IFix fix, Map<String, IOffering> offerings) {
		for (IOffering offering : offerings.values()) {
			if (FixUtil.isFixApplicable(fix, offering)) {
				return true;
			}
		}
		return false;
	}

	private static IStatus missingOffering(IFix fix, Profile profile) {
		String appliesTo = OfferingProperty.getProperty(fix, FixProperty.APPLIES_TO);
		String offeringId = "?"; //$NON-NLS-1$
		String range = ""; //$NON-NLS-1$
		if (appliesTo != null && appliesTo.trim().length() > 0) {
			String entry = appliesTo.split(";")[0].trim(); //$NON-NLS-1$
			offeringId = OfferingProperty.extractCapabilityId(entry);
			range = String.valueOf(OfferingProperty.extractCapabilityVersion(entry));
		}
		return AgentInstaller.error(NLS.bind(InstallMessages.Dependency_fixOfferingMissing, new Object[] {
				AgentInstaller.label(fix), offeringId, range, profile == null ? "?" : profile.getProfileId() })); //$NON-NLS-1$
	}
}
