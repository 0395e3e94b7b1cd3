package com.ibm.cic.agent.ui.api;

import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The agent user interface, as handed to custom panels and wizard pages contributed by other
 * plug-ins (through ICustomPanelData.getAgentUI() or as an adapter).
 */
public interface IAgentUI {

	/**
	 * @return the toolkit the agent's forms and pages are drawn with
	 */
	public FormToolkit getFormToolkit();
}
