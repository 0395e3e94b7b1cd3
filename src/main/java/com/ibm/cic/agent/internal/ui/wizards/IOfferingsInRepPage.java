/*
 * Declares what a page listing offerings in a repository provides: its jobs, selection, the
 * offerings it has processed, a detail page, and access to its wizard, shell and next page.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.common.core.model.IOfferingOrFix;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Shell;

public interface IOfferingsInRepPage {
	
	public List getJobs();

	public void setSelection(Object[] selection);

	public Set getProcessedOfferings();

	public AbstractJob createJob(IOfferingOrFix offeringOrFix);
	
	public OfferingOrFixInRepDetailPage getDetailPage();

	public void refreshDetailPage();
	
	public Shell getShell();

	public IWizard getWizard();

	public IWizardPage getNextPage();
	
	/**
	 * Receives a map from offering or fix to license-type string; the license page reads such a
	 * map to choose the typed license lookup.
	 */
	public void setOfferingOrFixLicenseTypeMap(Map map);

}
