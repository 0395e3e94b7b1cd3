/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Value holder for a labelled property field of a template-defined custom panel.
 */
package com.ibm.cic.agent.core.custompanel.api;

import com.ibm.cic.agent.core.custompanel.api.TemplateConstants.TextStyle;

/**
 * A property: its display label stands beside a text field that holds the value.
 */
public class TemplateProperty extends TemplateWritableWidget {

	private TextStyle style = TextStyle.NONE;

	public TemplateProperty() {
	}

	public TextStyle getStyle() {
		return style;
	}

	public TemplateProperty style(TextStyle textStyle) {
		this.style = textStyle;
		return this;
	}
}
