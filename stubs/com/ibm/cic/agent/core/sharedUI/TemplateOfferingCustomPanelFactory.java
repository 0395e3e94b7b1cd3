/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Builds offering custom panels from the panel templates the offerings' descriptors carry.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.custompanel.template.ICustomPanelGenerator;
import com.ibm.cic.agent.core.custompanel.template.TemplateReader;
import com.ibm.cic.agent.core.userdata.parser.OfferingUserDataExtParser;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Element;

/**
 * Creates offering custom panels from the panel templates that offerings carry: one panel per job
 * and template (see OfferingUserDataExtParser), in job and template order.
 */
public class TemplateOfferingCustomPanelFactory {

	private static final TemplateOfferingCustomPanelFactory INSTANCE = new TemplateOfferingCustomPanelFactory();

	private TemplateOfferingCustomPanelFactory() {
	}

	public static TemplateOfferingCustomPanelFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Makes the panels of the templates read for the jobs that are meant for the wizard type; the
	 * generator turns each into a panel.
	 * @param panelClass the class every generated panel must be an instance of
	 */
	public CustomPanelJobPair[] createCustomPanels(Class panelClass, ICustomPanelGenerator generator, WizardType type,
			AgentJob[] jobs, boolean multipleProfiles) throws CoreException {
		List<CustomPanelJobPair> result = new ArrayList<CustomPanelJobPair>();
		if (jobs != null) {
			for (AgentJob job : jobs) {
				for (Element template : OfferingUserDataExtParser.getInstance().getPanelElements(job)) {
					if (TemplateReader.isForWizard(template, type.getType())) {
						CustomPanelJobPair pair = TemplatePanels.create(template, job, null, panelClass, generator, jobs);
						if (pair != null) {
							result.add(pair);
						}
					}
				}
			}
		}
		return result.toArray(new CustomPanelJobPair[result.size()]);
	}
}
