/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.common.core.model.IFix;

/**
 * A tree node that stands for a fix.
 */
public interface IContainsFix {

	IFix getFix();
}
