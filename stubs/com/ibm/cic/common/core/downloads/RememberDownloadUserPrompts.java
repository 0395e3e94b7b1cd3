/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * From its creation until forget(), the answers the user gives to download prompts on this thread are
 * remembered, so that one operation asks once; a cancelled credential prompt is recorded.
 */
package com.ibm.cic.common.core.downloads;

public class RememberDownloadUserPrompts {

	private static final ThreadLocal<RememberDownloadUserPrompts> CURRENT = new ThreadLocal<RememberDownloadUserPrompts>();

	private final RememberDownloadUserPrompts outer;
	private boolean credentialCanceled;

	public RememberDownloadUserPrompts() {
		outer = CURRENT.get();
		CURRENT.set(this);
	}

	/** The prompts being remembered on this thread, or null. */
	public static RememberDownloadUserPrompts current() {
		return CURRENT.get();
	}

	/** Records that the user cancelled a credential prompt. */
	public void credentialCanceled() {
		credentialCanceled = true;
	}

	public boolean hasCredentialCancelations() {
		return credentialCanceled;
	}

	/** Stops remembering: later prompts ask the user again. */
	public void forget() {
		if (CURRENT.get() == this) {
			CURRENT.set(outer);
		}
	}
}
