/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Writes user data (e.g. custom panel values) into a package group that is already stored in the data location.
 */
package com.ibm.cic.agent.core;

import java.io.IOException;
import java.util.Map;

/**
 * The values of a package group the wizard changed after its jobs ran, such as custom panel
 * settings on a Modify that lays no file, reach the stored package group through this class.
 */
public final class StoredProfileData {

	private StoredProfileData() {
	}

	/**
	 * Sets the values (null removes a key) on the profile and, when a package group of that id is
	 * stored, on the stored one, which is then written.
	 *
	 * @return false when there is no stored package group of that id (the values then reach it
	 *         with the next install into it)
	 * @throws IOException when the file of the stored package group cannot be written
	 */
	public static boolean store(Profile profile, Map<String, String> values) throws IOException {
		for (Map.Entry<String, String> entry : values.entrySet()) {
			profile.setData(entry.getKey(), entry.getValue());
		}
		Profile stored = ProfileStore.getProfile(profile.getProfileId());
		if (stored == null) {
			return false;
		}
		for (Map.Entry<String, String> entry : values.entrySet()) {
			stored.setData(entry.getKey(), entry.getValue());
		}
		ProfileStore.save(stored);
		return true;
	}
}
