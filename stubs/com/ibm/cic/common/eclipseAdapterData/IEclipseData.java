/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.eclipseAdapterData;

/**
 * One element of the data of an installable unit laid down by the Eclipse adapter.
 */
public interface IEclipseData {

	/** @return the kind of element, which tells its class */
	String getDataKind();
}
