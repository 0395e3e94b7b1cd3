/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Value holder for a radio button group of a template-defined custom panel.
 */
package com.ibm.cic.agent.core.custompanel.api;

/**
 * A group of radio buttons of which at most one is selected.
 */
public class TemplateRadioGroup extends TemplateSelectableWidgetContainer {

	public TemplateRadioGroup() {
	}

	@Override
	public TemplateSelectableWidgetContainer addItem(TemplateSelectableWidget item) {
		if (item instanceof TemplateRadioButton) {
			((TemplateRadioButton) item).setGroup(this);
		}
		return super.addItem(item);
	}

	/** The selected radio button, or null when none is selected. */
	public TemplateRadioButton getSelectedButton() {
		for (TemplateSelectableWidget item : getItems()) {
			if (item instanceof TemplateRadioButton && item.isSelected()) {
				return (TemplateRadioButton) item;
			}
		}
		return null;
	}
}
