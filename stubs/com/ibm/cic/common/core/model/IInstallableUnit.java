/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.model;

import java.util.Properties;

import com.ibm.cic.common.core.model.adapterdata.IAdapterData;

/**
 * A unit inside an offering or fix (e.g. a licence unit or an Eclipse unit), handled by the
 * adapter named by its adapter id.
 */
public interface IInstallableUnit {

	/** The offering or fix that contains this unit. */
	IOfferingOrFix getParent();

	/** Properties of the unit; never null. */
	Properties getProperties();

	/** The id of the adapter that handles the unit, e.g. "eclipse". */
	String getAdapterId();

	/** The adapter-specific data of the unit, or null. */
	IAdapterData getAdapterData();
}
