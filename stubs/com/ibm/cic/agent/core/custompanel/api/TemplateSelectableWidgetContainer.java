/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Value holder for a group of selectable template widgets.
 */
package com.ibm.cic.agent.core.custompanel.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds selectable widgets in order and writes one user data value for all of them.
 */
public abstract class TemplateSelectableWidgetContainer extends TemplateWritableWidget {

	private final List<TemplateSelectableWidget> items = new ArrayList<TemplateSelectableWidget>();

	/** The items in order; not changeable through this view. */
	public List<TemplateSelectableWidget> getItems() {
		return Collections.unmodifiableList(items);
	}

	public TemplateSelectableWidgetContainer addItem(TemplateSelectableWidget item) {
		items.add(item);
		return this;
	}
}
