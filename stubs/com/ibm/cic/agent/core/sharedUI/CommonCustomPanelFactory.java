/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Finds the common custom panels contributed to a wizard kind.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.AgentJob;

import org.eclipse.core.runtime.CoreException;

/**
 * Creates the common custom panels, which are shown once per profile rather than per offering.
 */
public class CommonCustomPanelFactory {

	private static final CommonCustomPanelFactory INSTANCE = new CommonCustomPanelFactory();

	private CommonCustomPanelFactory() {
	}

	public static CommonCustomPanelFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Creates the common panels for the given jobs and wizard kind; with multipleProfiles the jobs span several profiles.
	 * @param flag false when called by the agent UI
	 * @param panelClass the class every created panel must be an instance of
	 */
	public CustomPanelJobPair[] createCustomPanels(boolean flag, Class panelClass, WizardType type, AgentJob[] jobs, boolean multipleProfiles) throws CoreException {
		throw new UnsupportedOperationException("CommonCustomPanelFactory.createCustomPanels"); //$NON-NLS-1$
	}
}
