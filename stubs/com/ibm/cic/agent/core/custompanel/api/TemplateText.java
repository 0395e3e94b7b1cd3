/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Value holder for a text field of a template-defined custom panel.
 */
package com.ibm.cic.agent.core.custompanel.api;

import com.ibm.cic.agent.core.custompanel.api.TemplateConstants.TextStyle;

/**
 * A text field: single or multi-line, password, or a file or directory path with a browse button.
 */
public class TemplateText extends TemplateWritableWidget {

	private TextStyle style = TextStyle.NONE;

	public TemplateText() {
	}

	public TextStyle getStyle() {
		return style;
	}

	public TemplateText style(TextStyle textStyle) {
		this.style = textStyle;
		return this;
	}
}
