/*
 * A wizard page that shows license texts for the jobs selected in the agent wizard and records the
 * user's acceptance on those jobs. Licenses are gathered lazily by shouldSkip, which asks
 * fetchLicenses to resolve texts for each selected offering or fix and skips the page when none
 * result. The shared licenses field acts as a cache: an array passed to the constructor, or one
 * filled earlier, is reused. Completing the page stamps acceptance onto every selected job. The
 * decline message depends on the wizard type.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.console.manager.licensePanel.AgentLicensePageData;
import com.ibm.cic.agent.core.sharedUI.WizardType;
import com.ibm.cic.agent.internal.ui.licenses.Messages;
import com.ibm.cic.common.core.internal.LicenseFactory;
import com.ibm.cic.common.core.internal.LicenseFactory.License;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.ui.internal.licensePanel.BaseEclipseStyleLicensePage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.forms.widgets.FormToolkit;

public class EclipseStyleLicensePage extends BaseEclipseStyleLicensePage {

	private AgentUIWizard agentWizard = null;

	public EclipseStyleLicensePage(FormToolkit toolkit, AgentUIWizard wizard, License[] licenses) {
		super(toolkit, licenses);
		// The wizard must be assigned before setAcceptLicense, which reads the selected jobs
		// through it.
		agentWizard = wizard;
		setAcceptLicense();
	}

	public EclipseStyleLicensePage(FormToolkit toolkit, AgentUIWizard wizard) {
		super(toolkit,null);
		agentWizard = wizard;
		setAcceptLicense();
	}

	/**
	 * Builds the list only while licenses is null or empty, so a non-empty result is computed once
	 * and then returned as is. An empty result is rebuilt on every call.
	 */
	private License[] fetchLicenses(AgentJob[] jobs, Map offeringLicenseMap) {
		if (licenses == null || licenses.length == 0){
			List licenseList = new ArrayList();
			for (AgentJob job : jobs) {
				IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
				// PEK offerings contribute no licenses
				if (offeringOrFix instanceof IOffering && LicenseUtils.isPEKOffering((IOffering)offeringOrFix)) {
					continue;
				}

				License[] licensesForOfferingOrFix = null;
				// A non-empty license-type string mapped to this offering or fix selects the typed
				// lookup. A missing map, a missing entry or an empty string falls back to the
				// plain lookup.
				if (offeringLicenseMap!=null && offeringLicenseMap.get(offeringOrFix)!=null && ((String)offeringLicenseMap.get(offeringOrFix)).length()!=0){
					licensesForOfferingOrFix = LicenseFactory.getInstance().findLicenseTextFor(offeringOrFix , (String)offeringLicenseMap.get(offeringOrFix));
				}else
					licensesForOfferingOrFix = LicenseFactory.getInstance().findLicenseTextFor(offeringOrFix);
				if (licensesForOfferingOrFix.length > 0) {
					licenseList.addAll(Arrays.asList(licensesForOfferingOrFix));
				}
			}
			licenses = (License[]) licenseList.toArray(new License[licenseList.size()]);
		}
		return licenses;
	}

	protected AgentUIWizard getAgentWizard() {
		return agentWizard;
	}

	protected List getSelectedJobs() {
		return agentWizard.getSelectedJobs();
	}

	/**
	 * Returns false with no wizard; otherwise it fills licenses as a side effect and skips only
	 * when no job yields a license.
	 */
	public boolean shouldSkip() {
		if (getAgentWizard() == null){
			return false;
		}
		List selectedJobs = getSelectedJobs();
		AbstractJob[] jobsArray = (AbstractJob[]) selectedJobs.toArray(new AbstractJob[selectedJobs.size()]);
		licenses = fetchLicenses(jobsArray,agentWizard.getOfferingOrFixLicenseTypeMap());
		if (licenses.length == 0) {
			return true;
		}
		return false;
	}


	@Override
	public void setPageComplete(boolean complete) {
		// Accepting marks each selected job before the base class records completion. Passing
		// false leaves the jobs' earlier acceptance untouched.
		if (complete) {
			List selectedJobs = getSelectedJobs();
			for (Iterator iterator = selectedJobs.iterator(); iterator.hasNext();){
				AbstractJob job = (AbstractJob) iterator.next();
				job.setAcceptLicense(true);
			}
		}
		super.setPageComplete(complete);
	}

	/**
	 * Seeds isAcceptLicense from the jobs: true only when the list is non-empty and every job has
	 * already accepted. For three jobs where the second has not accepted, the loop stops there and
	 * the result is false.
	 */
	private void setAcceptLicense() {
		List selectedJobs = getSelectedJobs();
		if (selectedJobs.isEmpty()) {
			isAcceptLicense = false;
			return;
		}
		for (Iterator iterator = selectedJobs.iterator(); iterator.hasNext();){
			AbstractJob job = (AbstractJob) iterator.next();
			if (!job.isAcceptLicense()){
				isAcceptLicense = false;
				return;
			}
		}
		isAcceptLicense = true;
	}


	@Override
	protected String getDeclineMessage(){
		// INSTALL and UPDATE share one message and LICENSE_MANAGEMENT has its own. Any other type
		// uses the base page's text.
		if(this.agentWizard.getWizardType().equals(WizardType.INSTALL)|| this.agentWizard.getWizardType().equals(WizardType.UPDATE))
			return AgentLicensePageData.getDeclinedMessage();
		if(this.agentWizard.getWizardType().equals(WizardType.LICENSE_MANAGEMENT))
			return Messages.LicensePage_DeclineMsg_ManageLicense;
		return super.getDeclineMessage();
	}


}
