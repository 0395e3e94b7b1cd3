/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Builds common custom panels from panel templates.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.custompanel.template.ICustomPanelGenerator;

import org.eclipse.core.runtime.CoreException;

/**
 * Creates common custom panels from the panel templates that offerings carry.
 */
public class TemplateCommonCustomPanelFactory {

	private static final TemplateCommonCustomPanelFactory INSTANCE = new TemplateCommonCustomPanelFactory();

	private TemplateCommonCustomPanelFactory() {
	}

	public static TemplateCommonCustomPanelFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads the panel templates for the given jobs and wizard kind and lets the generator turn
	 * each into a panel.
	 * @param panelClass the class every generated panel must be an instance of
	 */
	public CustomPanelJobPair[] createCustomPanels(Class panelClass, ICustomPanelGenerator generator, WizardType type,
			AgentJob[] jobs, boolean multipleProfiles) throws CoreException {
		throw new UnsupportedOperationException("TemplateCommonCustomPanelFactory.createCustomPanels"); //$NON-NLS-1$
	}
}
