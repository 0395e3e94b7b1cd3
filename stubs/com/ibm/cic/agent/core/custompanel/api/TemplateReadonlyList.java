/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Value holder for a read-only list of a template-defined custom panel.
 */
package com.ibm.cic.agent.core.custompanel.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list that only shows its labels; nothing in it can be chosen.
 */
public class TemplateReadonlyList extends TemplateWidget {

	private final List<String> labels = new ArrayList<String>();

	public TemplateReadonlyList() {
	}

	public String[] getLabels() {
		return labels.toArray(new String[labels.size()]);
	}

	public TemplateReadonlyList labels(String... newLabels) {
		labels.clear();
		labels.addAll(Arrays.asList(newLabels));
		return this;
	}
}
