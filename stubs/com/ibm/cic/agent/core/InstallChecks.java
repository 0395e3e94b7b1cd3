/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The checks Agent runs on offerings before an install: user interface, feature relations,
 * and the agent bundles offerings name (looked up among the bundles of the running program).
 */
package com.ibm.cic.agent.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.IllegalFeatureStateException;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.model.utils.OfferingUtil;

final class InstallChecks {

	private InstallChecks() {
	}

	/**
	 * OK: this agent has only its desktop user interface, which every offering supports; the
	 * engine refuses offerings only under a web front end.
	 */
	static IStatus checkWebUISupported(IOfferingOrFix offeringOrFix) {
		return Status.OK_STATUS;
	}

	/**
	 * Checks that every feature the offering's features require is a feature the engine knows:
	 * one of this offering, or one installed in the profile.
	 */
	static IStatus computeAllFeaturesInterdependencies(Profile profile, IOffering offering) {
		List<IFeature> own = features(offering);
		Set installed = profile == null ? Collections.EMPTY_SET : Agent.getInstance().getInstalledFeatures(profile,
				offering);
		MultiStatus status = new MultiStatus(Agent.PI_AGENT, 0, NLS.bind(InstallCheckMessages.Features_selectionProblems,
				offering.getName()), null);
		for (IFeature feature : own) {
			for (IFeature required : required(feature)) {
				if (!own.contains(required) && !installed.contains(required))
					status.add(new Status(IStatus.WARNING, Agent.PI_AGENT, NLS.bind(
							InstallCheckMessages.Features_requiresNotApplicable, feature.getName(), required.getName())));
			}
		}
		return status.isOK() ? Status.OK_STATUS : status;
	}

	/**
	 * OK when each selected feature of the jobs has the features it requires selected in one of
	 * the jobs or installed in the job's profile; else an ERROR listing what is missing.
	 */
	static IStatus checkOfferingFeatureInterdependencies(List jobs) {
		Set<IFeature> selected = new HashSet<IFeature>();
		for (Object item : jobs)
			selected.addAll(((AgentJob) item).getFeatures());
		MultiStatus status = new MultiStatus(Agent.PI_AGENT, 0, "", null); //$NON-NLS-1$
		for (Object item : jobs) {
			AgentJob job = (AgentJob) item;
			IOffering offering = job.getOffering();
			if (offering == null)
				continue;
			Set installed = job.getProfile() == null ? Collections.EMPTY_SET : Agent.getInstance()
					.getInstalledFeatures(job.getProfile(), offering);
			for (IFeature feature : job.getFeatures()) {
				for (IFeature required : required(feature)) {
					if (!selected.contains(required) && !installed.contains(required))
						status.add(new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(
								InstallCheckMessages.Features_requiresNotSelected, feature.getName(), required.getName())));
				}
			}
		}
		if (status.isOK())
			return Status.OK_STATUS;
		return status.getChildren().length == 1 ? status.getChildren()[0] : status;
	}

	/**
	 * Finds the named bundles among the running program's bundles (the stand-in loads no bundles
	 * from repositories); an ERROR names the first one missing.
	 */
	static IStatus prepareAgentBundles(IOfferingOrFix offeringOrFix, String[] bundleIds) {
		for (String id : bundleIds) {
			if (findBundle(id) == null)
				return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(InstallCheckMessages.Bundles_notFound,
						offeringOrFix.getName(), id));
		}
		return Status.OK_STATUS;
	}

	static IStatus prepareAgentBundles(IOfferingOrFix offeringOrFix, ISelectionExpression.ISelectedByBundle[] bundles) {
		return prepareAgentBundles(offeringOrFix, OfferingUtil.getUniqueBundleIds(bundles));
	}

	/** OK: the bundles prepareAgentBundles finds belong to the running program, so nothing is unloaded. */
	static IStatus unloadAgentBundles(IOfferingOrFix offeringOrFix) {
		return Status.OK_STATUS;
	}

	/**
	 * OK: preparing reads nothing into memory beyond the offering itself (see
	 * RepositoryUtils.resolve) and loads no bundles, so nothing is released.
	 */
	static IStatus unprepare(AgentJob[] jobs) {
		return Status.OK_STATUS;
	}

	/**
	 * Each pre-check bundle must be a bundle of the running program whose named class loads;
	 * an ERROR names the first one that is not.
	 */
	static IStatus evaluateOfferingBundles(ISelectionExpression[] expressions, AgentJob job) {
		String name = job.getOfferingOrFix() == null ? "" : job.getOfferingOrFix().getName(); //$NON-NLS-1$
		for (ISelectionExpression expression : expressions) {
			if (!(expression instanceof ISelectionExpression.ISelectedByBundle))
				continue;
			ISelectionExpression.ISelectedByBundle byBundle = (ISelectionExpression.ISelectedByBundle) expression;
			Bundle bundle = findBundle(byBundle.getBundleId());
			if (bundle == null)
				return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(InstallCheckMessages.Bundles_notFound, name,
						byBundle.getBundleId()));
			if (byBundle.getClassName() != null) {
				try {
					bundle.loadClass(byBundle.getClassName());
				} catch (ClassNotFoundException e) {
					return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(InstallCheckMessages.Bundles_classNotLoaded,
							new Object[] { name, byBundle.getBundleId(), byBundle.getClassName() }), e);
				}
			}
		}
		return Status.OK_STATUS;
	}

	// ---- AgentUtil's checks of the selected offerings ----

	/** Offering property: "true" when the offering installs into an Eclipse IDE (its features are plug-ins). */
	static final String ECLIPSE_CONTEXT = "offering.eclipseContext"; //$NON-NLS-1$

	/** Offering property: "true" when an offering with an Eclipse context may extend an existing Eclipse IDE. */
	static final String ALLOW_EXISTING_ECLIPSE = "offering.allowExistingEclipse"; //$NON-NLS-1$

	/**
	 * Whether the selected agent offering (the agent itself) can be installed here: it must support
	 * this system's platform; OK when the agent is not selected.
	 */
	static IStatus checkAgentOfferingApplicability(List jobs) {
		if (jobs == null)
			return Status.OK_STATUS;
		Agent agent = Agent.getInstance();
		for (Object item : jobs) {
			if (!(item instanceof AgentJob))
				continue;
			AgentJob job = (AgentJob) item;
			if (job.getOffering() != null && agent.isAgentOffering(job.getOffering())) {
				IStatus status = job.checkOfferingApplicability();
				if (!status.isOK())
					return status;
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Offerings can go into one package group together unless two of them are versions of the same
	 * offering: OK, or an ERROR naming the first pair.
	 */
	static IStatus validateCompatibleOfferings(IOffering[] offerings) {
		for (int i = 0; i < offerings.length; i++) {
			for (int j = i + 1; j < offerings.length; j++) {
				if (offerings[i].getIdentity().equals(offerings[j].getIdentity()))
					return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(InstallCheckMessages.Offerings_sameId,
							AgentInstaller.label(offerings[i]), AgentInstaller.label(offerings[j])));
			}
		}
		return Status.OK_STATUS;
	}

	/** The agent's own offering can be installed only once on a machine; no other offering is limited so. */
	static boolean isSingletonOffering(IOffering offering) {
		return offering != null && Agent.getInstance().isAgentOffering(offering);
	}

	/** The message for an extension offering selected while the offering it extends is not installed. */
	static String makeUnresolvedRequirementsError(IOffering offering) {
		return NLS.bind(InstallCheckMessages.Offerings_extensionWithoutBase, offering.getName());
	}

	/**
	 * An ERROR for each install or modify job of an offering with features that has no feature
	 * selected (with onlyVisible, no visible feature); OK otherwise.
	 */
	static IStatus checkZeroFeatureSelection(AgentJob[] jobs, boolean onlyVisible) {
		List<IStatus> problems = new ArrayList<IStatus>();
		for (AgentJob job : jobs) {
			IOffering offering = job.getOffering();
			if (offering == null || job.getType() == AgentJob.AgentJobType.UNINSTALL_JOB
					|| job.getType() == AgentJob.AgentJobType.ROLLBACK_JOB || features(offering).isEmpty())
				continue;
			boolean any = false;
			for (IFeature feature : job.getFeatures())
				any |= !onlyVisible || feature.isVisible();
			if (!any)
				problems.add(new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(InstallCheckMessages.Features_noneSelected,
						offering.getName())));
		}
		if (problems.isEmpty())
			return Status.OK_STATUS;
		if (problems.size() == 1)
			return problems.get(0);
		return new MultiStatus(Agent.PI_AGENT, 0, problems.toArray(new IStatus[problems.size()]),
				problems.get(0).getMessage(), null);
	}

	/** Whether an offering of the jobs installs into an Eclipse IDE (property {@link #ECLIPSE_CONTEXT}). */
	static boolean hasEclipseContext(AgentJob[] jobs) {
		for (AgentJob job : jobs) {
			if (job.getOffering() != null
					&& "true".equals(OfferingProperty.getProperty(job.getOffering(), ECLIPSE_CONTEXT))) //$NON-NLS-1$
				return true;
		}
		return false;
	}

	/**
	 * Whether every offering of the jobs with an Eclipse context may extend an existing Eclipse IDE
	 * (property {@link #ALLOW_EXISTING_ECLIPSE}); false when none has an Eclipse context.
	 */
	static boolean isAllowExistingEclipse(AgentJob[] jobs) {
		boolean any = false;
		for (AgentJob job : jobs) {
			IOffering offering = job.getOffering();
			if (offering == null || !"true".equals(OfferingProperty.getProperty(offering, ECLIPSE_CONTEXT))) //$NON-NLS-1$
				continue;
			if (!"true".equals(OfferingProperty.getProperty(offering, ALLOW_EXISTING_ECLIPSE))) //$NON-NLS-1$
				return false;
			any = true;
		}
		return any;
	}

	// ---- bit modes ----

	static IStatus checkFixesAgainstProfile(List fixes, Profile profile) {
		List<IStatus> problems = new ArrayList<IStatus>();
		for (Object fix : fixes) {
			IStatus status = AgentUpdates.checkPlatform((IOfferingOrFix) fix, profile);
			if (!status.isOK())
				problems.add(status);
		}
		if (problems.isEmpty())
			return Status.OK_STATUS;
		if (problems.size() == 1)
			return problems.get(0);
		return new MultiStatus(Agent.PI_AGENT, 0, problems.toArray(new IStatus[problems.size()]),
				problems.get(0).getMessage(), null);
	}

	/** Whether the offering or fix supports the architecture on this operating system (platforms unset: any). */
	static boolean supportsArch(IOfferingOrFix offeringOrFix, String arch) {
		String platforms = OfferingProperty.getProperty(offeringOrFix, OfferingProperty.PLATFORMS);
		return platforms == null || platforms.trim().length() == 0
				|| new com.ibm.cic.common.core.model.utils.PlatformFilter(platforms).matchesPlatform(
						org.eclipse.core.runtime.Platform.getOS(), arch).isOK();
	}

	static IStatus checkBitnessConflict(List<? extends AgentJob> jobs) {
		String os = org.eclipse.core.runtime.Platform.getOS();
		boolean bits32 = true;
		boolean bits64 = true;
		List<String> names = new ArrayList<String>();
		for (AgentJob job : jobs) {
			IOfferingOrFix target = job.getOfferingOrFix();
			if (target == null)
				continue;
			String platforms = OfferingProperty.getProperty(target, OfferingProperty.PLATFORMS);
			if (platforms == null || platforms.trim().length() == 0)
				continue;
			com.ibm.cic.common.core.model.utils.PlatformFilter filter = new com.ibm.cic.common.core.model.utils.PlatformFilter(
					platforms);
			bits32 &= filter.matchesPlatform(os, BitModeUtils.get32bitArch()).isOK();
			bits64 &= filter.matchesPlatform(os, BitModeUtils.get64bitArch()).isOK();
			names.add(AgentInstaller.label(target));
		}
		if (bits32 || bits64)
			return Status.OK_STATUS;
		return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(InstallCheckMessages.BitMode_conflict, String.join(", ", //$NON-NLS-1$
				names)));
	}

	// ---- shared resources location ----

	/**
	 * The shared resources (cache) location must not be a file, must not overlap the install
	 * location of a job's package group, and cannot move once a product is installed.
	 */
	static IStatus validateCacheLocation(List jobs, String location) {
		if (location == null || location.trim().length() == 0)
			return new Status(IStatus.ERROR, Agent.PI_AGENT, InstallCheckMessages.Cache_notSet);
		java.io.File dir = new java.io.File(location);
		if (dir.isFile())
			return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(InstallCheckMessages.Cache_isFile, location));
		CacheLocationManager manager = CacheLocationManager.getInstance();
		if (!manager.isCacheLocationChangeable()) {
			String current = manager.getCacheLocation();
			if (!dir.getAbsoluteFile().equals(new java.io.File(current).getAbsoluteFile()))
				return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(InstallCheckMessages.Cache_notChangeable, current));
		}
		if (jobs != null) {
			for (Object item : jobs) {
				Profile profile = ((AgentJob) item).getProfile();
				String installLocation = profile == null ? null : profile.getInstallLocation();
				if (installLocation != null && installLocation.trim().length() > 0
						&& Profile.overlaps(installLocation, location))
					return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(InstallMessages.AgentUtil_locationOverlapsCommon,
							installLocation, location));
			}
		}
		return Status.OK_STATUS;
	}

	// ---- package groups for new offerings ----

	/**
	 * The product package groups the offerings can be installed into: those holding none of them
	 * (in any version) whose platform they support. Every product group gets its status in
	 * profileStatusMap: OK, or the ERROR that keeps the offerings out of it.
	 */
	static Profile[] getRecommendedProfiles(IOffering[] offerings, Map profileStatusMap) {
		Agent agent = Agent.getInstance();
		List<Profile> result = new ArrayList<Profile>();
		for (Profile profile : agent.getSortedProductProfiles(false)) {
			IStatus status = Status.OK_STATUS;
			for (IOffering offering : offerings) {
				if (agent.getInstalledOffering(profile, offering.getIdentity()) != null) {
					status = new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(InstallCheckMessages.Profiles_alreadyHolds,
							profile.getProfileId(), AgentInstaller.label(offering)));
					break;
				}
				IStatus platform = AgentUpdates.checkPlatform(offering, profile);
				if (!platform.isOK()) {
					status = platform;
					break;
				}
			}
			if (profileStatusMap != null)
				profileStatusMap.put(profile, status);
			if (status.isOK())
				result.add(profile);
		}
		return result.toArray(new Profile[result.size()]);
	}

	// ---- entitlement ----

	/**
	 * OK, or the ERROR that keeps an install or update job from running: its offering or fix is
	 * marked unavailable (UnavailableUtils, with the descriptor's reason) or is a beta whose expiry
	 * date is past.
	 */
	static IStatus checkEntitlement(AgentJob job) {
		IOfferingOrFix target = job.getOfferingOrFix();
		if (target == null
				|| (job.getType() != AgentJob.AgentJobType.INSTALL_JOB && job.getType() != AgentJob.AgentJobType.UPDATE_JOB))
			return Status.OK_STATUS;
		if (com.ibm.cic.common.core.repository.UnavailableUtils.isUnavailable(target)) {
			String reason = OfferingProperty.getProperty(target, com.ibm.cic.common.core.repository.UnavailableUtils.UNAVAILABLE_REASON);
			return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(InstallCheckMessages.Entitlement_unavailable,
					AgentInstaller.label(target), reason == null ? "" : reason)); //$NON-NLS-1$
		}
		IStatus beta = com.ibm.cic.common.core.repository.UnavailableUtils.checkBetaRequirement(target);
		return beta.matches(IStatus.ERROR) ? beta : Status.OK_STATUS;
	}

	private static Bundle findBundle(String id) {
		Bundle own = FrameworkUtil.getBundle(InstallChecks.class);
		if (own == null || own.getBundleContext() == null)
			return null;
		for (Bundle bundle : own.getBundleContext().getBundles()) {
			if (bundle.getSymbolicName() != null && bundle.getSymbolicName().equals(id))
				return bundle;
		}
		return null;
	}

	private static List<IFeature> features(IOffering offering) {
		List<IFeature> result = new ArrayList<IFeature>();
		for (Object feature : offering.getFilteredFeatures(new IOffering.FeatureFilter() {
			public boolean canAccept(IFeature feature) {
				return true;
			}
		}))
			result.add((IFeature) feature);
		return result;
	}

	private static IFeature[] required(IFeature feature) {
		try {
			return feature.getRequiredFeatures();
		} catch (IllegalFeatureStateException e) {
			return new IFeature[0];
		}
	}
}
