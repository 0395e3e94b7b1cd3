/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Value holder for a template widget that can be selected.
 */
package com.ibm.cic.agent.core.custompanel.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A widget with a selected state. Its child containers follow that state: when it is not
 * selected, each child is hidden or disabled, as its DeselectAction says.
 */
public abstract class TemplateSelectableWidget extends TemplateWritableWidget {

	/** What happens to a child container while its owner is not selected. */
	public enum DeselectAction {
		HIDE, DISABLE
	}

	private final Map<TemplateWidgetContainer, DeselectAction> children = new LinkedHashMap<TemplateWidgetContainer, DeselectAction>();
	private boolean selected;

	public boolean isSelected() {
		return selected;
	}

	protected void setSelectedState(boolean select) {
		this.selected = select;
	}

	/** The child containers in order, with their deselect actions; not changeable through this view. */
	public Map<TemplateWidgetContainer, DeselectAction> getChildren() {
		return Collections.unmodifiableMap(children);
	}

	public TemplateSelectableWidget addChild(TemplateWidgetContainer child, DeselectAction action) {
		children.put(child, action);
		return this;
	}
}
