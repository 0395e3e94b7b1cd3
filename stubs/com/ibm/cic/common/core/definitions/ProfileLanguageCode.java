/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.definitions;

/**
 * The languages of a package group (profile); the same conversions as
 * {@link ProfileLanguageUtils}.
 */
public class ProfileLanguageCode extends ProfileLanguageUtils {

	private ProfileLanguageCode() {
	}
}
