/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.model;

import java.util.List;

/**
 * A list of problems a fix or offering resolves, with a title.
 */
public interface IProblemsResolved {

	/** The title of the list, or null. */
	String getDescription();

	/** The {@link IProblemResolved}s; never null. */
	List getProblems();

	/** Whether the list is meant to be shown. */
	boolean showList();
}
