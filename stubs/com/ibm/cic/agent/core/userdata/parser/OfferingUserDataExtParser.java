/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.agent.core.userdata.parser;

import com.ibm.cic.agent.core.AgentJob;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the offering user data definitions that the offerings of the selected jobs carry,
 * once per wizard; reset forgets them.
 */
public class OfferingUserDataExtParser {

	private static final OfferingUserDataExtParser INSTANCE = new OfferingUserDataExtParser();

	/** The jobs whose definitions have been read. */
	private final List<AgentJob> jobs = new ArrayList<AgentJob>();

	private OfferingUserDataExtParser() {
	}

	public static OfferingUserDataExtParser getInstance() {
		return INSTANCE;
	}

	public synchronized void initializeOfferingUserDataExtensions(AgentJob[] selectedJobs) {
		throw new UnsupportedOperationException("OfferingUserDataExtParser.initializeOfferingUserDataExtensions"); //$NON-NLS-1$
	}

	/** Forgets the definitions read, as at the start of a new wizard. */
	public synchronized void reset() {
		jobs.clear();
	}
}
