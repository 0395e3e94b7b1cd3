/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The package groups kept in <data location>/profiles, one file per group (see Profile for the format).
 * They are read once per data location and the same Profile objects are handed out afterwards.
 */
package com.ibm.cic.agent.core;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

import com.ibm.cic.common.core.preferences.CicCommonSettings;

final class ProfileStore {

	static final String PROFILES_FOLDER = "profiles"; //$NON-NLS-1$

	/** The data location the profiles were read from. */
	private static String loadedFrom;

	private static final Map<String, Profile> profiles = new LinkedHashMap<String, Profile>();

	private ProfileStore() {
	}

	static File getDataLocation() {
		return new File(CicCommonSettings.getApplicationDataLocation());
	}

	static File getFolder() {
		return new File(getDataLocation(), PROFILES_FOLDER);
	}

	/** @return the file of the package group: its id, URL-encoded, with ".xml" */
	static File getFile(String profileId) {
		return new File(getFolder(), encode(profileId) + ".xml"); //$NON-NLS-1$
	}

	static String encode(String name) {
		try {
			return URLEncoder.encode(name, "UTF-8").replace("*", "%2A"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** @return the stored package groups, in the order of their ids */
	static synchronized List<Profile> getProfiles() {
		load();
		return new ArrayList<Profile>(profiles.values());
	}

	/** @return the stored package group with the id, or null */
	static synchronized Profile getProfile(String profileId) {
		load();
		return profileId == null ? null : profiles.get(profileId);
	}

	/** Writes the package group and adds it to the stored ones; it stops being a shadow. */
	static synchronized void save(Profile profile) throws IOException {
		load();
		profile.write(getFile(profile.getProfileId()));
		profile.setShadow(false);
		profiles.put(profile.getProfileId(), profile);
	}

	/** Deletes the file of the package group and forgets it. */
	static synchronized void delete(Profile profile) {
		load();
		File file = getFile(profile.getProfileId());
		if (file.exists() && !file.delete()) {
			Agent.getLogger().warning(NLS.bind(InstallMessages.Install_fileNotDeleted, file.getAbsolutePath()));
		}
		profiles.remove(profile.getProfileId());
	}

	/** Forgets the profiles read, so that the next use reads the folder again. */
	static synchronized void reset() {
		loadedFrom = null;
		profiles.clear();
	}

	private static void load() {
		String location = getDataLocation().getAbsolutePath();
		if (location.equals(loadedFrom)) {
			return;
		}
		loadedFrom = location;
		profiles.clear();
		File[] files = getFolder().listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (!file.isFile() || !file.getName().endsWith(".xml")) { //$NON-NLS-1$
				continue;
			}
			try {
				Profile profile = Profile.read(file);
				profiles.put(profile.getProfileId(), profile);
			} catch (IOException e) {
				Agent.getLogger().warning(NLS.bind(InstallMessages.Profile_fileUnreadable, file.getAbsolutePath(), e.getMessage()));
			}
		}
	}
}
