/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * A profile is a package group: an id, a kind, an install location, a map of string data (language, platform,
 * cache and Eclipse locations...), its tree of install contexts, and what is installed in it. It is kept in
 * <data location>/profiles/<id>.xml (see ProfileStore):
 * <profile id="" kind="" installLocation=""><data key="" value=""/>...
 * <installed type="offering|fix" id="" version="" offering="fix's offering id" base="source folder"
 * repositoryInfo="serialized repository info" languages="en,fr"><feature id=""/>...<file path="relative path"/>...
 * <descriptor>copy of the offering or fix element of the repository</descriptor></installed>...</profile>
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.ModelReader;
import com.ibm.cic.common.core.repository.IRepository;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Profile implements IProfile {

	/** Kind of the agent's own package group. */
	public static final String KIND_SELF = "self"; //$NON-NLS-1$
	/** Kind of the package group that holds licence keys. */
	public static final String KIND_LICENSE = "license"; //$NON-NLS-1$
	/** Kind of a package group that extends an existing Eclipse installation. */
	public static final String KIND_EXISTING_ECLIPSE = "existingEclipse"; //$NON-NLS-1$
	/** Kind of a package group of product packages. */
	public static final String KIND_PRODUCT = "product"; //$NON-NLS-1$

	/** Id of a new package group of the agent itself. */
	public static final String AGENT_PROFILE_ID = "Agent"; //$NON-NLS-1$
	/** Id of the package group that holds licence keys. */
	public static final String LICENSE_PROFILE_ID = "Licenses"; //$NON-NLS-1$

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

	/** The licence package group of this run while it is not created yet. */
	private static Profile shadowLicenseProfile;

	/** The data location the shadow licence package group was made for. */
	private static String shadowLicenseDataLocation;

	/**
	 * What a package group has installed, as the engine records it.
	 */
	public interface InstallRegistry {

		/**
		 * @return the repository the installed packages are recorded in; the stand-in records them in
		 *         the profile file, which is no repository, so this is null
		 */
		IRepository getRepository();

		IOffering[] getInstalledOfferings();
	}

	/**
	 * One offering or fix installed in the package group: what the install laid down and the copy
	 * of its descriptor it is read back from.
	 */
	static final class Installed {
		/** "offering" or "fix". */
		final String type;
		final String id;
		final String version;
		/** For a fix: the id of the offering it applies to. */
		String offeringId;
		/** Copy of the descriptor element (the root of a document of its own). */
		final Element descriptor;
		/** The folder the descriptor's file sources are relative to, or null. */
		final String base;
		/** Serialized info of the repository it came from, or null. */
		String repositoryInfo;
		/** The installed feature ids. */
		final Set<String> features = new LinkedHashSet<String>();
		/** The files laid down, relative to the install location, with '/' separators. */
		final Set<String> files = new LinkedHashSet<String>();
		/** The languages installed with it, comma separated, or null. */
		String languages;
		/** The offering or fix read from the descriptor (or handed to the install). */
		private IOfferingOrFix model;

		Installed(String type, String id, String version, Element descriptor, String base) {
			this.type = type;
			this.id = id;
			this.version = version;
			this.descriptor = descriptor;
			this.base = base;
		}

		boolean isFix() {
			return "fix".equals(type); //$NON-NLS-1$
		}

		void setModel(IOfferingOrFix model) {
			this.model = model;
		}

		/** @return the offering or fix, read from the descriptor copy the first time */
		synchronized IOfferingOrFix getModel() {
			if (model == null) {
				model = ModelReader.read(descriptor, base == null ? null : new File(base));
			}
			return model;
		}

		boolean matches(IOfferingOrFix offeringOrFix) {
			return offeringOrFix != null && offeringOrFix.getIdentity() != null
					&& id.equals(offeringOrFix.getIdentity().getId()) && offeringOrFix.getVersion() != null
					&& version.equals(offeringOrFix.getVersion().toString())
					&& isFix() == (offeringOrFix instanceof IFix);
		}

		/** Writes the record as an &lt;installed&gt; element of the document. */
		Element toXml(Document doc) {
			Element e = doc.createElement("installed"); //$NON-NLS-1$
			e.setAttribute("type", type); //$NON-NLS-1$
			e.setAttribute("id", id); //$NON-NLS-1$
			e.setAttribute("version", version); //$NON-NLS-1$
			if (offeringId != null) {
				e.setAttribute("offering", offeringId); //$NON-NLS-1$
			}
			if (base != null) {
				e.setAttribute("base", base); //$NON-NLS-1$
			}
			if (repositoryInfo != null) {
				e.setAttribute("repositoryInfo", repositoryInfo); //$NON-NLS-1$
			}
			if (languages != null) {
				e.setAttribute("languages", languages); //$NON-NLS-1$
			}
			for (String feature : features) {
				Element f = doc.createElement("feature"); //$NON-NLS-1$
				f.setAttribute("id", feature); //$NON-NLS-1$
				e.appendChild(f);
			}
			for (String file : files) {
				Element f = doc.createElement("file"); //$NON-NLS-1$
				f.setAttribute("path", file); //$NON-NLS-1$
				e.appendChild(f);
			}
			Element d = doc.createElement("descriptor"); //$NON-NLS-1$
			d.appendChild(doc.importNode(descriptor, true));
			e.appendChild(d);
			return e;
		}

		/** @return the record of an &lt;installed&gt; element, or null when it has no descriptor */
		static Installed fromXml(Element e) {
			Element d = XmlFiles.child(e, "descriptor"); //$NON-NLS-1$
			Element descriptor = d == null ? null : XmlFiles.child(d, null);
			if (descriptor == null) {
				return null;
			}
			String base = e.getAttribute("base"); //$NON-NLS-1$
			Installed installed = new Installed(e.getAttribute("type"), e.getAttribute("id"), //$NON-NLS-1$ //$NON-NLS-2$
					e.getAttribute("version"), XmlFiles.copy(descriptor), base.length() == 0 ? null : base); //$NON-NLS-1$
			installed.offeringId = e.hasAttribute("offering") ? e.getAttribute("offering") : null; //$NON-NLS-1$ //$NON-NLS-2$
			installed.repositoryInfo = e.hasAttribute("repositoryInfo") ? e.getAttribute("repositoryInfo") : null; //$NON-NLS-1$ //$NON-NLS-2$
			installed.languages = e.hasAttribute("languages") ? e.getAttribute("languages") : null; //$NON-NLS-1$ //$NON-NLS-2$
			for (Element f : XmlFiles.children(e, "feature")) { //$NON-NLS-1$
				installed.features.add(f.getAttribute("id")); //$NON-NLS-1$
			}
			for (Element f : XmlFiles.children(e, "file")) { //$NON-NLS-1$
				installed.files.add(f.getAttribute("path")); //$NON-NLS-1$
			}
			return installed;
		}
	}

	private final String profileId;
	private String profileKind;
	private String installLocation;
	private final Map<String, String> data = new HashMap<String, String>();
	private final InstallContext rootContext;
	private final List<Installed> installed = new ArrayList<Installed>();
	private boolean shadow;
	private boolean needsRequalification;
	private boolean restartNeeded;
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

	void setProfileKind(String profileKind) {
		this.profileKind = profileKind;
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
		if (value == null) {
			data.remove(key);
		} else {
			data.put(key, value);
		}
	}

	/** @return a copy of the data, sorted by key */
	Map<String, String> getAllData() {
		return new TreeMap<String, String>(data);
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

	boolean needsRequalification() {
		return needsRequalification;
	}

	void clearNeedsRequalification() {
		needsRequalification = false;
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

	/**
	 * The install location can change while nothing is installed in the package group.
	 */
	public boolean isInstallLocationChangeable() {
		synchronized (installed) {
			return installed.isEmpty();
		}
	}

	/**
	 * @return whether an install asked for the package group to be restarted and the restart has not
	 *         been done
	 */
	public boolean needsRestart() {
		return restartNeeded;
	}

	void setRestartNeeded(boolean restartNeeded) {
		this.restartNeeded = restartNeeded;
	}

	/**
	 * @return whether the offering or fix (same id, version and kind) is installed in this package group
	 */
	public boolean isInstalled(IOfferingOrFix offeringOrFix) {
		return findInstalled(offeringOrFix) != null;
	}

	public InstallRegistry getInstallRegistry() {
		return new InstallRegistry() {
			public IRepository getRepository() {
				return null;
			}

			public IOffering[] getInstalledOfferings() {
				return Profile.this.getInstalledOfferings();
			}
		};
	}

	// ---- what is installed ----

	/** @return a copy of the records, in install order */
	List<Installed> getInstalled() {
		synchronized (installed) {
			return new ArrayList<Installed>(installed);
		}
	}

	void addInstalled(Installed record) {
		synchronized (installed) {
			installed.add(record);
		}
	}

	void removeInstalled(Installed record) {
		synchronized (installed) {
			installed.remove(record);
		}
	}

	/** @return the record of the installed offering with this id, or null */
	Installed findInstalledOffering(String offeringId) {
		for (Installed record : getInstalled()) {
			if (!record.isFix() && record.id.equals(offeringId)) {
				return record;
			}
		}
		return null;
	}

	/** @return the record of this offering or fix, or null */
	Installed findInstalled(IOfferingOrFix offeringOrFix) {
		for (Installed record : getInstalled()) {
			if (record.matches(offeringOrFix)) {
				return record;
			}
		}
		return null;
	}

	/** @return the installed offerings, read back from their descriptors; unreadable ones are left out */
	IOffering[] getInstalledOfferings() {
		List<IOffering> result = new ArrayList<IOffering>();
		for (Installed record : getInstalled()) {
			if (!record.isFix()) {
				IOfferingOrFix model = readModel(record);
				if (model instanceof IOffering) {
					result.add((IOffering) model);
				}
			}
		}
		return result.toArray(new IOffering[result.size()]);
	}

	/** @return the installed fixes (of the offering with the id, or all when it is null) */
	IFix[] getInstalledFixes(String offeringId) {
		List<IFix> result = new ArrayList<IFix>();
		for (Installed record : getInstalled()) {
			if (record.isFix() && (offeringId == null || offeringId.equals(record.offeringId))) {
				IOfferingOrFix model = readModel(record);
				if (model instanceof IFix) {
					result.add((IFix) model);
				}
			}
		}
		return result.toArray(new IFix[result.size()]);
	}

	private IOfferingOrFix readModel(Installed record) {
		try {
			return record.getModel();
		} catch (RuntimeException e) {
			Agent.getLogger().warning(NLS.bind(InstallMessages.Profile_descriptorUnreadable,
					new Object[] { record.id, record.version, profileId, e.toString() }));
			return null;
		}
	}

	// ---- locations ----

	/**
	 * Sets the install location of a package group that has nothing installed yet.
	 *
	 * @return the check of the new location ({@link #validateInstallLocation(boolean)}); ERROR, and
	 *         the location kept, when something is installed already
	 */
	public IStatus setInstallLocation(String location) {
		if (!isInstallLocationChangeable()) {
			return error(NLS.bind(InstallMessages.Profile_locationNotChangeable, profileId, installLocation));
		}
		installLocation = location;
		return validateInstallLocation(false);
	}

	/**
	 * Checks the install location: it is set, absolute, not a file, writable or creatable, and is
	 * neither inside nor around the install location of another package group.
	 *
	 * @param checkExisting also refuse a folder that exists and is not empty
	 */
	public IStatus validateInstallLocation(boolean checkExisting) {
		if (installLocation == null || installLocation.trim().length() == 0) {
			return error(NLS.bind(InstallMessages.Profile_noInstallLocation, profileId));
		}
		File dir = new File(installLocation);
		if (!dir.isAbsolute()) {
			return error(NLS.bind(InstallMessages.Profile_locationNotAbsolute, installLocation));
		}
		if (dir.isFile()) {
			return error(NLS.bind(InstallMessages.Profile_locationIsFile, installLocation));
		}
		IStatus writable = AgentUtil.validateInstallDirectoryPermissions(installLocation);
		if (!writable.isOK()) {
			return writable;
		}
		for (Profile other : ProfileStore.getProfiles()) {
			if (!other.equals(this) && other.getInstallLocation() != null
					&& overlaps(installLocation, other.getInstallLocation())) {
				return error(NLS.bind(InstallMessages.Profile_locationInUse, installLocation, other.getProfileId()));
			}
		}
		if (checkExisting && isNonEmptyFolder(dir) && isInstallLocationChangeable()) {
			return error(NLS.bind(InstallMessages.Profile_locationNotEmpty, installLocation));
		}
		return Status.OK_STATUS;
	}

	/**
	 * Sets the Eclipse installation the package group extends.
	 *
	 * @return ERROR when the location is not an existing folder; it is set all the same
	 */
	public IStatus setEclipseLocation(String location) {
		setData(DATA_ECLIPSE_LOCATION, location);
		if (location == null || !new File(location).isDirectory()) {
			return error(NLS.bind(InstallMessages.Profile_eclipseLocationMissing, String.valueOf(location)));
		}
		return Status.OK_STATUS;
	}

	/**
	 * @return ERROR when another package group extends the same Eclipse installation
	 */
	public IStatus validateEclipseLocationCollision() {
		String location = getEclipseLocation();
		if (location == null || location.length() == 0) {
			return Status.OK_STATUS;
		}
		for (Profile other : ProfileStore.getProfiles()) {
			if (!other.equals(this) && other.hasEclipseLocation()
					&& new File(other.getEclipseLocation()).getAbsoluteFile().equals(new File(location).getAbsoluteFile())) {
				return error(NLS.bind(InstallMessages.Profile_eclipseLocationInUse, location, other.getProfileId()));
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * @param profiles the new package groups to check
	 * @param profilesWithExistingLocations those whose packages may go into an existing, non-empty folder
	 * @return for each profile whose location is the same as, inside or around the location of
	 *         another (new or existing) package group, an ERROR saying so; for a profile not in the
	 *         set whose location is a non-empty folder, a WARNING; nothing for the others
	 */
	public static Map validateLocationCollision(Profile[] profiles, Set profilesWithExistingLocations) {
		Map<Profile, IStatus> result = new LinkedHashMap<Profile, IStatus>();
		List<Profile> others = new ArrayList<Profile>(ProfileStore.getProfiles());
		for (Profile profile : profiles) {
			if (!others.contains(profile)) {
				others.add(profile);
			}
		}
		for (Profile profile : profiles) {
			String location = profile.getInstallLocation();
			if (location == null || location.length() == 0) {
				continue;
			}
			for (Profile other : others) {
				if (other != profile && !other.equals(profile) && other.getInstallLocation() != null
						&& overlaps(location, other.getInstallLocation())) {
					result.put(profile, error(NLS.bind(InstallMessages.Profile_locationInUse, location, other.getProfileId())));
					break;
				}
			}
			if (!result.containsKey(profile) && (profilesWithExistingLocations == null
					|| !profilesWithExistingLocations.contains(profile)) && isNonEmptyFolder(new File(location))) {
				result.put(profile, new Status(IStatus.WARNING, Agent.PI_AGENT,
						NLS.bind(InstallMessages.Profile_locationNotEmpty, location)));
			}
		}
		return result;
	}

	/** @return whether one of the two folders is the other or lies inside it */
	static boolean overlaps(String location1, String location2) {
		String a = normalize(location1);
		String b = normalize(location2);
		return a.equals(b) || a.startsWith(b + File.separator) || b.startsWith(a + File.separator);
	}

	private static String normalize(String location) {
		String path = new File(location).getAbsoluteFile().toPath().normalize().toString();
		while (path.length() > 1 && path.endsWith(File.separator)) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	private static boolean isNonEmptyFolder(File dir) {
		String[] names = dir.list();
		return names != null && names.length > 0;
	}

	// ---- the licence package group ----

	/**
	 * @return the licence package group: the stored one, or else one made for this run (a shadow
	 *         until a licence is installed into it)
	 */
	public static Profile getLicenseProfile(Agent agent) {
		for (Profile profile : ProfileStore.getProfiles()) {
			if (profile.isLicenseProfile()) {
				return profile;
			}
		}
		synchronized (Profile.class) {
			String dataLocation = ProfileStore.getDataLocation().getAbsolutePath();
			if (shadowLicenseProfile == null || !dataLocation.equals(shadowLicenseDataLocation)) {
				shadowLicenseDataLocation = dataLocation;
				Profile agentProfile = agent.getAgentProfile();
				String location = agentProfile != null && agentProfile.getInstallLocation() != null
						? new File(agentProfile.getInstallLocation(), "licenses").getAbsolutePath() //$NON-NLS-1$
						: new File(ProfileStore.getDataLocation(), "licenses").getAbsolutePath(); //$NON-NLS-1$
				shadowLicenseProfile = new Profile(LICENSE_PROFILE_ID, KIND_LICENSE, location);
				shadowLicenseProfile.setShadow(true);
			}
			return shadowLicenseProfile;
		}
	}

	/**
	 * Puts the licence package group, while nothing is installed in it, in the folder "licenses" of
	 * the agent's install location.
	 */
	public static void setLicenseProfileInstallLocation(Profile agentProfile) {
		if (agentProfile == null || agentProfile.getInstallLocation() == null) {
			return;
		}
		Profile license = getLicenseProfile(Agent.getInstance());
		if (license.isInstallLocationChangeable()) {
			license.installLocation = new File(agentProfile.getInstallLocation(), "licenses").getAbsolutePath(); //$NON-NLS-1$
		}
	}

	// ---- the profile file ----

	/** Writes the package group to its file. */
	void write(File file) throws IOException {
		Document doc = XmlFiles.newDocument();
		Element root = doc.createElement("profile"); //$NON-NLS-1$
		root.setAttribute("id", profileId); //$NON-NLS-1$
		root.setAttribute("kind", profileKind == null ? "" : profileKind); //$NON-NLS-1$ //$NON-NLS-2$
		root.setAttribute("installLocation", installLocation == null ? "" : installLocation); //$NON-NLS-1$ //$NON-NLS-2$
		doc.appendChild(root);
		for (Map.Entry<String, String> entry : getAllData().entrySet()) {
			Element e = doc.createElement("data"); //$NON-NLS-1$
			e.setAttribute("key", entry.getKey()); //$NON-NLS-1$
			e.setAttribute("value", entry.getValue()); //$NON-NLS-1$
			root.appendChild(e);
		}
		for (Installed record : getInstalled()) {
			root.appendChild(record.toXml(doc));
		}
		XmlFiles.write(doc, file);
	}

	/** @return the package group of the file */
	static Profile read(File file) throws IOException {
		Element root = XmlFiles.parse(file).getDocumentElement();
		String id = root.getAttribute("id"); //$NON-NLS-1$
		if (!"profile".equals(root.getTagName()) || id.length() == 0) { //$NON-NLS-1$
			throw new IOException(file.getAbsolutePath());
		}
		String location = root.getAttribute("installLocation"); //$NON-NLS-1$
		Profile profile = new Profile(id, root.getAttribute("kind"), location.length() == 0 ? null : location); //$NON-NLS-1$
		for (Element e : XmlFiles.children(root, "data")) { //$NON-NLS-1$
			profile.setData(e.getAttribute("key"), e.getAttribute("value")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (Element e : XmlFiles.children(root, "installed")) { //$NON-NLS-1$
			Installed record = Installed.fromXml(e);
			if (record != null) {
				profile.installed.add(record);
			}
		}
		return profile;
	}

	private static IStatus error(String message) {
		return new Status(IStatus.ERROR, Agent.PI_AGENT, message);
	}

	@Override
	public String toString() {
		return profileId;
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
