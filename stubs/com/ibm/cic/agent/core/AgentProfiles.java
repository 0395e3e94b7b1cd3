/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The agent's questions about package groups and what is installed in them, answered from ProfileStore
 * and the versions kept for rollback.
 */
package com.ibm.cic.agent.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

import com.ibm.cic.agent.core.Profile.Installed;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;

final class AgentProfiles {

	private AgentProfiles() {
	}

	static Profile[] toArray(List<Profile> profiles) {
		return profiles.toArray(new Profile[profiles.size()]);
	}

	/** @return the stored package groups but the licence one */
	static Profile[] getVisibleProfiles() {
		List<Profile> result = new ArrayList<Profile>();
		for (Profile profile : ProfileStore.getProfiles()) {
			if (!profile.isLicenseProfile()) {
				result.add(profile);
			}
		}
		return toArray(result);
	}

	/** @return the product package groups (and the agent's, when asked for) sorted by id */
	static Profile[] getSortedProductProfiles(boolean includeAgentProfile) {
		List<Profile> result = new ArrayList<Profile>();
		for (Profile profile : ProfileStore.getProfiles()) {
			if (!profile.isLicenseProfile() && (includeAgentProfile || !profile.isAgentProfile())) {
				result.add(profile);
			}
		}
		Collections.sort(result, new Comparator<Profile>() {
			public int compare(Profile p1, Profile p2) {
				return String.CASE_INSENSITIVE_ORDER.compare(p1.getProfileId(), p2.getProfileId());
			}
		});
		return toArray(result);
	}

	/** @return the stored package group of the agent itself, or null */
	static Profile getAgentProfile() {
		for (Profile profile : ProfileStore.getProfiles()) {
			if (profile.isAgentProfile()) {
				return profile;
			}
		}
		return null;
	}

	/** @return the stored package group with the id of the given one, or the given one when it is not stored */
	static Profile stored(Profile profile) {
		if (profile == null) {
			return null;
		}
		Profile stored = ProfileStore.getProfile(profile.getProfileId());
		return stored != null ? stored : profile;
	}

	/**
	 * Checks a new package group: its id is not taken by another stored group, its install location
	 * is valid, and no other group extends the same Eclipse installation. A product group whose
	 * Eclipse location holds an Eclipse installation (eclipse.ini and a plugins folder) becomes one
	 * that extends it.
	 */
	static IStatus qualifyNewProfile(Profile profile) {
		if (profile == null) {
			return AgentInstaller.error(NLS.bind(InstallMessages.Install_noProfile, "?")); //$NON-NLS-1$
		}
		Profile stored = ProfileStore.getProfile(profile.getProfileId());
		if (stored != null && stored != profile) {
			return AgentInstaller.error(NLS.bind(InstallMessages.Profile_idInUse, profile.getProfileId()));
		}
		IStatus status = profile.validateInstallLocation(false);
		if (status.isOK() && profile.hasEclipseLocation()) {
			status = profile.validateEclipseLocationCollision();
		}
		if (!profile.isAgentProfile() && !profile.isLicenseProfile()) {
			File eclipse = new File(String.valueOf(profile.getEclipseLocation()));
			profile.setProfileKind(profile.hasEclipseLocation() && new File(eclipse, "eclipse.ini").isFile() //$NON-NLS-1$
					&& new File(eclipse, "plugins").isDirectory() ? Profile.KIND_EXISTING_ECLIPSE : Profile.KIND_PRODUCT); //$NON-NLS-1$
		}
		if (status.isOK()) {
			profile.clearNeedsRequalification();
		}
		return status;
	}

	/** Qualifies the new package group and stores it. */
	static IStatus initializeNewProfile(Profile profile) {
		IStatus status = qualifyNewProfile(profile);
		if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
			return status;
		}
		try {
			ProfileStore.save(profile);
		} catch (IOException e) {
			return AgentInstaller.error(NLS.bind(InstallMessages.Install_profileNotWritten,
					ProfileStore.getFile(profile.getProfileId()).getAbsolutePath(), e.getMessage()), e);
		}
		Agent.getLogger().info(InstallMessages.Log_profileCreated, profile.getProfileId(), profile.getInstallLocation());
		return status;
	}

	static IOffering[] getInstalledOfferings(Profile profile) {
		Profile p = stored(profile);
		return p == null ? new IOffering[0] : p.getInstalledOfferings();
	}

	/**
	 * @return the installed version of the offering, the versions kept for rollback and the earlier
	 *         versions the history names that the repositories have, oldest first
	 */
	static IOffering[] getInstalledOfferings(Profile profile, IIdentity offeringId) {
		Profile p = stored(profile);
		if (p == null || offeringId == null) {
			return new IOffering[0];
		}
		List<IOffering> result = new ArrayList<IOffering>();
		IOffering installed = getInstalledOffering(p, offeringId);
		if (installed != null) {
			result.add(installed);
		}
		Set<String> versions = new LinkedHashSet<String>();
		if (installed != null) {
			versions.add(String.valueOf(installed.getVersion()));
		}
		for (IOffering saved : AgentInstaller.getSavedOfferings(p, offeringId.getId())) {
			if (versions.add(String.valueOf(saved.getVersion()))) {
				result.add(saved);
			}
		}
		// versions the history names that were not kept: from the repositories, when they have them
		result.addAll(AgentInstaller.getEarlierOfferingsFromRepositories(p, offeringId.getId(), versions));
		Collections.sort(result, new Comparator<IOffering>() {
			public int compare(IOffering o1, IOffering o2) {
				if (o1.getVersion() == null || o2.getVersion() == null) {
					return 0;
				}
				return o1.getVersion().compareTo(o2.getVersion());
			}
		});
		return result.toArray(new IOffering[result.size()]);
	}

	/** @return the installed offering with the id in the package group, or null */
	static IOffering getInstalledOffering(Profile profile, IIdentity offeringId) {
		Profile p = stored(profile);
		if (p == null || offeringId == null) {
			return null;
		}
		Installed record = p.findInstalledOffering(offeringId.getId());
		if (record == null) {
			return null;
		}
		for (IOffering offering : p.getInstalledOfferings()) {
			if (offering.getIdentity() != null && offeringId.getId().equals(offering.getIdentity().getId())) {
				return offering;
			}
		}
		return null;
	}

	/** @return the installed offering with the id in the package group, or in any group when it is null */
	static IOffering findInstalledOffering(Profile profile, IIdentity offeringId) {
		if (profile != null) {
			return getInstalledOffering(profile, offeringId);
		}
		for (Profile p : ProfileStore.getProfiles()) {
			IOffering offering = getInstalledOffering(p, offeringId);
			if (offering != null) {
				return offering;
			}
		}
		return null;
	}

	static IFix[] getInstalledFixes(Profile profile, IOffering offering) {
		Profile p = stored(profile);
		if (p == null) {
			return new IFix[0];
		}
		String offeringId = offering == null || offering.getIdentity() == null ? null : offering.getIdentity().getId();
		if (offering != null && offeringId == null) {
			return new IFix[0];
		}
		return p.getInstalledFixes(offeringId);
	}

	/**
	 * @return the features of the offering (from its own feature tree) that are installed; a new set
	 *         the caller may change
	 */
	static Set getInstalledFeatures(Profile profile, IOffering offering) {
		Set<IFeature> result = new LinkedHashSet<IFeature>();
		Set<String> ids = AgentInstaller.installedFeatureIds(stored(profile), offering);
		if (offering == null || ids.isEmpty()) {
			return result;
		}
		collectFeatures(offering.getFeatureGroup(), ids, result);
		return result;
	}

	private static void collectFeatures(Object node, Set<String> ids, Set<IFeature> result) {
		if (node instanceof IFeature) {
			IFeature feature = (IFeature) node;
			if (feature.getIdentity() != null && ids.contains(feature.getIdentity().getId())) {
				result.add(feature);
			}
		} else if (node instanceof IFeatureGroup) {
			List children = ((IFeatureGroup) node).getChildren();
			if (children != null) {
				for (Object child : children) {
					collectFeatures(child, ids, result);
				}
			}
		}
	}

	/** @return the agent's own offering as installed (in its package group, else in any), or null */
	static IOffering getAgentOffering() {
		IIdentity id = new com.ibm.cic.common.core.model.SimpleIdentity(Agent.PI_AGENT);
		Profile agentProfile = getAgentProfile();
		IOffering offering = agentProfile == null ? null : getInstalledOffering(agentProfile, id);
		return offering != null ? offering : findInstalledOffering(null, id);
	}

	static String getInstalledOfferingRepInfo(Profile profile, IOfferingOrFix offeringOrFix) {
		return AgentInstaller.getRepositoryInfo(stored(profile), offeringOrFix);
	}

	/** Whether the version was kept, or the history names it and its repository has it. */
	static boolean isRollbackAllowed(Profile profile, IOffering offering) {
		Profile p = stored(profile);
		return p != null && (AgentInstaller.isSaved(p, offering) || AgentInstaller.isInRepositoryAndHistory(p, offering));
	}
}
