/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Value holder for a list of choices of a template-defined custom panel.
 */
package com.ibm.cic.agent.core.custompanel.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of labels of which some are selected, by index.
 */
public abstract class TemplateSelectableList extends TemplateWritableWidget {

	private final List<String> labels = new ArrayList<String>();
	private int[] selectedIndexes = new int[0];

	public String[] getLabels() {
		return labels.toArray(new String[labels.size()]);
	}

	/** Replaces the labels and clears the selection. */
	public TemplateSelectableList labels(String... newLabels) {
		labels.clear();
		labels.addAll(Arrays.asList(newLabels));
		selectedIndexes = new int[0];
		return this;
	}

	/** The selected indexes in ascending order. */
	public int[] getSelectedIndexes() {
		return selectedIndexes.clone();
	}

	/** Selects the given indexes; those outside the labels and repeats are dropped. */
	public void setSelectedIndexes(int[] indexes) {
		int[] sorted = indexes == null ? new int[0] : indexes.clone();
		Arrays.sort(sorted);
		int[] kept = new int[sorted.length];
		int n = 0;
		for (int index : sorted) {
			if (index >= 0 && index < labels.size() && (n == 0 || kept[n - 1] != index)) {
				kept[n++] = index;
			}
		}
		selectedIndexes = Arrays.copyOf(kept, n);
	}
}
