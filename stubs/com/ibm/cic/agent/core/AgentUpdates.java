/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The rules of updates, modifies and the agent's update of itself; the files are laid down by AgentInstaller.
 */
package com.ibm.cic.agent.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;
import org.osgi.framework.VersionRange;
import org.w3c.dom.Element;

import com.ibm.cic.agent.internal.ui.wizards.UpdateOfferingJob;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.model.utils.PlatformFilter;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositorySearch;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.Logger;

/**
 * The agent's own version is the version of its offering installed in the agent package group
 * (kind "self"), else the version of the running program: an update of the agent is recorded
 * there, as the running program cannot replace itself.
 */
public final class AgentUpdates {

	private static final Logger log = Logger.getLogger(AgentUpdates.class);

	private AgentUpdates() {
	}

	// ---- the agent's version and requirements ----

	/**
	 * OK when the agent's version lies in the range of agent versions the offering or fix works
	 * with (property {@link OfferingProperty#AGENT_TOLERANCE}; unset = any), else an ERROR.
	 */
	static IStatus checkAgentRequirement(IOfferingOrFix offeringOrFix, boolean showInternalVersion) {
		String tolerance = OfferingProperty.getProperty(offeringOrFix, OfferingProperty.AGENT_TOLERANCE);
		if (tolerance == null || tolerance.trim().length() == 0) {
			return Status.OK_STATUS;
		}
		String label = OfferingUtil.getOfferingOrFixLabel(offeringOrFix, showInternalVersion);
		VersionRange range;
		try {
			range = new VersionRange(tolerance.trim());
		} catch (IllegalArgumentException e) {
			return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(UpdateMessages.AgentRequirement_badRange, label, tolerance));
		}
		Version version = AgentSettings.getRunningAgentVersion();
		if (range.includes(version)) {
			return Status.OK_STATUS;
		}
		return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(UpdateMessages.AgentRequirement_notMet,
				new Object[] { label, tolerance.trim(), version }));
	}

	// ---- the agent's update of itself ----

	/**
	 * @return the highest version of the agent offering in the group that is newer than the agent
	 *         and can be installed (available, not an expired beta), or null. When one is found, a
	 *         WARNING offering it is added to status (the question the user answers); higher
	 *         versions that cannot be installed add their WARNING too.
	 */
	public static IOffering findAgentUpdate(Agent agent, IRepositoryGroup group, CicMultiStatus status, IProgressMonitor monitor) {
		Version current = AgentSettings.getRunningAgentVersion();
		List<IOffering> newer = new ArrayList<IOffering>();
		for (IOffering offering : RepositorySearch.getAllOfferings(group, monitor)) {
			if (agent.isAgentOffering(offering) && offering.getVersion() != null
					&& offering.getVersion().compareTo(current) > 0) {
				newer.add(offering);
			}
		}
		Collections.sort(newer, new Comparator<IOffering>() {
			public int compare(IOffering o1, IOffering o2) {
				return o1.getVersion().compareTo(o2.getVersion());
			}
		});
		IOffering update = RepositorySearch.getRecommendedUpdate(newer, status);
		if (update != null && status != null) {
			status.add(new Status(IStatus.WARNING, Agent.PI_AGENT, NLS.bind(UpdateMessages.AgentUpdate_available,
					current, OfferingUtil.getOfferingOrFixVersion(update, false))));
		}
		return update;
	}

	/** An update job of the agent offering, in the agent package group (a new one if none is stored). */
	static UpdateOfferingJob createAgentUpdateJob(Agent agent, IOffering offering) {
		UpdateOfferingJob job = new UpdateOfferingJob(agent.getNonNullAgentProfile(), offering);
		job.setUpdatedOffering(agent.getAgentOffering());
		return job;
	}

	/**
	 * Checks that the job updates the agent to a newer version, that the offering's content can
	 * still be had from its repository, and what {@link Agent#checkInstall} checks.
	 */
	static IStatus prepareAgentUpdate(Agent agent, AgentJob job, IProgressMonitor monitor) {
		SubMonitor sub = SubMonitor.convert(monitor, 2);
		IOffering offering = job.getOffering();
		if (offering == null || !agent.isAgentOffering(offering)) {
			return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(UpdateMessages.AgentUpdate_notAgent,
					offering == null ? String.valueOf(job.getOfferingOrFix()) : AgentInstaller.label(offering)));
		}
		Version current = AgentSettings.getRunningAgentVersion();
		if (offering.getVersion().compareTo(current) <= 0) {
			return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(UpdateMessages.AgentUpdate_notNewer,
					AgentInstaller.label(offering), current));
		}
		IStatus status = RepositoryUtils.resolve(offering, sub.newChild(1));
		if (!status.isOK()) {
			return status;
		}
		return agent.checkInstall(new AgentJob[] { job }, sub.newChild(1));
	}

	/**
	 * Installs the new agent offering in the agent package group, which records the new version
	 * (its files, the package group, history and log). The running program stays as it is until
	 * it restarts.
	 */
	static IStatus updateAgent(Agent agent, AgentJob job, IProgressMonitor monitor) {
		IStatus status = prepareAgentUpdate(agent, job, null);
		if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
			return status;
		}
		status = agent.install(new AgentJob[] { job }, monitor);
		if (!status.matches(IStatus.ERROR | IStatus.CANCEL)) {
			log.info(UpdateMessages.AgentUpdate_done, job.getOffering().getVersion());
		}
		return status;
	}

	// ---- updates of installed offerings ----

	/**
	 * The features an update installs unless the user picks others: the features of the installed
	 * version that the new version still has, the new version's required features, and its
	 * features selected by default that the installed version did not have. Without an installed
	 * version, the new version's default features.
	 */
	static IFeature[] getDefaultFeatures(Agent agent, UpdateOfferingJob job) {
		IOffering offering = job.getOffering();
		if (offering == null) {
			return new IFeature[0];
		}
		IOffering installed = job.getUpdatedOffering();
		if (installed == null && job.getProfile() != null) {
			installed = agent.getInstalledOffering(job.getProfile(), offering.getIdentity());
		}
		Element element = AgentInstaller.elementOf(offering);
		Set<String> ids = new LinkedHashSet<String>();
		if (installed == null) {
			ids.addAll(AgentInstaller.defaultFeatures(element));
		} else {
			Set<String> before = AgentInstaller.features(AgentInstaller.elementOf(installed)).keySet();
			Set<String> installedIds = new LinkedHashSet<String>();
			for (Object feature : agent.getInstalledFeatures(job.getProfile(), installed)) {
				installedIds.add(((IFeature) feature).getIdentity().getId());
			}
			for (String id : AgentInstaller.features(element).keySet()) {
				if (installedIds.contains(id)) {
					ids.add(id);
				}
			}
			for (String id : AgentInstaller.defaultFeatures(element)) {
				if (!before.contains(id)) {
					ids.add(id);
				}
			}
		}
		ids.addAll(AgentInstaller.requiredFeatures(element));
		Map<String, IFeature> features = new LinkedHashMap<String, IFeature>();
		collectFeatures(offering.getFeatureGroup(), features);
		List<IFeature> result = new ArrayList<IFeature>();
		for (Map.Entry<String, IFeature> entry : features.entrySet()) {
			if (ids.contains(entry.getKey())) {
				result.add(entry.getValue());
			}
		}
		return result.toArray(new IFeature[result.size()]);
	}

	private static void collectFeatures(Object node, Map<String, IFeature> result) {
		if (node instanceof IFeature) {
			IFeature feature = (IFeature) node;
			if (feature.getIdentity() != null) {
				result.put(feature.getIdentity().getId(), feature);
			}
		} else if (node instanceof IFeatureGroup) {
			List children = ((IFeatureGroup) node).getChildren();
			if (children != null) {
				for (Object child : children) {
					collectFeatures(child, result);
				}
			}
		}
	}

	/**
	 * The updates of one package group that go back: an offering job whose version is below the
	 * installed version, or below an installed fix the jobs take away with the installed version
	 * (the fix's content is newer than the update). One WARNING child each.
	 */
	static IStatus checkRegressingUpdates(Agent agent, AgentJob[] jobs, boolean multipleProfiles,
			boolean showInternalVersion) {
		CicMultiStatus result = Statuses.ST.createMultiStatus();
		if (jobs == null) {
			return result;
		}
		for (AgentJob job : jobs) {
			IOffering update = job.getOffering();
			Profile profile = job.getProfile();
			if (update == null || profile == null || job.getType() == AgentJob.AgentJobType.UNINSTALL_JOB) {
				continue;
			}
			IOffering installed = agent.getInstalledOffering(profile, update.getIdentity());
			if (installed == null) {
				continue;
			}
			String updateLabel = OfferingUtil.getOfferingOrFixLabel(update, showInternalVersion);
			if (update.compareVersion(installed) < 0) {
				result.add(warning(profile, multipleProfiles, NLS.bind(UpdateMessages.Regressing_olderThanInstalled,
						updateLabel, OfferingUtil.getOfferingOrFixVersion(installed, showInternalVersion))));
			}
			if (update.compareVersion(installed) == 0) {
				continue;
			}
			for (AgentJob other : jobs) {
				IFix fix = other.getFix();
				if (fix == null || other.getType() != AgentJob.AgentJobType.UNINSTALL_JOB
						|| !profile.equals(other.getProfile()) || fix.getVersion() == null
						|| !com.ibm.cic.common.core.model.FixUtil.namesOffering(fix, update.getIdentity().getId())) {
					continue;
				}
				if (fix.getVersion().compareTo(update.getVersion()) > 0) {
					result.add(warning(profile, multipleProfiles, NLS.bind(UpdateMessages.Regressing_olderThanFix,
							updateLabel, OfferingUtil.getOfferingOrFixLabel(fix, showInternalVersion))));
				}
			}
		}
		return result;
	}

	private static IStatus warning(Profile profile, boolean multipleProfiles, String message) {
		if (multipleProfiles) {
			message = NLS.bind(UpdateMessages.Regressing_inGroup, profile.getProfileId(), message);
		}
		return new Status(IStatus.WARNING, Agent.PI_AGENT, message);
	}

	// ---- locations and platforms ----

	/**
	 * The install location of an existing package group before a job of the type runs on it: it
	 * must be set and must not be a file; a missing folder is a WARNING (the job lays its files
	 * again where it needs them).
	 */
	static IStatus checkLocation(Profile profile, AgentJob.AgentJobType type) {
		if (profile == null) {
			return Status.OK_STATUS;
		}
		String location = profile.getInstallLocation();
		if (location == null || location.trim().length() == 0) {
			return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(UpdateMessages.Location_none, profile.getProfileId()));
		}
		File dir = new File(location);
		if (dir.isFile()) {
			return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(UpdateMessages.Location_isFile, location,
					profile.getProfileId()));
		}
		if (!dir.exists() && type != AgentJob.AgentJobType.INSTALL_JOB) {
			return new Status(IStatus.WARNING, Agent.PI_AGENT, NLS.bind(UpdateMessages.Location_missing, location,
					profile.getProfileId()));
		}
		return Status.OK_STATUS;
	}

	static IStatus checkLocations(Profile[] profiles, AgentJob.AgentJobType type) {
		CicMultiStatus result = Statuses.ST.createMultiStatus(UpdateMessages.Location_problems);
		if (profiles != null) {
			for (Profile profile : profiles) {
				IStatus status = checkLocation(profile, type);
				if (!status.isOK()) {
					result.add(status);
				}
			}
		}
		if (result.getChildren().length == 1) {
			return result.getChildren()[0];
		}
		return result.isOK() ? Status.OK_STATUS : result;
	}

	/**
	 * A modify that changes nothing cannot repair a package group whose install location is gone:
	 * an ERROR for each such package group of the jobs.
	 */
	static IStatus checkForModifyWithMissingInstallLocation(AgentJob[] jobs) {
		Set<Profile> seen = new LinkedHashSet<Profile>();
		List<IStatus> problems = new ArrayList<IStatus>();
		if (jobs != null) {
			for (AgentJob job : jobs) {
				Profile profile = job.getProfile();
				if (profile == null || !seen.add(profile)) {
					continue;
				}
				String location = profile.getInstallLocation();
				if (location != null && !new File(location).isDirectory()) {
					problems.add(new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(UpdateMessages.Modify_missingLocation,
							location, profile.getProfileId())));
				}
			}
		}
		if (problems.isEmpty()) {
			return Status.OK_STATUS;
		}
		IStatus result = problems.size() == 1 ? problems.get(0) : Statuses.ST.createMultiStatus(IStatus.ERROR,
				problems.toArray(new IStatus[problems.size()]), UpdateMessages.Location_problems);
		log.status(result);
		return result;
	}

	/**
	 * OK when the offering's or fix's operating systems ({@link OfferingProperty#SUPPORTED_OS}) and
	 * platforms ({@link OfferingProperty#PLATFORMS}; unset = any) hold the package group's
	 * platform (its os and arch, else those of this machine), else an ERROR.
	 */
	static IStatus checkPlatform(IOfferingOrFix offeringOrFix, Profile profile) {
		String os = profile != null && profile.getOS() != null ? profile.getOS() : Platform.getOS();
		String arch = profile != null && profile.getArch() != null ? profile.getArch() : Platform.getOSArch();
		Set<String> systems = OfferingProperty.getListProperty(offeringOrFix, OfferingProperty.SUPPORTED_OS);
		String platforms = OfferingProperty.getProperty(offeringOrFix, OfferingProperty.PLATFORMS);
		boolean supported = systems.isEmpty() || systems.contains(os);
		if (supported && platforms != null && platforms.trim().length() > 0) {
			supported = new PlatformFilter(platforms).matchesPlatform(os, arch).isOK();
		}
		if (supported) {
			return Status.OK_STATUS;
		}
		return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(profile == null ? UpdateMessages.Platform_notSupported
				: UpdateMessages.Platform_notSupportedByGroup, new Object[] { AgentInstaller.label(offeringOrFix), os, arch,
				profile == null ? null : profile.getProfileId() }));
	}

	// ---- what a package group holds after jobs ----

	static IOfferingOrFix[] getResultingOfferingsAndFixes(Profile profile, AgentJob[] jobs) {
		Agent agent = Agent.getInstance();
		List<IOfferingOrFix> result = new ArrayList<IOfferingOrFix>();
		if (profile != null) {
			result.addAll(java.util.Arrays.asList(agent.getInstalledOfferings(profile)));
			result.addAll(java.util.Arrays.asList(agent.getInstalledFixes(profile)));
		}
		for (AgentJob job : jobs == null ? new AgentJob[0] : jobs) {
			IOfferingOrFix target = job.getOfferingOrFix();
			if (target == null || (profile != null && job.getProfile() != null
					&& !profile.getProfileId().equals(job.getProfile().getProfileId()))) {
				continue;
			}
			if (job.getType() == AgentJob.AgentJobType.UNINSTALL_JOB) {
				if (job.getFeatureIds() == null) {
					result.remove(target);
				}
				continue;
			}
			if (target instanceof IOffering) {
				String id = target.getIdentity().getId();
				for (IOfferingOrFix held : new ArrayList<IOfferingOrFix>(result)) {
					if (held instanceof IOffering && held.getIdentity().equals(target.getIdentity())
							&& !held.equals(target)) {
						result.remove(held);
						for (IOfferingOrFix fix : new ArrayList<IOfferingOrFix>(result)) {
							if (fix instanceof IFix && com.ibm.cic.common.core.model.FixUtil.namesOffering((IFix) fix, id)) {
								result.remove(fix);
							}
						}
					}
				}
			}
			if (!result.contains(target)) {
				result.add(target);
			}
		}
		return result.toArray(new IOfferingOrFix[result.size()]);
	}
}
