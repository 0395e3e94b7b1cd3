/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.model;

/**
 * One resolved problem.
 */
public interface IProblemResolved {

	/** The id shown to users, e.g. a defect number. */
	String getDisplayId();

	/** The description, or null. */
	String getDescription();

	/** Whether the problem is left out of lists. */
	boolean isHidden();
}
