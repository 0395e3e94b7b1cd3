/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Finds the custom panels that offerings contribute to a wizard.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.AgentJob;

import org.eclipse.core.runtime.CoreException;

/**
 * Creates the custom panels that the offerings of the jobs contribute, in the order they declare.
 */
public class CustomPanelFactory {

	private static final CustomPanelFactory INSTANCE = new CustomPanelFactory();

	private CustomPanelFactory() {
	}

	public static CustomPanelFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Creates the panels for the given jobs and wizard kind; with multipleProfiles the jobs span several profiles.
	 * @param flag false when called by the agent UI
	 * @param panelClass the class every created panel must be an instance of
	 */
	public CustomPanelJobPair[] createCustomPanels(boolean flag, Class panelClass, WizardType type, AgentJob[] jobs, boolean multipleProfiles) throws CoreException {
		throw new UnsupportedOperationException("CustomPanelFactory.createCustomPanels"); //$NON-NLS-1$
	}
}
