/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * A profile is a package group: an id, a kind, an install location, a map of string data (language, platform,
 * cache and Eclipse locations...) and its tree of install contexts.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.repository.IRepository;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

/**
 * What needs the profiles on disk or the engine's location rules is left to the install issue.
 */
public class Profile implements IProfile {

	/** Kind of the agent's own package group. */
	public static final String KIND_SELF = "self"; //$NON-NLS-1$
	/** Kind of the package group that holds licence keys. */
	public static final String KIND_LICENSE = "license"; //$NON-NLS-1$
	/** Kind of a package group that extends an existing Eclipse installation. */
	public static final String KIND_EXISTING_ECLIPSE = "existingEclipse"; //$NON-NLS-1$

	/** Data key: the languages installed, comma separated. */
	public static final String DATA_NL = "cic.selector.nl"; //$NON-NLS-1$
	/** Data key: the operating system the package group is for (Eclipse os names). */
	public static final String DATA_OS = "cic.selector.os"; //$NON-NLS-1$
	/** Data key: the processor architecture the package group is for (Eclipse arch names). */
	public static final String DATA_ARCH = "cic.selector.arch"; //$NON-NLS-1$
	/** Data key: the shared resources (cache) directory. */
	public static final String DATA_CACHE_LOCATION = "cacheLocation"; //$NON-NLS-1$
	/** Data key: the Eclipse installation the package group extends. */
	public static final String DATA_ECLIPSE_LOCATION = "eclipseLocation"; //$NON-NLS-1$

	/**
	 * What a package group has installed, as the engine records it.
	 */
	public interface InstallRegistry {

		/**
		 * @return the repository the installed packages are recorded in
		 */
		IRepository getRepository();

		IOffering[] getInstalledOfferings();
	}

	private final String profileId;
	private final String profileKind;
	private final String installLocation;
	private final Map<String, String> data = new HashMap<String, String>();
	private final InstallContext rootContext;
	private boolean shadow;
	private boolean needsRequalification;
	private int maxInstallLocationLength;

	/**
	 * @param profileId the package group id (its name)
	 * @param profileKind "self", "license", "existingEclipse" or a product kind
	 * @param installLocation the install directory
	 */
	public Profile(String profileId, String profileKind, String installLocation) {
		if (profileId == null) {
			throw new IllegalArgumentException("profileId"); //$NON-NLS-1$
		}
		this.profileId = profileId;
		this.profileKind = profileKind;
		this.installLocation = installLocation;
		this.rootContext = new InstallContext(profileId, null);
	}

	public String getProfileId() {
		return profileId;
	}

	public String getProfileKind() {
		return profileKind;
	}

	public boolean isAgentProfile() {
		return KIND_SELF.equals(profileKind);
	}

	public boolean isLicenseProfile() {
		return KIND_LICENSE.equals(profileKind);
	}

	public boolean isExistingEclipseProfile() {
		return KIND_EXISTING_ECLIPSE.equals(profileKind);
	}

	public String getInstallLocation() {
		return installLocation;
	}

	/**
	 * @return the value stored under the key, or null
	 */
	public String getData(String key) {
		return data.get(key);
	}

	public void setData(String key, String value) {
		data.put(key, value);
	}

	public String getOS() {
		return getData(DATA_OS);
	}

	public String getArch() {
		return getData(DATA_ARCH);
	}

	/**
	 * @return true when the architecture is a 64-bit one (x86_64, ppc64, ppc64le, s390x, ia64, sparcv9, aarch64)
	 */
	public boolean is64bit() {
		String arch = getArch();
		return arch != null && (arch.indexOf("64") >= 0 || arch.equals("s390x") || arch.equals("sparcv9")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * @return true when an architecture is set and it is not a 64-bit one
	 */
	public boolean is32bit() {
		return getArch() != null && !is64bit();
	}

	public String getCacheLocation() {
		return getData(DATA_CACHE_LOCATION);
	}

	public String getEclipseLocation() {
		return getData(DATA_ECLIPSE_LOCATION);
	}

	public boolean hasEclipseLocation() {
		String location = getEclipseLocation();
		return location != null && location.length() > 0;
	}

	/**
	 * @return whether this is a package group the wizard made up and that is not created yet
	 */
	public boolean isShadow() {
		return shadow;
	}

	public void setShadow(boolean shadow) {
		this.shadow = shadow;
	}

	/**
	 * Marks the package group as changed, so that it is checked again before it is used.
	 */
	public void setNeedsRequalification() {
		needsRequalification = true;
	}

	/**
	 * Records the longest install location the selected packages allow.
	 */
	public void setMaxInstallLocationLength(int length) {
		maxInstallLocationLength = length;
	}

	public InstallContext getRootContext() {
		return rootContext;
	}

	/**
	 * @return the install context with this id, or null
	 */
	public InstallContext findInstallContext(String contextId) {
		return contextId == null ? null : rootContext.find(contextId);
	}

	public boolean isInstallLocationChangeable() {
		throw new UnsupportedOperationException("Profile.isInstallLocationChangeable"); //$NON-NLS-1$
	}

	public boolean needsRestart() {
		throw new UnsupportedOperationException("Profile.needsRestart"); //$NON-NLS-1$
	}

	/**
	 * @return whether the offering or fix is installed in this package group
	 */
	public boolean isInstalled(IOfferingOrFix offeringOrFix) {
		throw new UnsupportedOperationException("Profile.isInstalled"); //$NON-NLS-1$
	}

	public InstallRegistry getInstallRegistry() {
		throw new UnsupportedOperationException("Profile.getInstallRegistry"); //$NON-NLS-1$
	}

	public IStatus setInstallLocation(String location) {
		throw new UnsupportedOperationException("Profile.setInstallLocation"); //$NON-NLS-1$
	}

	public IStatus validateInstallLocation(boolean checkExisting) {
		throw new UnsupportedOperationException("Profile.validateInstallLocation"); //$NON-NLS-1$
	}

	public IStatus setEclipseLocation(String location) {
		throw new UnsupportedOperationException("Profile.setEclipseLocation"); //$NON-NLS-1$
	}

	public IStatus validateEclipseLocationCollision() {
		throw new UnsupportedOperationException("Profile.validateEclipseLocationCollision"); //$NON-NLS-1$
	}

	/**
	 * @return for each profile whose location overlaps another's, the status that says so
	 */
	public static Map validateLocationCollision(Profile[] profiles, Set profilesWithExistingLocations) {
		throw new UnsupportedOperationException("Profile.validateLocationCollision"); //$NON-NLS-1$
	}

	public static Profile getLicenseProfile(Agent agent) {
		throw new UnsupportedOperationException("Profile.getLicenseProfile"); //$NON-NLS-1$
	}

	public static void setLicenseProfileInstallLocation(Profile agentProfile) {
		throw new UnsupportedOperationException("Profile.setLicenseProfileInstallLocation"); //$NON-NLS-1$
	}

	/**
	 * Package groups are the same when their ids are.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof Profile && profileId.equals(((Profile) obj).profileId);
	}

	@Override
	public int hashCode() {
		return profileId.hashCode();
	}
}
