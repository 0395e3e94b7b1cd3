/*
 * Selects the profile to roll back and blocks moving on until the location checks pass.
 * getNextPage calls performLocationChecks, which first runs a permission check. If that passes, it
 * prepares the installed offerings and runs the rollback location check inside a socket-monitored
 * progress operation. The resulting status is stored and shown on the page under this page's
 * warning and error ids, and any error or cancel keeps the user here. setSelection stores the
 * chosen profiles in the owning PrimaryRollbackWizard, which performOfferingLocationCheck reads
 * later.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.LocationCheckManager;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.wizards.CustomMessageWizardPage;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;

public class RollbackProfileSelectionPage extends ProfileSelectionPage {

	/**
	 * Page-specific ids returned by the overrides below and passed to reportErrorOnPage, so
	 * location-check messages are tagged as belonging to this page.
	 */
	static final CustomMessageWizardPage.WarningId LOCATION_CHECK_WARNING = new CustomMessageWizardPage.WarningId();
	static final CustomMessageWizardPage.ErrorId LOCATION_CHECK_ERROR = new CustomMessageWizardPage.ErrorId();

	private final PrimaryRollbackWizard primaryRollbackWizard;

	public RollbackProfileSelectionPage(String title, String description, PrimaryRollbackWizard wizard) {
		super(title, description, wizard);
		super.setHelpRef("com.ibm.cic.agent.ui.RollbackProfileSelectionPage"); //$NON-NLS-1$
		primaryRollbackWizard = wizard;
	}

	@Override
	protected AgentUIWizard createInnerWizard() {
		// A profile doesn't need an inner wizard page during rollback
		return null;
	}

	@Override
	protected CustomMessageWizardPage.ErrorId getLocationCheckError() {
		return LOCATION_CHECK_ERROR;
	}

	@Override
	protected CustomMessageWizardPage.WarningId getLocationCheckWarning() {
		return LOCATION_CHECK_WARNING;
	}

	/*
	 * This method will perform location checks after selecting a profile
	 */
	@Override
	public IWizardPage getNextPage() {
		// Returning this page instead of the next one keeps the wizard in place when a check
		// fails.
		if (!performLocationChecks())
			return this;
		return getWizard().getNextPage(this);
	}

	private boolean performLocationChecks() {
		IStatus locationCheckStatus = performLocationPermissionCheck();

		if (!StatusUtil.isErrorOrCancel(locationCheckStatus)) {
			try {
				// Single-element array - Used to set result since they are passed as final
				final IStatus[] prepareStatus = { Status.OK_STATUS };
				final IStatus[] offeringLocationCheckStatus = { Status.OK_STATUS };
	
				performOfferingLocationCheck(prepareStatus, offeringLocationCheckStatus);
	
				// A failed preparation is shown in a dialog, and the method returns before
				// setLocationCheckStatus runs, so the page's stored status is left unchanged.
				if (StatusUtil.isErrorOrCancel(prepareStatus[0])) {
					// Report the failure status to user
					AgentUI.reportStatus(prepareStatus[0], true);
					return false;
				}
				// Get latest status
				locationCheckStatus = offeringLocationCheckStatus[0];
			} catch (InvocationTargetException ite) {
				AgentUI.reportException(ite);
				return false;
			} catch (InterruptedException ie) {
				AgentUI.reportException(ie);
				return false;
			}
		}
		
			

		setLocationCheckStatus(locationCheckStatus);
		reportErrorOnPage(locationCheckStatus, LOCATION_CHECK_ERROR, LOCATION_CHECK_WARNING);
		return !StatusUtil.isErrorOrCancel(locationCheckStatus);
	}

	private void performOfferingLocationCheck(final IStatus[] prepareStatus, final IStatus[] locationCheckStatus) throws InvocationTargetException, InterruptedException {
		final Profile[] profileArray = primaryRollbackWizard.getSelectedProfiles();

		CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				// Splits the progress into two equal parts: one for preparing offerings, one for
				// the location check.
				SplitProgressMonitor sm = new SplitProgressMonitor(monitor, 2);
				prepareStatus[0] = prepareInstalledOfferingsInSelectedProfile(sm.next());
				if (!StatusUtil.isErrorOrCancel(prepareStatus[0])) {
					// Runs only after preparation succeeded; otherwise the slot keeps OK_STATUS.
					// Only the first selected profile is checked.
					locationCheckStatus[0] = LocationCheckManager.getInstance().perform(profileArray[0],
							AgentJob.AgentJobType.ROLLBACK_JOB, sm.next());
				}
			}
		});
	}

	@Override
	protected void setSelection(Object[] selections) {
		super.setSelection(selections);
		// The cast needs selections to be a Profile[] at runtime, not just an array holding
		// profiles, or it throws ClassCastException.
		primaryRollbackWizard.setSelectedProfiles((Profile[]) selections);
	}

}
