/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Value holder for a label of a template-defined custom panel.
 */
package com.ibm.cic.agent.core.custompanel.api;

import com.ibm.cic.agent.core.custompanel.api.TemplateConstants.LabelStyle;

/**
 * A read-only text: plain, bold, or a link whose anchors open a URL.
 */
public class TemplateLabel extends TemplateWidget {

	private LabelStyle style = LabelStyle.NONE;
	private boolean wrapEnabled;

	public TemplateLabel() {
	}

	public LabelStyle getStyle() {
		return style;
	}

	public TemplateLabel style(LabelStyle labelStyle) {
		this.style = labelStyle;
		return this;
	}

	public boolean isWrapEnabled() {
		return wrapEnabled;
	}

	public TemplateLabel wrapEnabled(boolean wrap) {
		this.wrapEnabled = wrap;
		return this;
	}
}
