/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.volrepo;

/**
 * Holds the prompter the engine uses when it needs another disk; the UI sets it at start-up.
 */
public class DiskPrompter {

	public static final DiskPrompter INSTANCE = new DiskPrompter();

	private IDiskChangePrompter prompter;

	private DiskPrompter() {
	}

	public synchronized void setPrompter(IDiskChangePrompter prompter) {
		this.prompter = prompter;
	}

	public synchronized IDiskChangePrompter getPrompter() {
		return prompter;
	}
}
