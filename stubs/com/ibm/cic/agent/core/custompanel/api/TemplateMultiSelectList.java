/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Value holder for a multiple-choice list of a template-defined custom panel.
 */
package com.ibm.cic.agent.core.custompanel.api;

/**
 * A list in which any number of labels can be selected.
 */
public class TemplateMultiSelectList extends TemplateSelectableList {

	public TemplateMultiSelectList() {
	}
}
