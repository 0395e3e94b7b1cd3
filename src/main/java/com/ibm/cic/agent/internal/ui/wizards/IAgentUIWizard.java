package com.ibm.cic.agent.internal.ui.wizards;

import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * An agent wizard that the wizard view hands its form toolkit before showing it.
 */
public interface IAgentUIWizard {

	/**
	 * @param formToolkit the toolkit the pages of the wizard draw with
	 */
	public void init(FormToolkit formToolkit);
}
