/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.model;

import java.util.List;

/**
 * An installable package: an offering with its tree of features.
 */
public interface IOffering extends IOfferingOrFix {

	/** Selects features in {@link IOffering#getFilteredFeatures(FeatureFilter)}. */
	public interface FeatureFilter {
		boolean canAccept(IFeature feature);
	}

	/** The root group of the offering's feature tree. */
	IFeatureGroup getFeatureGroup();

	/** The features of the whole tree that the filter accepts, as a new list. */
	List getFilteredFeatures(FeatureFilter filter);

	/**
	 * Compares the versions of two offerings: negative, zero or positive as this offering's version
	 * is lower than, equal to or higher than the other's.
	 */
	int compareVersion(IOffering other);
}
