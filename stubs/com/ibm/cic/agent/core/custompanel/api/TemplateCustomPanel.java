/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Value holder for the definition of one template-defined custom panel.
 */
package com.ibm.cic.agent.core.custompanel.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A custom panel defined by a template: its id, title, help reference and top-level widgets.
 */
public class TemplateCustomPanel {

	/**
	 * The user data entry a widget reads and writes, named by its id.
	 */
	public static class UserData {

		private final String id;

		public UserData(String id) {
			if (id == null) {
				throw new IllegalArgumentException("A user data entry needs an id"); //$NON-NLS-1$
			}
			this.id = id;
		}

		public String getId() {
			return id;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof UserData && ((UserData) obj).id.equals(id);
		}

		@Override
		public int hashCode() {
			return id.hashCode();
		}

		@Override
		public String toString() {
			return id;
		}
	}

	private final String id;
	private final String title;
	private final String helpRef;
	private final List<TemplateWidget> widgets = new ArrayList<TemplateWidget>();

	public TemplateCustomPanel(String id, String title, String helpRef) {
		this.id = id;
		this.title = title;
		this.helpRef = helpRef;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getHelpRef() {
		return helpRef;
	}

	/** The top-level widgets in order; not changeable through this view. */
	public List<TemplateWidget> getWidgets() {
		return Collections.unmodifiableList(widgets);
	}

	public TemplateCustomPanel addWidget(TemplateWidget widget) {
		widgets.add(widget);
		return this;
	}
}
