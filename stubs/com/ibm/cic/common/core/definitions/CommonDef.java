/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.definitions;

/**
 * Common constants; classes may implement the interface to use them unqualified.
 */
public interface CommonDef {

	/** The line separator of this platform. */
	String EOL = System.lineSeparator();

	String[] EmptyStringArray = new String[0];

	/** Locations with a fixed meaning. */
	public interface Urls {

		/**
		 * The location string that stands for the repository of the entitlement (Passport
		 * Advantage) service. The stand-in has no such service, so it is a marker that no real
		 * location equals.
		 */
		String EntitledRepositoryUrl = "entitled-repository:"; //$NON-NLS-1$
	}
}
