/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.eclipseAdapterData;

/**
 * Names a bundle that the installed unit adds to the agent itself.
 */
public class EclipseAgentBundleData implements IEclipseData {

	private static final String KIND = "agentBundle"; //$NON-NLS-1$

	private final String id;

	/**
	 * @param id the symbolic name of the bundle
	 */
	public EclipseAgentBundleData(String id) {
		this.id = id;
	}

	/** @return the kind of every element of this class */
	public static String getKind() {
		return KIND;
	}

	public String getDataKind() {
		return KIND;
	}

	/** @return the symbolic name of the bundle */
	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return KIND + ':' + id;
	}
}
