/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.downloads;

/**
 * Whether connections to servers whose certificates are not trusted are allowed for the rest of
 * this run.
 */
public final class NonsecureConnectionSessionState {

	public static final NonsecureConnectionSessionState INSTANCE = new NonsecureConnectionSessionState();

	private volatile boolean nonsecureMode;

	private NonsecureConnectionSessionState() {
	}

	public boolean isNonsecureMode() {
		return nonsecureMode;
	}

	public void setNonsecureMode(boolean nonsecureMode) {
		this.nonsecureMode = nonsecureMode;
	}
}
