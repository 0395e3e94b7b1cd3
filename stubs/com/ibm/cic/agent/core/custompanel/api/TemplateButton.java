/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Value holder for a check box or radio button of a template-defined custom panel.
 */
package com.ibm.cic.agent.core.custompanel.api;

/**
 * A selectable button that carries the data value it stands for.
 */
public abstract class TemplateButton extends TemplateSelectableWidget {

	private String dataValue;

	public String getDataValue() {
		return dataValue;
	}

	public TemplateButton dataValue(String value) {
		this.dataValue = value;
		return this;
	}
}
