/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.model;

/**
 * A selectable feature of an offering.
 */
public interface IFeature extends IFeatureBase {

	/** The features this feature needs. */
	IFeature[] getRequiredFeatures() throws IllegalFeatureStateException;

	/** The features that need this feature. */
	IFeature[] getDependentFeatures() throws IllegalFeatureStateException;
}
