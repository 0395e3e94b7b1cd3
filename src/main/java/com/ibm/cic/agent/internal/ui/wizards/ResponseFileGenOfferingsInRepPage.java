/*
 * Wizard page that turns the offerings in its input into selectable jobs and decides which page
 * follows. setInput creates one job per distinct IOffering through the wizard and keeps the
 * previous input, so setFocus resets the tree only when the input changed. getNextPage compares
 * the current selection with the one from the last forward move; on the first move, a changed
 * selection or a fix change reported by the wizard, it rebuilds fix jobs from all the wizard's
 * fixes and hands them to the fixes page, skipping that page when none result. The page counts as
 * complete when skipped, when any job is selected, or when the wizard has fixes.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.parts.TreeSection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ResponseFileGenOfferingsInRepPage extends AbstractCicTreeDetailsWizardPage
		implements
			IOfferingsInRepPage {

	private final List<AbstractJob> jobs = new ArrayList<AbstractJob>();
	/**
	 * Selection captured at the last getNextPage; compared with the current one to decide whether
	 * the fix tree is rebuilt.
	 */
	private List lastSelectedJobs = new ArrayList();
	/**
	 * Offerings already turned into jobs, used to drop duplicates from the input.
	 */
	private final HashSet processedOfferings = new HashSet();
	private Object[] lastInput;
	private Object[] currentInput;

	protected AvailableOfferingSection offeringSection;
	protected OfferingOrFixInRepDetailPage offeringDetailPage;
	private boolean firstTimeGoNext = true;
	private final ResponseFileGenAvailablePkgWizard wizard;
	private boolean shouldSkip;

	public ResponseFileGenOfferingsInRepPage(FormToolkit toolkit, String title, String desc,
			ResponseFileGenAvailablePkgWizard wizard) {
		super(title, toolkit, desc);
		this.wizard = wizard;
	}

	protected TreeSection createTreeSection(IFormContext mform, Composite parent) {
		offeringSection = new AvailableOfferingSection(mform, parent, this, false);
		return offeringSection;
	}

	public IDetailsPage createDetailsSection() {
		offeringDetailPage = new OfferingOrFixInRepDetailPage();
		return offeringDetailPage;
	}

	public void refreshDetailPage() {
		if (offeringDetailPage != null) {
			offeringDetailPage.refreshDetails();
		}
	}

	public List getJobs() {
		return jobs;
	}

	public IWizardPage getNextPage() {
		List currentSelectedJobs = AgentUIUtils.getSelectedJobs(getJobs());
		boolean refreshFixTreeViewer = true;
		// Example: on the first call firstTimeGoNext forces a rebuild; later, an identical
		// selection with no fix change skips it, and any difference or a fix change forces it.
		if (!(Arrays.deepEquals(lastSelectedJobs.toArray(),
				currentSelectedJobs.toArray()) && !wizard.getFixChanged()) || firstTimeGoNext) {
			refreshFixTreeViewer = true;
		} else {
			refreshFixTreeViewer = false;
		}
		firstTimeGoNext = false;

		IWizardPage page = wizard.getNextPage(this);
		lastSelectedJobs = currentSelectedJobs;
		List fixJobList = new ArrayList();
		if (refreshFixTreeViewer) {
			fixJobList.addAll(genFixJobs());
		}
		if (page instanceof ResponseFileGenFixesInRepPage) {
			ResponseFileGenFixesInRepPage fixPage = (ResponseFileGenFixesInRepPage) page;
			fixPage.setRebuildFixTree(refreshFixTreeViewer);
			if (refreshFixTreeViewer) {
				fixPage.setFixJobs(fixJobList);

				// With no fix jobs the fixes page is marked to skip and the page after it is
				// returned instead.
				if (fixJobList.isEmpty()) {
					fixPage.setShouldSkip(true);
					return wizard.getNextPage(fixPage);
				} else {
					fixPage.setShouldSkip(false);
					return fixPage;
				}
			} else {
				// Without a rebuild, the skip flag set by an earlier rebuild decides whether the
				// fixes page is shown.
				if (fixPage.shouldSkip()) {
					return wizard.getNextPage(fixPage);
				} else {
					return page;
				}
			}
		}
		// When the next page is not the fixes page, this page itself is returned.
		return this;
	}

	/**
	 * One job per fix from the wizard, leaving out any job that inExistingFixJobs reports as
	 * already in the list.
	 */
	private List<AbstractJob> genFixJobs() {
		List<AbstractJob> fixJobs = new ArrayList<AbstractJob>();
		List<IFix> allFixes = wizard.getAllFixes();
		for (IFix fix : allFixes) {
			AbstractJob fixJob = wizard.createJob(fix);
			if (!AgentUIUtils.inExistingFixJobs(fixJob, fixJobs, false)) {
				fixJobs.add(fixJob);
			}
		}
		return fixJobs;
	}

	public void setFocus() {
		// deepEquals treats two null arrays as equal, so the tree is reset on the first focus
		// after input first arrives and whenever the input differs from the previous one.
		if (!Arrays.deepEquals(lastInput, currentInput)) {
			offeringSection.resetTreeViewer();
		}
	}

	public AbstractJob createJob(IOfferingOrFix offeringOrFix) {
		return wizard.createJob(offeringOrFix);
	}

	public boolean isPageComplete() {
		if (shouldSkip) {
			return true;
		}

		// Any single selected job is enough for completion.
		for (AbstractJob job : jobs) {
			if (job.isSelected()) {
				return true;
			}
		}

		// With nothing selected the page is still complete if the wizard has at least one fix; a
		// null or empty fix list makes it incomplete.
		List allFixes = wizard.getAllFixes();
		if (allFixes == null || allFixes.isEmpty()) {
			return false;
		}

		return true;
	}

	public Set getProcessedOfferings() {
		return processedOfferings;
	}

	public void setInput(Object[] inputElements) {
		// The current input moves to lastInput before being replaced, which is what setFocus
		// compares.
		lastInput = currentInput;
		currentInput = inputElements;

		jobs.clear();
		processedOfferings.clear();
		// Clearing the remembered selection makes the next getNextPage with any selected job
		// rebuild the fix tree.
		lastSelectedJobs.clear();
		if (inputElements != null) {
			for (Object element : inputElements) {
				if (element instanceof IOffering) {
					// add returns false for an offering already seen, so each offering yields one
					// job; non-offering elements are ignored.
					if (processedOfferings.add(element)) {
						IOffering offering = (IOffering) element;
						AbstractJob job = wizard.createJob(offering);
						jobs.add(job);
					}
				}
			}
		}
	}

	public boolean shouldSkip() {
		return shouldSkip;
	}

	public void setShouldSkip(boolean skip) {
		this.shouldSkip = skip;
	}

	public OfferingOrFixInRepDetailPage getDetailPage() {
		return offeringDetailPage;
	}

	public void setSelection(Object[] selectedObjects) {
		// Passes the selection to the wizard, then refreshes the buttons so completion is
		// re-evaluated.
		wizard.setOfferingSelections(Arrays.asList(selectedObjects));
		wizard.getContainer().updateButtons();
	}

	public void setOfferingOrFixLicenseTypeMap(Map offeringOrFixLicenseTypeMap) {

	}

	public boolean canFlipToNextPage() {
		return isPageComplete();
	}
}
