/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Finds the common custom panels contributed to the agent UI's commonCustomPanels extension point.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;

/**
 * Creates the common panels contributed as {@code commonPanel(id, class)} elements whose
 * {@code wizardType(type)} children name the wizard: one panel per package group of the jobs,
 * with no job and the package group set.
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
		List<IConfigurationElement> panels = new ArrayList<IConfigurationElement>();
		for (IExtension extension : ExtensionPanels.extensions("commonCustomPanels")) { //$NON-NLS-1$
			for (IConfigurationElement element : extension.getConfigurationElements()) {
				if ("commonPanel".equals(element.getName()) && isForWizard(element, type)) { //$NON-NLS-1$
					panels.add(element);
				}
			}
		}
		List<CustomPanelJobPair> result = new ArrayList<CustomPanelJobPair>();
		if (panels.isEmpty() || jobs == null || jobs.length == 0) {
			return new CustomPanelJobPair[0];
		}
		for (AgentJob[] profileJobs : AgentUtil.groupByProfile(jobs, false)) {
			for (IConfigurationElement element : panels) {
				CustomPanelJobPair pair = ExtensionPanels.create(element, panelClass, null, profileJobs[0].getProfile(), profileJobs, jobs);
				if (pair != null) {
					result.add(pair);
				}
			}
		}
		return result.toArray(new CustomPanelJobPair[result.size()]);
	}

	private static boolean isForWizard(IConfigurationElement element, WizardType type) {
		for (IConfigurationElement wizard : element.getChildren("wizardType")) { //$NON-NLS-1$
			if (type.getType().equals(wizard.getAttribute("type"))) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}
}
