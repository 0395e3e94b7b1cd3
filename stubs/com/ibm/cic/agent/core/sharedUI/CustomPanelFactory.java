/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Finds the custom panels contributed to the agent UI's customPanels extension point for the offerings of the jobs.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.osgi.framework.VersionRange;

/**
 * Creates the custom panels that the offerings of the jobs contribute, in the order they declare:
 * {@code customPanels} lists {@code panel(id, class)} elements, and {@code customPanelsOrder}
 * binds them to an offering with {@code wizardOfferingBinding(offeringId, offeringVersion) >
 * wizardExtension(wizardType) > panel(id)}.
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
		Map<String, IConfigurationElement> panels = new LinkedHashMap<String, IConfigurationElement>();
		for (IExtension extension : ExtensionPanels.extensions("customPanels")) { //$NON-NLS-1$
			for (IConfigurationElement element : extension.getConfigurationElements()) {
				String id = element.getAttribute("id"); //$NON-NLS-1$
				if ("panel".equals(element.getName()) && id != null && !panels.containsKey(id)) { //$NON-NLS-1$
					panels.put(id, element);
				}
			}
		}
		List<CustomPanelJobPair> result = new ArrayList<CustomPanelJobPair>();
		if (panels.isEmpty() || jobs == null) {
			return new CustomPanelJobPair[0];
		}
		IExtension[] orders = ExtensionPanels.extensions("customPanelsOrder"); //$NON-NLS-1$
		for (AgentJob[] profileJobs : AgentUtil.groupByProfile(jobs, false)) {
			for (IExtension extension : orders) {
				for (IConfigurationElement binding : extension.getConfigurationElements()) {
					AgentJob job = "wizardOfferingBinding".equals(binding.getName()) ? boundJob(binding, profileJobs) : null; //$NON-NLS-1$
					if (job == null) {
						continue;
					}
					for (IConfigurationElement wizard : binding.getChildren("wizardExtension")) { //$NON-NLS-1$
						if (!type.getType().equals(wizard.getAttribute("wizardType"))) { //$NON-NLS-1$
							continue;
						}
						for (IConfigurationElement ordered : wizard.getChildren("panel")) { //$NON-NLS-1$
							IConfigurationElement panel = panels.get(ordered.getAttribute("id")); //$NON-NLS-1$
							CustomPanelJobPair pair = panel == null ? null
									: ExtensionPanels.create(panel, panelClass, job, job.getProfile(), profileJobs, jobs);
							if (pair != null) {
								result.add(pair);
							}
						}
					}
				}
			}
		}
		return result.toArray(new CustomPanelJobPair[result.size()]);
	}

	/** The first job whose offering has the binding's id and a version in its range (any version without one). */
	private static AgentJob boundJob(IConfigurationElement binding, AgentJob[] jobs) {
		String id = binding.getAttribute("offeringId"); //$NON-NLS-1$
		String range = binding.getAttribute("offeringVersion"); //$NON-NLS-1$
		for (AgentJob job : jobs) {
			IOffering offering = job.getOffering();
			if (offering != null && offering.getIdentity().getId().equals(id)) {
				try {
					if (range == null || range.trim().length() == 0 || new VersionRange(range.trim()).includes(offering.getVersion())) {
						return job;
					}
				} catch (IllegalArgumentException e) {
					// a version range that cannot be read binds nothing
				}
			}
		}
		return null;
	}
}
