/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.model;

import java.util.List;

/**
 * A group of features and nested groups.
 */
public interface IFeatureGroup extends IFeatureBase {

	/** The features and groups directly in this group, in order, as a new list. */
	List getChildren();

	/** The {@link IFeature}s directly in this group, as a new list. */
	List getFeatures();

	/** The {@link IFeatureGroup}s directly in this group, as a new list. */
	List getGroups();

	/** Whether at most one child of the group may be selected. */
	boolean hasMutuallyExclusiveChildren();
}
