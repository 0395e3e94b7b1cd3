/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.agent.core.custompanel.template;

import com.ibm.cic.agent.core.api.ICustomPanel;
import com.ibm.cic.agent.core.custompanel.api.CustomPanelWrapper;

/**
 * Turns a template-defined panel into a panel of a user interface toolkit.
 */
public interface ICustomPanelGenerator {

	ICustomPanel generateCustomPanel(CustomPanelWrapper template);
}
