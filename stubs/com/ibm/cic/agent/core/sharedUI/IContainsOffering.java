/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.common.core.model.IOffering;

/**
 * A tree node that stands for an offering.
 */
public interface IContainsOffering {

	IOffering getOffering();
}
