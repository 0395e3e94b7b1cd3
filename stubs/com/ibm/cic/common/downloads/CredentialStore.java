/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.downloads;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The credentials the user chose to keep, by the location they are for. They are kept for the
 * run of the agent.
 */
public final class CredentialStore {

	public static final CredentialStore INSTANCE = new CredentialStore();

	private final Map<String, CredentialInfo> credentials = new ConcurrentHashMap<String, CredentialInfo>();

	private CredentialStore() {
	}

	/** Keeps the credentials for the location. */
	public void saveCredential(String location, CredentialInfo credential) {
		credentials.put(location, credential);
	}

	/** @return the credentials kept for the location, or null */
	public CredentialInfo getCredential(String location) {
		return credentials.get(location);
	}

	/** Forgets all credentials. */
	public void removeAllCredentials() {
		credentials.clear();
	}

	/** @return whether any credentials are kept */
	public boolean isAnyCredentialSaved() {
		return !credentials.isEmpty();
	}
}
