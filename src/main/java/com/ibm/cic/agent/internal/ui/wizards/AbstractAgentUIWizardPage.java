/*
 * A base wizard page that answers job and profile questions by asking the AgentUIWizard it was
 * built with. It adds a few filters of its own on top: the PEK offerings among the selected jobs,
 * whether any job is selected, and whether any profile exists. The tree-and-details layout comes
 * from the superclass.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.InstallAgentUtils;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.LicenseUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AbstractAgentUIWizardPage extends
		AbstractCicTreeDetailsWizardPage {

	/**
	 * The constructors set this once. Every getter except getAgentWizard dereferences it, so a
	 * page built with a null wizard fails on its first job or profile query.
	 */
	private final AgentUIWizard agentWizard;

	/**
	 * @param toolkit
	 * @param name
	 * @param description
	 * @param wizard
	 */
	public AbstractAgentUIWizardPage(FormToolkit toolkit, String name,
			String description, AgentUIWizard wizard) {
		// This constructor passes name as both the page name and the title.
		super(name, toolkit, name, description);
		this.agentWizard = wizard;
	}

	
	/**
	 * @param pageName
	 * @param toolkit
	 * @param title
	 * @param description
	 * @param wizard
	 */
	public AbstractAgentUIWizardPage(String pageName, FormToolkit toolkit,
			String title, String description, AgentUIWizard wizard) {
		super(pageName, toolkit, title, description);
		this.agentWizard = wizard;
	}	
	
	
	protected AgentUIWizard getAgentWizard() {
		return agentWizard;
	}

	protected List getJobs() {
		return this.agentWizard.getJobs();
	}

	protected List getSelectedJobs() {
		return this.agentWizard.getSelectedJobs();
	}

	public List getSelectedJobsWithoutAgentJob() {
		return InstallAgentUtils
				.getSelectedJobsWithoutAgentJob(getSelectedJobs());
	}

	/**
	 * Get the selected product job
	 */
	public List getSelectedProductJobs() {
		return AgentUtil.getSelectedProductAgentJobs(getSelectedJobs());
	}

	public IOffering[] getSelectedProductOfferings() {
		return AgentUIUtils.getSelectedProductOfferingArray(getSelectedJobs());
	}
	
	/**
	 * Returns the offerings of the selected jobs that are PEK offerings
	 */
	public IOffering[] getSelectedPekOfferings() {
		List return_value = new ArrayList();
		List jobs = getSelectedJobs();
		// Jobs whose offering is null are skipped, and only offerings passing
		// LicenseUtils.isPEKOffering are kept. For example, three selected jobs with one null
		// offering and one PEK offering give an array of length one. An empty selection gives an
		// empty array.
		for (int i = 0; i < jobs.size(); i++) {
			AbstractJob job = (AbstractJob)jobs.get(i);
			IOffering offering = job.getOffering();
			if (offering == null)
				continue;
			if (LicenseUtils.isPEKOffering(offering))
				return_value.add(offering);
		}
		// toArray is given an array of the exact size and type, so it fills and returns an
		// IOffering[] and the cast holds.
		return (IOffering[]) return_value
				.toArray(new IOffering[return_value.size()]);
	}

	protected List getProfiles() {
		return this.agentWizard.getProfiles();
	}

	protected List getProductProfileList() {
		return agentWizard.getProductProfileList();
	}

	protected List getAgentProfileList() {
		return agentWizard.getAgentProfileList();
	}

	protected Map getProfileLocalLanguagesMap() {
		return agentWizard.getProfileLocaleLanguagesMap();
	}

	/**
	 * returns true if the jobs contain at least one job that is selected
	 */
	protected boolean hasSelectedJob() {
		// This scans all jobs, not the selected-jobs list, and asks each job for its own
		// isSelected flag. It stops at the first selected job, and an empty job list gives false.
		for (Iterator it = getJobs().iterator(); it.hasNext();) {
			AbstractJob job = (AbstractJob) it.next();
			if (job.isSelected())
				return true;
		}
		return false;
	}	

	protected boolean hasSelectedProfile() {
		// Only the size of the profile list is checked here, so any non-empty profile list counts
		// as true.
		List profiles = getProfiles();
		if (profiles.size() > 0 )
			return true;		
		return false;
	}
}
