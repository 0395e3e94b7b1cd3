/*
 * A primary page for choosing installed profiles, shown as a profile tree beside a details pane
 * with equal weights. Advancing runs a monitored task that prepares every offering and fix
 * installed in the selected profiles, and an error or cancel keeps the user on this page. Forward
 * navigation and page completion also depend on a stored location-check status, which subclasses
 * set and may pair with their own error and warning ids. A permission check over the selected
 * profiles' install locations is available to subclasses.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.parts.TreeSection;
import com.ibm.cic.common.ui.wizards.CustomMessageWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IDetailsPage;

/**
 * Profile selection page.  Before moving to the next page, prepares the offerings
 * and fixes installed in the selected profiles.
 */
public class ProfileSelectionPage extends AbstractAgentUIPrimaryPage {

	private ProfileSelectionSection profileSection;
    /**
     * Passed to the tree section when it is created, so it must be set through setInput before
     * createTreeSection runs.
     */
    protected Object[] input = null;
    /**
     * Null means no check has been recorded, which hasLocationCheckFailed treats as passed.
     */
    private IStatus locationCheckStatus;

    public ProfileSelectionPage(String pageName, String pageDesc, PrimaryWizard wizard) {
		super(pageName, pageDesc, wizard);
	}
	
	protected AgentUIWizard createInnerWizard() {
		return null;
	}

	protected TreeSection createTreeSection(IFormContext ui, Composite sectionsForm) {
		// The section is kept so that setVisible can give it focus each time the page is shown.
		profileSection = new ProfileSelectionSection(ui, sectionsForm, this, input);
		return profileSection;
	}
	
	public void setVisible(boolean newVisibility) {
		if (newVisibility) {
            if (profileSection !=null) {
                profileSection.setFocus();
            }
        }
		super.setVisible(newVisibility);
	}
	
	public IWizardPage getNextPage() {
		// A one-element array lets the anonymous runnable hand its status back to this method.
		final IStatus[] result = new Status[1];
		try {
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					result[0] = prepareInstalledOfferingsInSelectedProfile(monitor);
				}
			});
			// An error or cancel from preparation returns this page, so the wizard does not
			// advance.
			if (StatusUtil.isErrorOrCancel(result[0])) {
				return ProfileSelectionPage.this;
			}
		} catch (InterruptedException e) {
			AgentUI.reportException(e);
			// A failed or interrupted run is reported, and the user stays on this page.
			return ProfileSelectionPage.this;
		} catch (InvocationTargetException e) {
			AgentUI.reportException(e);
			return ProfileSelectionPage.this;
		}

		return super.getNextPage();
	}
	
	public boolean canFlipToNextPage() {
		if (super.canFlipToNextPage()) {
			// Even when the base class allows advancing, a failed location check blocks it.
			return !hasLocationCheckFailed();
		}
		return false;
	}
	
	protected boolean hasLocationCheckFailed() {
		if (locationCheckStatus == null) {
			return false;
		}
		return StatusUtil.isErrorOrCancel(locationCheckStatus);
	}
	
	protected void setLocationCheckStatus(IStatus status) {
		this.locationCheckStatus = status;
	}
	
	protected void resetLocationCheckStatus() {
		// Marks the check as passed, then hands any subclass-defined error or warning id to
		// setErrorState or setWarningState; with the default null ids, neither is called.
		locationCheckStatus = Status.OK_STATUS;
		if (getLocationCheckError() != null) {
			setErrorState(getLocationCheckError(), null);
		}
		if (getLocationCheckWarning() != null) {
			setWarningState(getLocationCheckWarning(), null);
		}
	}
	
	protected CustomMessageWizardPage.ErrorId getLocationCheckError() {
		return null;
	}
	
	protected CustomMessageWizardPage.WarningId getLocationCheckWarning() {
		return null;
	}
	
    protected IStatus prepareInstalledOfferingsInSelectedProfile(IProgressMonitor monitor) {
    	// Prepares without resolving.
    	return prepareInstalledOfferingsInSelectedProfile(true, monitor);
    }


    /**
     * Prepare installed offerings and fixes in the selected profile(s),
     * optionally resolving them as well.
     */
    protected IStatus prepareInstalledOfferingsInSelectedProfile(boolean prepareOnly, IProgressMonitor monitor) {
        Agent agent = AgentUI.getDefault().getAgent();
        List offeringOrFixesToPrepare = new ArrayList();
        Object[] myselections = getSelections();
        // Non-profile selections are skipped. An offering installed in two selected profiles is
        // added once for each profile.
        for (Object element : myselections) {
            if (element instanceof Profile) {
                IOffering[] offerings = agent.getInstalledOfferings((Profile) element);
                for (IOffering offering : offerings) {
                    offeringOrFixesToPrepare.add(offering);
                }
                IFix[] fixes = agent.getInstalledFixes((Profile) element);
                for (IFix fix : fixes) {
                    offeringOrFixesToPrepare.add(fix);
                }
            }
        }
        // With nothing installed, bundle unloading and preparation are both skipped and OK is
        // returned.
        if (!offeringOrFixesToPrepare.isEmpty()) {
	        // Splits the monitor 1 to 3, so unloading gets a quarter of the progress and
	        // preparation three quarters.
	        SplitProgressMonitor sm = new SplitProgressMonitor(monitor, new int[] { 1, 3 });
	        IStatus unloadStatus = Agent.getInstance().unloadAgentBundles(sm.next());
	        if (!unloadStatus.isOK()) {
	            // A failed unload is reported but does not stop preparation; only the preparation
	            // status is returned.
	            AgentUI.reportStatus(unloadStatus, false);
	        }
            IStatus status = Status.OK_STATUS;
	        if (prepareOnly) {
                status = SharedUIUtils.prepareOfferingsAndFixes(offeringOrFixesToPrepare, sm.next());
            } else {
                status = SharedUIUtils.prepareAndResolveOfferingsAndFixes(offeringOrFixesToPrepare, false, sm.next());
            }
            return status;
        }
        return Status.OK_STATUS;
    }

	protected CicMultiStatus performLocationPermissionCheck() {
		CicMultiStatus status = Statuses.ST.createMultiStatus();
		Object[] currentSelections = getSelections();
		
		Profile[] profiles = new Profile[0];
		// Also a runtime array-type test: any other array leaves profiles empty, so no location is
		// checked.
		if (currentSelections instanceof Profile[]) {
			profiles = (Profile[]) currentSelections;
		}
		
		for (Profile profile : profiles) {
			status.add(AgentUtil.validateInstallDirectoryPermissions(profile.getInstallLocation()));
		}
		
		// The summary message is replaced only when at least one location check gave an error.
		if (status.matches(IStatus.ERROR)) {
			status.setMessage(Messages.ProfileSelectionPage_Permission_Check_ErrMsg);
		}
		
		return status;
	}
		
    protected IDetailsPage createDetailsSection() {
        return new ProfileDetailsPage();
    }
    
    protected int[] getWeights() {
    	return new int[] { 50, 50 };
    }

    public boolean isPageComplete() {
    	// Completion follows canFlipToNextPage, so a failed location check also marks the page
    	// incomplete.
    	return canFlipToNextPage();
    }
    
    protected void setInput(Object[] inputElements) {
    	this.input = inputElements;
    }

}
