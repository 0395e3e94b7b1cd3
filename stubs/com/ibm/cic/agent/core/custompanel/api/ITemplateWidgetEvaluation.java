/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.agent.core.custompanel.api;

import java.util.Map;

/**
 * A condition of a template widget, evaluated against the current user data (key to value).
 */
public interface ITemplateWidgetEvaluation {

	boolean evaluate(Map<String, String> data);
}
