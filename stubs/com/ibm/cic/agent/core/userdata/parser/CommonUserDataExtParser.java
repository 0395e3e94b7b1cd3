/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.agent.core.userdata.parser;

import com.ibm.cic.agent.core.AgentJob;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the common user data definitions that the offerings of the selected jobs carry,
 * once per wizard; reset forgets them.
 */
public class CommonUserDataExtParser {

	private static final CommonUserDataExtParser INSTANCE = new CommonUserDataExtParser();

	/** The jobs whose definitions have been read. */
	private final List<AgentJob> jobs = new ArrayList<AgentJob>();

	private CommonUserDataExtParser() {
	}

	public static CommonUserDataExtParser getInstance() {
		return INSTANCE;
	}

	public synchronized void initializeCommonUserDataExtensions(AgentJob[] selectedJobs) {
		throw new UnsupportedOperationException("CommonUserDataExtParser.initializeCommonUserDataExtensions"); //$NON-NLS-1$
	}

	/** Forgets the definitions read, as at the start of a new wizard. */
	public synchronized void reset() {
		jobs.clear();
	}
}
