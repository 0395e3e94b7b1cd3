/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.downloads;

/**
 * What a server asks credentials for: the location it serves and the realm (the protected area)
 * it names.
 */
public class CredentialRequested {

	private final String location;

	private final String realm;

	/**
	 * @param location the address the credentials are for, such as a repository URL or a proxy's
	 *            "host:port"
	 * @param realm the realm the server names, or null
	 */
	public CredentialRequested(String location, String realm) {
		this.location = location;
		this.realm = realm;
	}

	public String getLocation() {
		return location;
	}

	/** @return the realm, or null */
	public String getRealm() {
		return realm;
	}

	@Override
	public String toString() {
		return realm == null ? String.valueOf(location) : location + " (" + realm + ')'; //$NON-NLS-1$
	}
}
