/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Value holder for a container of template widgets.
 */
package com.ibm.cic.agent.core.custompanel.api;

import com.ibm.cic.agent.core.custompanel.api.TemplateConstants.ContainerStyle;
import com.ibm.cic.agent.core.custompanel.api.TemplateConstants.LayoutType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A container holds child widgets in order and lays them out vertically or horizontally. With
 * exclusive children only one child is shown at a time.
 */
public class TemplateWidgetContainer extends TemplateWidget {

	private final List<TemplateWidget> children = new ArrayList<TemplateWidget>();
	private LayoutType layout = LayoutType.VERTICAL;
	private ContainerStyle containerStyle = ContainerStyle.NONE;
	private boolean childrenExclusive;

	public TemplateWidgetContainer() {
	}

	/** The children in order; the list cannot be changed through this view. */
	public List<TemplateWidget> getChildren() {
		return Collections.unmodifiableList(children);
	}

	/** Adds a child at the end and makes this container its parent. */
	public TemplateWidgetContainer addChild(TemplateWidget child) {
		child.setParent(this);
		children.add(child);
		return this;
	}

	public LayoutType getLayout() {
		return layout;
	}

	public TemplateWidgetContainer layout(LayoutType type) {
		this.layout = type;
		return this;
	}

	public ContainerStyle getContainerStyle() {
		return containerStyle;
	}

	public TemplateWidgetContainer containerStyle(ContainerStyle style) {
		this.containerStyle = style;
		return this;
	}

	public boolean isChildrenExclusive() {
		return childrenExclusive;
	}

	public TemplateWidgetContainer childrenExclusive(boolean exclusive) {
		this.childrenExclusive = exclusive;
		return this;
	}
}
