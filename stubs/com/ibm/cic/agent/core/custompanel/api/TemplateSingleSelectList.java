/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Value holder for a single-choice list of a template-defined custom panel.
 */
package com.ibm.cic.agent.core.custompanel.api;

/**
 * A list in which at most one label is selected, shown as a drop-down or as a list.
 */
public class TemplateSingleSelectList extends TemplateSelectableList {

	private boolean dropDown;

	public TemplateSingleSelectList() {
	}

	public boolean isDropDown() {
		return dropDown;
	}

	public TemplateSingleSelectList dropDown(boolean asDropDown) {
		this.dropDown = asDropDown;
		return this;
	}

	/** The selected index, or -1 when nothing is selected. */
	public int getSelected() {
		int[] selected = getSelectedIndexes();
		return selected.length == 0 ? -1 : selected[0];
	}

	/** Selects one index; -1 clears the selection. */
	public void setSelected(int index) {
		setSelectedIndexes(index < 0 ? new int[0] : new int[] { index });
	}

	@Override
	public void setSelectedIndexes(int[] indexes) {
		if (indexes != null && indexes.length > 1) {
			throw new IllegalArgumentException("A single-select list takes at most one selected index"); //$NON-NLS-1$
		}
		super.setSelectedIndexes(indexes);
	}
}
