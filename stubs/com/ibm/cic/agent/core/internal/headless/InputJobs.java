/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Turns the packages of a response file into the jobs of the wizard it runs, with what was wrong.
 */
package com.ibm.cic.agent.core.internal.headless;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.internal.response.Messages;
import com.ibm.cic.agent.core.internal.response.Response;
import com.ibm.cic.agent.internal.ui.wizards.AbstractJob;
import com.ibm.cic.agent.internal.ui.wizards.InstallFixJob;
import com.ibm.cic.agent.internal.ui.wizards.InstallJob;
import com.ibm.cic.agent.internal.ui.wizards.ModifyJob;
import com.ibm.cic.agent.internal.ui.wizards.RollbackJob;
import com.ibm.cic.agent.internal.ui.wizards.UninstallJob;
import com.ibm.cic.agent.internal.ui.wizards.UpdateOfferingJob;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.repository.RepositorySearch;

/**
 * The jobs by wizard: install (0) and licences (5) make install jobs, uninstall (1) uninstall jobs,
 * modify (2) modify jobs, update (3) update jobs, rollback (4) rollback jobs; the response-file
 * wizards (7, 8) take no jobs. Packages of the repositories are looked up in the agent's repository
 * group, installed ones in the package groups. A package that cannot be found adds an ERROR to the
 * status and makes no job.
 */
final class InputJobs {

	private final Response response;
	private final Agent agent;
	private final List<AbstractJob> jobs = new ArrayList<AbstractJob>();
	private final MultiStatus status;
	/** New package groups made for this input, by id (null: the group of packages naming none). */
	private final Map<String, Profile> newProfiles = new HashMap<String, Profile>();
	private Profile agentProfile;
	private List<IOffering> offerings;
	private List<IFix> fixes;

	InputJobs(Response response, Agent agent) {
		this.response = response;
		this.agent = agent;
		this.status = new MultiStatus(Agent.PI_AGENT, 0, NLS.bind(Messages.Jobs_problems, response.getFile()), null);
	}

	AbstractJob[] getJobs() {
		return jobs.toArray(new AbstractJob[jobs.size()]);
	}

	/** OK, or the problems found (ERROR). */
	IStatus getStatus() {
		return status.isOK() ? Status.OK_STATUS : status;
	}

	InputJobs build() {
		int subMode = response.getWizardSubMode();
		for (Response.PackageEntry entry : response.getPackages()) {
			switch (subMode) {
			case 0:
				addInstallJob(entry);
				break;
			case 1:
			case 2:
			case 5:
				addJobForInstalled(entry, subMode);
				break;
			case 3:
				addUpdateJob(entry);
				break;
			case 4:
				addRollbackJob(entry);
				break;
			default:
				// the response-file wizards choose their packages themselves
				break;
			}
		}
		return this;
	}

	// ---- install ----

	private void addInstallJob(Response.PackageEntry entry) {
		IOfferingOrFix found = entry.isFix() ? findFix(entry) : findOffering(entry);
		if (found == null) {
			return;
		}
		Profile profile = profileForInstall(entry, found);
		if (profile == null) {
			return;
		}
		InstallJob job;
		if (found instanceof IFix) {
			job = new InstallFixJob(profile, (IFix) found);
		} else {
			job = new InstallJob(profile, found);
			if (!setFeatures(job, (IOffering) found, entry.getFeatures())) {
				return;
			}
			if (entry.getFeatures() == null && LicenseUtils.isPEKOffering(found)) {
				// the Features page selects the default features of the others; a licence kit's job is hidden there
				final InstallJob kitJob = job;
				job.setFeatures(((IOffering) found).getFilteredFeatures(new IOffering.FeatureFilter() {
					public boolean canAccept(IFeature feature) {
						return kitJob.isFeatureOrGroupRecommended(feature);
					}
				}));
			}
		}
		job.setSelected(true);
		jobs.add(job);
	}

	/**
	 * The stored package group the entry names, or a new one (not yet created) with the id,
	 * install location and data the file gives; entries naming no group share one new group. The
	 * agent goes to its own group, a licence kit to the licence group.
	 */
	private Profile profileForInstall(Response.PackageEntry entry, IOfferingOrFix found) {
		String id = entry.getProfile();
		if (found instanceof IOffering && agent.isAgentOffering(found)) {
			return agentProfile(id);
		}
		if (LicenseUtils.isPEKOffering(found)) {
			return Profile.getLicenseProfile(agent);
		}
		if (id != null) {
			Profile stored = agent.getProfile(id);
			if (stored != null) {
				return stored;
			}
		}
		Profile profile = newProfiles.get(id);
		if (profile != null) {
			return profile;
		}
		IOffering[] forName = found instanceof IOffering ? new IOffering[] { (IOffering) found } : new IOffering[0];
		Profile made = AgentUtil.makeNewProfileForOfferings(forName, null);
		Response.ProfileEntry given = id == null ? null : response.getProfile(id);
		if (id == null) {
			profile = made;
			profile.setData(Profile.DATA_CACHE_LOCATION, null); // filled in once the shared resources page is left
		} else {
			String location = given != null && given.getInstallLocation() != null ? given.getInstallLocation()
					: new File(new File(made.getInstallLocation()).getParentFile(), id).getAbsolutePath();
			profile = new Profile(id, Profile.KIND_PRODUCT, location);
			profile.setData(Profile.DATA_OS, made.getOS());
			profile.setData(Profile.DATA_ARCH, made.getArch());
			profile.setShadow(true);
		}
		if (given != null) {
			for (Map.Entry<String, String> data : given.getData().entrySet()) {
				profile.setData(data.getKey(), data.getValue());
			}
		}
		newProfiles.put(id, profile);
		return profile;
	}

	/**
	 * The agent's own package group, where the agent offering goes; while it is not created yet, at
	 * the install location the file gives it.
	 */
	private Profile agentProfile(String id) {
		if (agentProfile == null) {
			agentProfile = agent.getNonNullAgentProfile();
			Response.ProfileEntry given = id == null ? null : response.getProfile(id);
			if (agentProfile.isShadow() && given != null && given.getInstallLocation() != null) {
				agentProfile.setInstallLocation(given.getInstallLocation());
			}
		}
		return agentProfile;
	}

	private IOffering findOffering(Response.PackageEntry entry) {
		if (offerings == null) {
			offerings = RepositorySearch.getAllOfferings(agent.getRepositoryGroup(), null);
		}
		IOffering found = (IOffering) pick(offerings, entry);
		if (found == null) {
			error(NLS.bind(Messages.Jobs_offeringNotFound, entry.getId(), versionText(entry)));
		}
		return found;
	}

	private IFix findFix(Response.PackageEntry entry) {
		if (fixes == null) {
			fixes = RepositorySearch.getAllFixes(agent.getRepositoryGroup(), null);
		}
		IFix found = (IFix) pick(fixes, entry);
		if (found == null) {
			error(NLS.bind(Messages.Jobs_fixNotFound, entry.getId(), versionText(entry)));
		}
		return found;
	}

	/** The one with the entry's id and version, or with the highest version when the entry names none. */
	private static IOfferingOrFix pick(List<? extends IOfferingOrFix> candidates, Response.PackageEntry entry) {
		Version version = entry.getVersion() == null ? null : Version.parseVersion(entry.getVersion());
		IOfferingOrFix best = null;
		for (IOfferingOrFix candidate : candidates) {
			if (!entry.getId().equals(candidate.getIdentity().getId())) {
				continue;
			}
			if (version != null) {
				if (version.equals(candidate.getVersion())) {
					return candidate;
				}
			} else if (best == null || candidate.getVersion().compareTo(best.getVersion()) > 0) {
				best = candidate;
			}
		}
		return best;
	}

	/** Selects the features the entry names; none named leaves the job's default selection. */
	private boolean setFeatures(AbstractJob job, IOffering offering, String featureIds) {
		if (featureIds == null) {
			return true;
		}
		final Set<String> ids = new LinkedHashSet<String>();
		for (String id : featureIds.split(",")) { //$NON-NLS-1$
			if (id.trim().length() > 0) {
				ids.add(id.trim());
			}
		}
		List selected = offering.getFilteredFeatures(new IOffering.FeatureFilter() {
			public boolean canAccept(IFeature feature) {
				return feature.getIdentity() != null && ids.contains(feature.getIdentity().getId());
			}
		});
		for (Object feature : selected) {
			ids.remove(((IFeature) feature).getIdentity().getId());
		}
		if (!ids.isEmpty()) {
			error(NLS.bind(Messages.Jobs_featureNotFound, offering.getIdentity().getId(), ids.iterator().next()));
			return false;
		}
		job.setFeatures(selected);
		return true;
	}

	// ---- jobs on what is installed ----

	private void addJobForInstalled(Response.PackageEntry entry, int subMode) {
		Profile profile = installedProfile(entry);
		IOfferingOrFix installed = profile == null ? null : installedIn(profile, entry);
		if (installed == null) {
			return;
		}
		AbstractJob job;
		if (subMode == 1) {
			job = new UninstallJob(profile, installed);
		} else if (subMode == 2) {
			job = new ModifyJob(profile, installed);
			if (installed instanceof IOffering && !setFeatures(job, (IOffering) installed, entry.getFeatures())) {
				return;
			}
		} else {
			job = new InstallJob(profile, installed);
		}
		job.setSelected(true);
		jobs.add(job);
	}

	private void addUpdateJob(Response.PackageEntry entry) {
		Profile profile = installedProfile(entry);
		if (profile == null) {
			return;
		}
		if (entry.isFix()) {
			IFix fix = findFix(entry);
			if (fix != null) {
				InstallFixJob job = new InstallFixJob(profile, fix);
				jobs.add(job);
			}
			return;
		}
		IOffering installed = agent.getInstalledOffering(profile, new SimpleIdentity(entry.getId()));
		IOffering update = findOffering(entry);
		if (installed == null || update == null) {
			if (installed == null) {
				error(NLS.bind(Messages.Jobs_notInstalled, new Object[] { entry.getId(), "", profile.getProfileId() })); //$NON-NLS-1$
			}
			return;
		}
		UpdateOfferingJob job = new UpdateOfferingJob(profile, update);
		job.setUpdatedOffering(installed);
		if (!setFeatures(job, update, entry.getFeatures())) {
			return;
		}
		jobs.add(job);
	}

	private void addRollbackJob(Response.PackageEntry entry) {
		Profile profile = installedProfile(entry);
		if (profile == null) {
			return;
		}
		SimpleIdentity id = new SimpleIdentity(entry.getId());
		IOffering installed = agent.getInstalledOffering(profile, id);
		IOffering target = null;
		for (IOffering kept : agent.getInstalledOfferings(profile, id)) {
			if (installed != null && kept.getVersion().equals(installed.getVersion())) {
				continue;
			}
			if (entry.getVersion() != null ? Version.parseVersion(entry.getVersion()).equals(kept.getVersion())
					: target == null || kept.getVersion().compareTo(target.getVersion()) > 0) {
				target = kept;
			}
		}
		if (target == null) {
			error(NLS.bind(Messages.Jobs_noEarlierVersion, entry.getId(), profile.getProfileId()));
			return;
		}
		RollbackJob job = new RollbackJob(profile, target);
		job.setRollbackFromOffering(installed);
		jobs.add(job);
	}

	/**
	 * The stored package group the entry names; without a name, the only group that has the
	 * package installed.
	 */
	private Profile installedProfile(Response.PackageEntry entry) {
		if (entry.getProfile() != null) {
			Profile profile = agent.getProfile(entry.getProfile());
			if (profile == null) {
				error(NLS.bind(Messages.Jobs_profileNotFound, entry.getProfile()));
			}
			return profile;
		}
		List<Profile> found = new ArrayList<Profile>();
		for (Profile profile : agent.getProfiles()) {
			if (installedIn(profile, entry, false) != null) {
				found.add(profile);
			}
		}
		if (found.size() == 1) {
			return found.get(0);
		}
		error(found.isEmpty() ? NLS.bind(Messages.Jobs_notInstalledAnywhere, entry.getId(), versionText(entry))
				: NLS.bind(Messages.Jobs_installedInSeveral, entry.getId()));
		return null;
	}

	private IOfferingOrFix installedIn(Profile profile, Response.PackageEntry entry) {
		IOfferingOrFix installed = installedIn(profile, entry, true);
		if (installed == null) {
			error(NLS.bind(Messages.Jobs_notInstalled,
					new Object[] { entry.getId(), versionText(entry), profile.getProfileId() }));
		}
		return installed;
	}

	/** The offering or fix of the entry installed in the package group (at its version, if named), or null. */
	private IOfferingOrFix installedIn(Profile profile, Response.PackageEntry entry, boolean checkVersion) {
		List<? extends IOfferingOrFix> installed = entry.isFix() ? Arrays.asList(agent.getInstalledFixes(profile))
				: Arrays.asList(agent.getInstalledOfferings(profile));
		for (IOfferingOrFix candidate : installed) {
			if (entry.getId().equals(candidate.getIdentity().getId()) && (!checkVersion || entry.getVersion() == null
					|| Version.parseVersion(entry.getVersion()).equals(candidate.getVersion()))) {
				return candidate;
			}
		}
		return null;
	}

	private static String versionText(Response.PackageEntry entry) {
		return entry.getVersion() == null ? "" : entry.getVersion(); //$NON-NLS-1$
	}

	private void error(String message) {
		status.add(new Status(IStatus.ERROR, Agent.PI_AGENT, message));
	}
}
