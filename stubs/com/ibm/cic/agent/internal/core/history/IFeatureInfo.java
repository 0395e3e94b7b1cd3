/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * A feature of an offering in the install history.
 */
package com.ibm.cic.agent.internal.core.history;

public interface IFeatureInfo {

	String getFeatureName();

	boolean isVisible();
}
