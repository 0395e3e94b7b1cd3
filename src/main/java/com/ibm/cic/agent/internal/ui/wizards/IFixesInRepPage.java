/*
 * Declares what a page listing fixes in a repository provides: selection, jobs for fixes and for
 * selected offerings, and a detail page.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IFix;

import java.util.List;

public interface IFixesInRepPage {

	boolean isMultipleProfileInstall();

	void setSelection();

	PrimaryBaseWizard getPrimaryWizard();

	OfferingOrFixInRepDetailPage getDetailPage();

	void refreshDetailPage();

	List getFixJobs();

	List getSelectedOfferingJobs();

	/**
	 * Creates a job for installing a fix into a given profile.
	 */
	AbstractJob createJob(IFix fix, Profile profile);

}
