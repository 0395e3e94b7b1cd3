/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Value holder for a check box of a template-defined custom panel.
 */
package com.ibm.cic.agent.core.custompanel.api;

/**
 * A check box, selected or not on its own.
 */
public class TemplateCheckBox extends TemplateButton {

	public TemplateCheckBox() {
	}

	public void setSelected(boolean select) {
		setSelectedState(select);
	}
}
