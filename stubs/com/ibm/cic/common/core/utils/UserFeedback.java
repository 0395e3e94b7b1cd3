/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.utils;

/**
 * Holds the provider that answers the engine's questions to the user.
 */
public final class UserFeedback {

	private static UserFeedbackProvider provider;

	private UserFeedback() {
	}

	/**
	 * Installs a provider.
	 *
	 * @return the provider that was installed before, or null
	 */
	public static synchronized UserFeedbackProvider setProvider(UserFeedbackProvider newProvider) {
		UserFeedbackProvider old = provider;
		provider = newProvider;
		return old;
	}

	/** @return the installed provider, or null */
	public static synchronized UserFeedbackProvider getProvider() {
		return provider;
	}
}
