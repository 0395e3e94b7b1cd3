/*
 * Lets the user pick installed profiles to modify, then gates the move to the next wizard page on
 * checks. Preparation builds a ModifyJob for every installed offering and fix in each selected
 * Profile and runs the precheck bundles over those jobs. getNextPage first runs the location
 * permission check. Only if that is not an error or cancel does it run the offering location
 * check, which loads service repositories and then asks LocationCheckManager about the first
 * selected profile inside a socket-monitored runnable. The final status is stored with
 * setLocationCheckStatus and reported on the page, and the wizard stays on this page when it is an
 * error or cancel.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.LocationCheckManager;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.ServiceRepositoryUtils;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.wizards.CustomMessageWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;

public class ModifyProfileSelectionPage extends ProfileSelectionPage {

	static final CustomMessageWizardPage.WarningId LOCATION_CHECK_WARNING = new CustomMessageWizardPage.WarningId();
	static final CustomMessageWizardPage.ErrorId LOCATION_CHECK_ERROR = new CustomMessageWizardPage.ErrorId();

	public ModifyProfileSelectionPage(String message1, String message2, PrimaryWizard wizard) {
		super(message1, message2, wizard);
		super.setHelpRef("com.ibm.cic.agent.ui.ModifyProfileSelectionPage"); //$NON-NLS-1$
	}

	protected AgentUIWizard createInnerWizard() {
		return new ModifyWizard();
	}

	protected IStatus prepareInstalledOfferingsInSelectedProfile(IProgressMonitor monitor) {
		IStatus returnStatus = Status.OK_STATUS;

		// Progress is split 3:1 between the superclass preparation and the precheck run that
		// follows it.
		SplitProgressMonitor sm = new SplitProgressMonitor(monitor, new int[] { 3, 1 });
		returnStatus = super.prepareInstalledOfferingsInSelectedProfile(false, sm.next());

		// The precheck runs only when the superclass preparation neither failed nor was cancelled;
		// otherwise that status is returned unchanged.
		if (!StatusUtil.isErrorOrCancel(returnStatus)) {
			Object[] selectionArray = getSelections();
			List selectedJobs = new ArrayList();
			// Selections that are not Profile instances are skipped, so a selection with no
			// profiles yields an empty job list for the precheck.
			SELECTION_LOOP: for (Object selectedItem : selectionArray) {
				if (!(selectedItem instanceof Profile))
					continue SELECTION_LOOP;

				Profile selectedProfile = (Profile) selectedItem;
				IOffering[] offerings = Agent.getInstance().getInstalledOfferings(selectedProfile);
				INSTALLED_OFFERING_LOOP: for (IOffering offering : offerings) {
					selectedJobs.add(new ModifyJob(selectedProfile, offering));
				}
				IFix[] fixes = Agent.getInstance().getInstalledFixes(selectedProfile);
				INSTALLED_OFFERING_LOOP: for (IFix fix : fixes) {
					selectedJobs.add(new ModifyJob(selectedProfile, fix));
				}
			}

			// The precheck status replaces the preparation status, so a warning from the first
			// step is not returned once the precheck has run.
			returnStatus = AgentUIUtils.runPrecheckBundlesWithMonitor(selectedJobs, false, sm.next());
		}
		// done is called on the outer monitor on both the success path and the early-failure path.
		monitor.done();
		return returnStatus;
	}

	protected void loadServiceRepositoriesForInstalledOfferingsInSelectedProfile(IProgressMonitor monitor) {
		Agent agent = AgentUI.getDefault().getAgent();

		List offeringsToScanForServiceReps = new ArrayList();

		Object[] selectionArray = getSelections();
		// Offerings from every selected profile go into one flat list, so a single repository load
		// call covers all of them; installed fixes are not included here.
		SELECTION_LOOP: for (Object element : selectionArray) {
			if (!(element instanceof Profile))
				continue SELECTION_LOOP;
			IOffering[] offerings = agent.getInstalledOfferings((Profile) element);

			INSTALLED_OFFERING_LOOP: for (IOffering offering : offerings) {
				offeringsToScanForServiceReps.add(offering);
			}
		}
		ServiceRepositoryUtils.loadServiceRepositoriesIfPrefIsSet(agent.getRepositoryGroup(), (IOffering[]) offeringsToScanForServiceReps.toArray(new IOffering[offeringsToScanForServiceReps.size()]), monitor);

	}

	protected CustomMessageWizardPage.ErrorId getLocationCheckError() {
		return LOCATION_CHECK_ERROR;
	}

	protected CustomMessageWizardPage.WarningId getLocationCheckWarning() {
		return LOCATION_CHECK_WARNING;
	}

	public IWizardPage getNextPage() {
		// Returning this page instead of the next one keeps the wizard in place while an error is
		// shown; warnings still let the user continue.
		if (!performLocationChecks()) {
			return this;
		}
		return super.getNextPage();
	}

	/**
	 * 
	 * @return true if checks pass or there were only warnings
	 */
	private boolean performLocationChecks() {
		// The permission check runs first; the offering check runs only if it passed or gave only
		// warnings, and its status then replaces the permission status.
		IStatus status = performLocationPermissionCheck();
		if (!StatusUtil.isErrorOrCancel(status)) {
			try {
				status = performOfferingLocationCheck();
			} catch (InvocationTargetException ite) {
				// On an exception the error is reported and false is returned without updating the
				// stored location status or the page message.
				AgentUI.reportException(ite);
				return false;
			} catch (InterruptedException ie) {
				AgentUI.reportException(ie);
				return false;
			}
		}
		// The stored status and the page message are refreshed on each attempt, so an error left
		// from an earlier attempt is replaced once the checks pass.
		setLocationCheckStatus(status);

		reportErrorOnPage(status, LOCATION_CHECK_ERROR, LOCATION_CHECK_WARNING);

		return !StatusUtil.isErrorOrCancel(status);

	}

	private IStatus performOfferingLocationCheck() throws InvocationTargetException, InterruptedException {
		// A one-element array lets the anonymous runnable hand its status back to this method.
		final IStatus[] result = new Status[1];

		final Profile[] profileArray = (Profile[]) getSelections();

		CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				// Within the runnable, two thirds of the progress go to loading service
				// repositories and one third to the location check. The repositories are loaded
				// first so they are present when the check runs.
				SplitProgressMonitor pm = new SplitProgressMonitor(monitor, new int[] { 2, 1 });

				loadServiceRepositoriesForInstalledOfferingsInSelectedProfile(pm.next());

				// Only the first selected profile is passed to the location check, with the modify
				// job type.
				result[0] = LocationCheckManager.getInstance().perform(profileArray[0], AgentJob.AgentJobType.MODIFY_JOB, pm.next());
			}
		});

		IStatus status = result[0];
		return status;
	}
}
