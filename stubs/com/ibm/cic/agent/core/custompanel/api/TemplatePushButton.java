/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Value holder for a push button of a template-defined custom panel.
 */
package com.ibm.cic.agent.core.custompanel.api;

/**
 * A push button; pressing it updates the panel when triggerUpdate is set.
 */
public class TemplatePushButton extends TemplateWritableWidget {

	public TemplatePushButton() {
	}
}
