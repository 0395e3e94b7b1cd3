/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Collects the custom panel templates the offerings of the selected jobs carry.
 */
package com.ibm.cic.agent.core.userdata.parser;

import com.ibm.cic.agent.core.AgentJob;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Reads the offering user data definitions (the custom panels shown once per package)
 * that the offerings of the selected jobs carry, once per wizard; reset forgets them.
 */
public class OfferingUserDataExtParser {

	private static final OfferingUserDataExtParser INSTANCE = new OfferingUserDataExtParser();

	/** The panel templates of each job, in job order. */
	private final Map<AgentJob, List<Element>> panels = new LinkedHashMap<AgentJob, List<Element>>();

	private OfferingUserDataExtParser() {
	}

	public static OfferingUserDataExtParser getInstance() {
		return INSTANCE;
	}

	/** Reads the panel templates of the jobs' offerings, replacing those read before. */
	public synchronized void initializeOfferingUserDataExtensions(AgentJob[] selectedJobs) {
		panels.clear();
		panels.putAll(PanelElements.read(selectedJobs, false));
	}

	/** The &lt;customPanel&gt; elements of the job's offering, in order; empty when it has none. */
	public synchronized List<Element> getPanelElements(AgentJob job) {
		List<Element> result = panels.get(job);
		return result == null ? new ArrayList<Element>() : new ArrayList<Element>(result);
	}

	/** Forgets the definitions read, as at the start of a new wizard. */
	public synchronized void reset() {
		panels.clear();
	}
}
