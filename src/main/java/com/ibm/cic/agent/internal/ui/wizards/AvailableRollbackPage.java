/*
 * Backs the rollback wizard page where the user picks rollback jobs and lets the page advance only
 * after the current selection has been validated. validateSelectedOfferings runs in a monitored
 * runnable. It unloads bundles for deselected offerings, then prepares, resolves and prechecks
 * newly added jobs. It then checks applicability, installability and dependencies of the whole
 * selection, stopping at the first error or cancel. The outcome sets validationSuccess and this
 * page's warning and error messages; together with the wizard's hasSelectedJob, that flag gates
 * canFlipToNextPage and isPageComplete. Afterwards the tree selection and the wizard's constructed
 * wizard are brought in line with the validated selection.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.utils.AgentUIDependenciesCheckUtils;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.parts.TreeSection;
import com.ibm.cic.common.ui.wizards.CustomMessageWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

public class AvailableRollbackPage extends AbstractAgentUIPrimaryPage {
    /**
     * Assigned in createTreeSection; setVisible dereferences it, so the tree section must exist
     * before the page is first shown.
     */
    private AvailableRollbackSection rollbackSection;
    /**
     * Written only by validateSelectedOfferings and false until the first validation, so a fresh
     * page cannot complete even with jobs selected.
     */
    private boolean validationSuccess = false;
    private final PrimaryRollbackWizard primaryRollbackWizard;
    /**
     * Keys for this page's own warning and error entries, so each can be set or cleared without
     * touching other messages.
     */
    private final CustomMessageWizardPage.WarningId rollbackWarning = new CustomMessageWizardPage.WarningId();
    private final CustomMessageWizardPage.ErrorId rollbackError = new CustomMessageWizardPage.ErrorId();

    public AvailableRollbackPage(String title, String description, PrimaryRollbackWizard primaryRollbackWizard) {
        super(title, description, primaryRollbackWizard);
        super.setHelpRef("com.ibm.cic.agent.ui.AvailableRollbackPage"); //$NON-NLS-1$
        this.primaryRollbackWizard = primaryRollbackWizard;
    }

    @Override
    protected TreeSection createTreeSection(IFormContext formContext, Composite parent) {
        rollbackSection = new AvailableRollbackSection(formContext, parent, this);
        return rollbackSection;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Showing the page clears both messages and rechecks the section's input;
        // validationSuccess is left as the last validation set it.
        if (visible) {
            setWarningState(rollbackWarning, null);
            setErrorState(rollbackError, null);
            rollbackSection.checkInputChanged();
            rollbackSection.setFocus();
        }
    }

    @Override
    protected AgentUIWizard createInnerWizard() {
        RollbackWizard innerWizard = new RollbackWizard();

        return innerWizard;
    }

    @Override
    public boolean canFlipToNextPage() {
        // Both conditions are needed: a selected job in the wizard and a validation that ended
        // without error or cancel.
        if ((primaryRollbackWizard.hasSelectedJob() && validationSuccess)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isPageComplete() {
        if ((primaryRollbackWizard.hasSelectedJob() && validationSuccess)) {
            return true;
        }
        return false;
    }

    @Override
    public IWizardPage getNextPage() {
        return super.getNextPage();
    }

    /**
     * A null list falls back to all of the wizard's jobs; any other list, even an empty one, is
     * passed through unchanged.
     */
    private IStatus prepareAndResolveJobs(List jobs, IProgressMonitor monitor) {
        if (jobs == null) {
            return SharedUIUtils.prepareAndResolveSelectedJobs(primaryRollbackWizard.getJobs(), monitor);
        }

        return SharedUIUtils.prepareAndResolveSelectedJobs(jobs, monitor);
    }

    /**
     * addedJobs and deselectedJobs describe the latest change; when both are null the whole
     * selection is prepared, as on a first validation.
     */
    public void validateSelectedOfferings(final List addedJobs, final List deselectedJobs) {
        try {
            // One-element array so the anonymous runnable can hand its final status back to this
            // method.
            final IStatus[] status = { Status.OK_STATUS };

            // Snapshot taken before the run; every later check and the selection sync use this
            // same list.
            final List selectedJobs = primaryRollbackWizard.getSelectedJobs();
            final AgentJob[] selectedJobsArray = AgentJob.toArray(selectedJobs);
            CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
                public void run(IProgressMonitor pm) {
                    try {

                        // Tick weights for the sm.next() slices, taken in order: unload, prepare,
                        // precheck, install check, dependency check. With added jobs only, for
                        // example, 2,1,2,1 covers prepare, precheck, install and dependencies.
                        int[] taskTicks = null;
                        if ((addedJobs != null && !addedJobs.isEmpty()) || (deselectedJobs != null && !deselectedJobs.isEmpty())) {
                            if (addedJobs == null || addedJobs.isEmpty()) {
                                taskTicks = new int[] { 1, 2, 1 };
                            } else if (deselectedJobs == null || deselectedJobs.isEmpty()) {
                                taskTicks = new int[] { 2, 1, 2, 1 };
                            } else {
                                taskTicks = new int[] { 1, 2, 1, 2, 1 };
                            }
                        } else {
                            taskTicks = new int[] { 2, 1, 2, 1 };
                        }
                        SplitProgressMonitor sm = new SplitProgressMonitor(pm, Messages.InstalledOfferingPage_validatePkgProgress, taskTicks);

                        // Deselected offerings are unloaded first, skipping jobs without an
                        // offering; unload failures are reported but never change status[0].
                        if (deselectedJobs != null && !deselectedJobs.isEmpty()) {
                            List unloadOfferingOrFixes = new ArrayList();
                            for (int i = 0; i < deselectedJobs.size(); ++i) {
                                IOfferingOrFix offeringOrFix = ((AgentJob) deselectedJobs.get(i)).getOfferingOrFix();
                                if (offeringOrFix != null) {
                                    unloadOfferingOrFixes.add(offeringOrFix);
                                }
                            }
                            CicMultiStatus unloadStatus = Statuses.ST.createMultiStatus();
                            // One equal tick per offering, so three offerings each get a third of
                            // the unload slice.
                            SplitProgressMonitor unloadMonitor = new SplitProgressMonitor(sm.next(), unloadOfferingOrFixes.size());
                            for (int i = 0; i < unloadOfferingOrFixes.size(); ++i) {
                                IOfferingOrFix offeringOrFix = (IOfferingOrFix) unloadOfferingOrFixes.get(i);
                                unloadStatus.add(Agent.getInstance().unloadAgentBundles(offeringOrFix, unloadMonitor.next()));
                            }
                            if (!unloadStatus.isOK()) {
                                AgentUI.reportStatus(unloadStatus, false);
                            }
                        }

                        // Collects each step's non-failing result so warnings from several steps
                        // can be shown together.
                        CicMultiStatus warningStatus = Statuses.ST.createMultiStatus(
                                com.ibm.cic.common.core.utils.Messages.MultipleWarnings, new Object[0]);
                        // Added jobs are prepared if there are any, the whole selection when both
                        // lists are null, and nothing for a pure deselection.
                        List jobsToPrepare = null;
                        if (addedJobs != null && !addedJobs.isEmpty()) {
                            jobsToPrepare = addedJobs;
                        } else if (addedJobs == null && deselectedJobs == null) {
                            jobsToPrepare = selectedJobs;
                        }
                        if (jobsToPrepare != null) {
                            status[0] = prepareAndResolveJobs(jobsToPrepare, sm.next());
                            // Each later step runs only while the chain has no error or cancel;
                            // the previous result is added to the warnings before status[0] is
                            // overwritten.
                            if (!StatusUtil.isErrorOrCancel(status[0])) {
                                warningStatus.add(status[0]);
                                status[0] = AgentUIUtils.runPrecheckBundlesWithMonitor(jobsToPrepare, false, sm.next());
                            }
                        }
                        if (!StatusUtil.isErrorOrCancel(status[0])) {
                            warningStatus.add(status[0]);
                            // Applicability is checked on the full selection and needs no monitor
                            // slice.
                            status[0] = AgentUtil.getOfferingsApplicability(selectedJobs, selectedJobsArray);
                        }

                        if (!StatusUtil.isErrorOrCancel(status[0])) {
                            warningStatus.add(status[0]);
                            AbstractJob[] jobs = (AbstractJob[]) selectedJobs.toArray(new AbstractJob[selectedJobs.size()]);
                            status[0] = AgentUI.getDefault().getAgent().checkInstall(jobs, sm.next());
                        }
                        if (!StatusUtil.isErrorOrCancel(status[0])) {
                            warningStatus.add(status[0]);
                            try {
                                AbstractJob[] jobs = (AbstractJob[]) selectedJobs.toArray(new AbstractJob[selectedJobs.size()]);
                                status[0] = AgentUIDependenciesCheckUtils.checkDependenciesProfilePrepareUnprepareFinal(jobs, sm.next());
                            } catch (CoreException e) {
                                status[0] = new Status(IStatus.ERROR, "com.ibm.cic.agent.ui", //$NON-NLS-1$
                                        com.ibm.cic.agent.internal.ui.Messages.AvailableOfferingPage_dependencyException, e);
                            }
                        }
                        if (!StatusUtil.isErrorOrCancel(status[0])) {
                            warningStatus.add(status[0]);
                            IStatus[] children = warningStatus.getChildren();
                            // Exactly one collected child is returned as is rather than wrapped;
                            // otherwise the whole multi-status becomes the result.
                            if (children != null && children.length == 1) {
                                status[0] = children[0];
                            } else {
                                status[0] = warningStatus;
                            }
                        }
                    } finally {
                        // Done in finally so the monitor always completes, even when a step
                        // throws.
                        pm.done();
                    }
                }
            });

            // Error or cancel blocks the page and replaces any warning with an error.
            if (StatusUtil.isErrorOrCancel(status[0])) {
                validationSuccess = false;

                setWarningState(rollbackWarning, null);
                String errorMsg = status[0].getMessage().trim();
                // A blank message gets the generic cannot-rollback text; a multi-status is rebuilt
                // with its severity, code, children and exception so the details are kept.
                if (errorMsg.length() > 0) {
                    setErrorStateWithStatus(rollbackError, status[0]);
                } else {
                    if (status[0].isMultiStatus()) {
                        CicMultiStatus errorMultiStatus = Statuses.ST.createMultiStatus(status[0].getSeverity(),
                                status[0].getCode(), status[0].getChildren(), status[0].getException(),
                                com.ibm.cic.agent.internal.ui.Messages.AvailableRollbackPage_cannotRollbackPkg,
                                new Object[0]);
                        setErrorStateWithStatus(rollbackError, errorMultiStatus);
                    } else {
                        setErrorState(rollbackError,
                                com.ibm.cic.agent.internal.ui.Messages.AvailableRollbackPage_cannotRollbackPkg);
                    }
                }
                // The dialog opens only for a multi-status with children; it receives the generic
                // text only when the status has no message of its own.
                if (status[0].isMultiStatus() && status[0].getChildren() != null && status[0].getChildren().length > 0) {
                    String message = null;
                    if (status[0].getMessage().trim().length() == 0) {
                        message = com.ibm.cic.agent.internal.ui.Messages.AvailableRollbackPage_cannotRollbackPkg;
                    }
                    WrapDetailUIDErrorDialog errorDialog = new WrapDetailUIDErrorDialog(AgentUI.getActiveWorkbenchShell(),
                            com.ibm.cic.common.core.sharedUI.Messages.DialogTitle_Error, message, status[0],
                            15);
                    errorDialog.open();
                }
            } else if (status[0].matches(IStatus.WARNING)) {
                validationSuccess = true;

                setWarningStateWithStatus(rollbackWarning, status[0]);
                setErrorState(rollbackError, null);
            } else {
                validationSuccess = true;

                setWarningState(rollbackWarning, null);
                setErrorState(rollbackError, null);
            }

            // A null selection from the tree counts as empty, so it differs from any non-empty job
            // list.
            List currentSelections = null;
            Object[] selectionArray = getSelections();
            if (selectionArray == null) {
                currentSelections = new ArrayList();
            } else {
                currentSelections = Arrays.asList(selectionArray);
            }
            // When the tree disagrees with the validated jobs, the tree is reset to them and the
            // wizard gets a freshly built constructed wizard.
            if (!AgentUIUtils.sameJobs(selectedJobs, currentSelections)) {
                AbstractJob[] jobs = (AbstractJob[]) selectedJobs.toArray(new AbstractJob[selectedJobs.size()]);
                setSelection(jobs);
                primaryRollbackWizard.setConstructedWizard(getConstructedWizard());
            }
        } catch (InvocationTargetException e) {
            AgentUI.reportException(e);
        } catch (InterruptedException e) {
            AgentUI.reportException(e);
        }
    }

    /**
     * Profiles come from the wizard's current selection, not from this page.
     */
    protected Profile[] getProfiles() {
        return primaryRollbackWizard.getSelectedProfiles();
    }

    protected PrimaryRollbackWizard getPrimaryRollbackWizard() {
        return primaryRollbackWizard;
    }

    @Override
    protected int[] getWeights() {
        // Returns a new array on each call, so callers may change it without affecting later
        // layouts.
        return new int[] { 60, 40 };
    }
}
