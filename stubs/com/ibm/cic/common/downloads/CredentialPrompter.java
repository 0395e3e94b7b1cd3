/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.downloads;

/**
 * Holds the prompter through which the download layer asks the user for credentials.
 */
public final class CredentialPrompter {

	public static final CredentialPrompter INSTANCE = new CredentialPrompter();

	private volatile ICredentialPrompter prompter;

	private CredentialPrompter() {
	}

	/** @param prompter the prompter, or null for none */
	public void setPrompter(ICredentialPrompter prompter) {
		this.prompter = prompter;
	}

	/** @return the prompter, or null */
	public ICredentialPrompter getPrompter() {
		return prompter;
	}
}
