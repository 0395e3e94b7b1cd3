/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Value holder for a radio button of a template-defined custom panel.
 */
package com.ibm.cic.agent.core.custompanel.api;

/**
 * A radio button. Selecting it deselects the other buttons of its group.
 */
public class TemplateRadioButton extends TemplateButton {

	private TemplateRadioGroup group;

	public TemplateRadioButton() {
	}

	public TemplateRadioGroup getGroup() {
		return group;
	}

	void setGroup(TemplateRadioGroup radioGroup) {
		this.group = radioGroup;
	}

	/** Selects this button and deselects the other radio buttons of the group. */
	public void setSelected() {
		if (group != null) {
			for (TemplateSelectableWidget item : group.getItems()) {
				if (item != this && item instanceof TemplateRadioButton) {
					((TemplateRadioButton) item).setSelectedState(false);
				}
			}
		}
		setSelectedState(true);
	}
}
