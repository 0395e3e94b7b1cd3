/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Builds common custom panels (shown once per package group) from the templates the offerings' descriptors carry.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.custompanel.template.ICustomPanelGenerator;
import com.ibm.cic.agent.core.custompanel.template.TemplateReader;
import com.ibm.cic.agent.core.userdata.parser.CommonUserDataExtParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Element;

/**
 * Creates common custom panels from the panel templates that offerings carry with common="true":
 * for each package group of the jobs, one panel per template id, whichever of its offerings
 * carries it. The pairs have no job and hold the package group.
 */
public class TemplateCommonCustomPanelFactory {

	private static final TemplateCommonCustomPanelFactory INSTANCE = new TemplateCommonCustomPanelFactory();

	private TemplateCommonCustomPanelFactory() {
	}

	public static TemplateCommonCustomPanelFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Makes the common panels of the templates read for the jobs that are meant for the wizard
	 * type; the generator turns each into a panel.
	 * @param panelClass the class every generated panel must be an instance of
	 */
	public CustomPanelJobPair[] createCustomPanels(Class panelClass, ICustomPanelGenerator generator, WizardType type,
			AgentJob[] jobs, boolean multipleProfiles) throws CoreException {
		List<CustomPanelJobPair> result = new ArrayList<CustomPanelJobPair>();
		if (jobs == null) {
			return new CustomPanelJobPair[0];
		}
		Map<Profile, List<AgentJob>> byProfile = new LinkedHashMap<Profile, List<AgentJob>>();
		for (AgentJob job : jobs) {
			List<AgentJob> list = byProfile.get(job.getProfile());
			if (list == null) {
				list = new ArrayList<AgentJob>();
				byProfile.put(job.getProfile(), list);
			}
			list.add(job);
		}
		for (Map.Entry<Profile, List<AgentJob>> entry : byProfile.entrySet()) {
			if (entry.getKey() == null) {
				continue; // a common panel keeps its values in a package group: jobs without one get none
			}
			Set<String> made = new HashSet<String>();
			for (AgentJob job : entry.getValue()) {
				for (Element template : CommonUserDataExtParser.getInstance().getPanelElements(job)) {
					if (TemplateReader.isForWizard(template, type.getType()) && made.add(template.getAttribute("id"))) { //$NON-NLS-1$
						CustomPanelJobPair pair = TemplatePanels.create(template, null, entry.getKey(), panelClass, generator, jobs);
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
