/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * What the template panel factories share: making a panel from a template and the data it is given.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ICustomPanel;
import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.core.custompanel.api.CustomPanelWrapper;
import com.ibm.cic.agent.core.custompanel.template.ICustomPanelGenerator;
import com.ibm.cic.agent.core.custompanel.template.TemplateReader;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Element;

final class TemplatePanels {

	private TemplatePanels() {
	}

	/**
	 * Makes the panel of a template for the job (null for a common panel, which is given the
	 * profile) and hands it its data.
	 *
	 * @return the pair, or null when the panel asks not to be added
	 * @throws CoreException when the template cannot be read or the generator makes a panel of
	 *             another class
	 */
	static CustomPanelJobPair create(Element template, AgentJob job, Profile profile, Class panelClass,
			ICustomPanelGenerator generator, AgentJob[] allJobs) throws CoreException {
		CustomPanelWrapper wrapper;
		try {
			wrapper = TemplateReader.read(template);
		} catch (IllegalArgumentException e) {
			String owner = job != null && job.getOffering() != null ? job.getOffering().getIdentity().getId()
					: String.valueOf(profile == null ? null : profile.getProfileId());
			throw new CoreException(new Status(IStatus.ERROR, ComIbmCicCommonCorePlugin.getPluginId(),
					NLS.bind(com.ibm.cic.agent.core.custompanel.template.Messages.Panel_badTemplate,
							new Object[] { template.getAttribute("id"), owner, e.getMessage() }), e)); //$NON-NLS-1$
		}
		ICustomPanel panel = generator.generateCustomPanel(wrapper);
		if (panelClass != null && !panelClass.isInstance(panel)) {
			throw new CoreException(new Status(IStatus.ERROR, ComIbmCicCommonCorePlugin.getPluginId(),
					"The generated panel " + panel + " is not a " + panelClass.getName())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		CustomPanelJobPair pair = new CustomPanelJobPair(panel, job);
		if (job == null) {
			pair.setProfile(profile);
		}
		panel.initCustomPanelData(new PanelData(pair, allJobs));
		return panel.canAddPanel() ? pair : null;
	}

	/** The data of a panel: the profile of its pair (which may change for a common panel) and its jobs. */
	private static final class PanelData implements ICustomPanelData {
		private final CustomPanelJobPair pair;
		private final AgentJob[] allJobs;

		PanelData(CustomPanelJobPair pair, AgentJob[] allJobs) {
			this.pair = pair;
			this.allJobs = allJobs == null ? new AgentJob[0] : allJobs.clone();
		}

		public IAgent getAgent() {
			return Agent.getInstance();
		}

		public IAgentJob[] getAllJobs() {
			return allJobs.clone();
		}

		public IProfile getProfile() {
			return pair.getProfile();
		}

		public IAgentJob[] getProfileJobs() {
			List<IAgentJob> result = new ArrayList<IAgentJob>();
			Profile profile = pair.getProfile();
			for (AgentJob job : allJobs) {
				if (profile != null && profile.equals(job.getProfile())) {
					result.add(job);
				}
			}
			return result.toArray(new IAgentJob[result.size()]);
		}
	}
}
