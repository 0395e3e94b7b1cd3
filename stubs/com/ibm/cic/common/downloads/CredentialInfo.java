/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.downloads;

/**
 * A user name and password, and whether the user wants the password kept.
 */
public class CredentialInfo {

	private final String userName;

	private final String password;

	private final boolean savePassword;

	public CredentialInfo(String userName, String password, boolean savePassword) {
		this.userName = userName;
		this.password = password;
		this.savePassword = savePassword;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	/** @return whether the password is to be kept for later connections */
	public boolean isSavePassword() {
		return savePassword;
	}

	/** Shows the user name only. */
	@Override
	public String toString() {
		return String.valueOf(userName);
	}
}
