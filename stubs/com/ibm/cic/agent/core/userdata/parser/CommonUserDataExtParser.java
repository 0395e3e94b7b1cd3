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
 * Reads the common user data definitions (the custom panels shown once per package group)
 * that the offerings of the selected jobs carry, once per wizard; reset forgets them.
 */
public class CommonUserDataExtParser {

	private static final CommonUserDataExtParser INSTANCE = new CommonUserDataExtParser();

	/** The panel templates of each job, in job order. */
	private final Map<AgentJob, List<Element>> panels = new LinkedHashMap<AgentJob, List<Element>>();

	private CommonUserDataExtParser() {
	}

	public static CommonUserDataExtParser getInstance() {
		return INSTANCE;
	}

	/** Reads the panel templates of the jobs' offerings, replacing those read before. */
	public synchronized void initializeCommonUserDataExtensions(AgentJob[] selectedJobs) {
		panels.clear();
		panels.putAll(PanelElements.read(selectedJobs, true));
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
