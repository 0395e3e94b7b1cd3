/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.model;

/**
 * A node of an offering's feature tree: a feature or a group of features.
 */
public interface IFeatureBase {

	IIdentity getIdentity();

	String getName();

	Information getInformation();

	/** The group that contains this node, or null for the root group. */
	IFeatureGroup getParent();

	/** Whether the node is shown to users. */
	boolean isVisible();

	/** Whether the node is always installed with its offering. */
	boolean isRequired();
}
