/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.downloads;

/**
 * Holds the prompter that asks the user about servers whose certificates are not trusted.
 */
public final class NonsecureConnectionPrompter {

	public static final NonsecureConnectionPrompter INSTANCE = new NonsecureConnectionPrompter();

	private volatile INonsecureConnectionPrompter prompter;

	private NonsecureConnectionPrompter() {
	}

	/** @param prompter the prompter, or null for none (then nobody is asked) */
	public void setPrompter(INonsecureConnectionPrompter prompter) {
		this.prompter = prompter;
	}

	/** @return the prompter, or null */
	public INonsecureConnectionPrompter getPrompter() {
		return prompter;
	}
}
