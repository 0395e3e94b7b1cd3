/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Value holder for one widget of a template-defined custom panel.
 */
package com.ibm.cic.agent.core.custompanel.api;

import com.ibm.cic.agent.core.custompanel.api.TemplateConstants.Alignment;

/**
 * Base of all template widget definitions: label, description, indent, enablement, visibility and
 * alignment. The setters return the widget itself so definitions can be chained.
 */
public abstract class TemplateWidget {

	private TemplateWidgetContainer parent;
	private String displayLabel;
	private String description;
	private int indent;
	private boolean enabled = true;
	private boolean visible = true;
	private Alignment horizontalAlignment = Alignment.BEGINNING;
	private Alignment verticalAlignment = Alignment.BEGINNING;
	private boolean extendHorizontal;
	private boolean extendVertical;

	public TemplateWidgetContainer getParent() {
		return parent;
	}

	void setParent(TemplateWidgetContainer parent) {
		this.parent = parent;
	}

	public String getDisplayLabel() {
		return displayLabel;
	}

	public TemplateWidget displayLabel(String label) {
		this.displayLabel = label;
		return this;
	}

	public String getDescription() {
		return description;
	}

	public TemplateWidget description(String text) {
		this.description = text;
		return this;
	}

	public int getIndent() {
		return indent;
	}

	public TemplateWidget indent(int pixels) {
		this.indent = pixels;
		return this;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public TemplateWidget enabled(boolean enable) {
		this.enabled = enable;
		return this;
	}

	public boolean getVisible() {
		return visible;
	}

	public TemplateWidget visible(boolean show) {
		this.visible = show;
		return this;
	}

	public Alignment getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public TemplateWidget horizontalAlignment(Alignment alignment) {
		this.horizontalAlignment = alignment;
		return this;
	}

	public Alignment getVerticalAlignment() {
		return verticalAlignment;
	}

	public TemplateWidget verticalAlignment(Alignment alignment) {
		this.verticalAlignment = alignment;
		return this;
	}

	public boolean getExtendHorizontal() {
		return extendHorizontal;
	}

	public TemplateWidget extendHorizontal(boolean extend) {
		this.extendHorizontal = extend;
		return this;
	}

	public boolean getExtendVertical() {
		return extendVertical;
	}

	public TemplateWidget extendVertical(boolean extend) {
		this.extendVertical = extend;
		return this;
	}

	/**
	 * Fills the cell horizontally and takes extra width (true), or goes back to the default
	 * beginning alignment without extra width (false).
	 */
	public TemplateWidget horizontalFill(boolean fill) {
		this.horizontalAlignment = fill ? Alignment.FILL : Alignment.BEGINNING;
		this.extendHorizontal = fill;
		return this;
	}

	/**
	 * Fills the cell vertically and takes extra height (true), or goes back to the default
	 * beginning alignment without extra height (false).
	 */
	public TemplateWidget verticalFill(boolean fill) {
		this.verticalAlignment = fill ? Alignment.FILL : Alignment.BEGINNING;
		this.extendVertical = fill;
		return this;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + displayLabel + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
