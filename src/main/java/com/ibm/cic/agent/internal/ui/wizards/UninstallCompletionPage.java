/*
 * Builds the page shown after an uninstall has run: it splits the selected jobs into those whose
 * offering or fix is no longer installed in its profile and those still installed, and shows them
 * in one or two trees under a result message. createDetailControl calls checkUninstalledJobs
 * before creating any widget, because the two lists and the two all-fix flags decide the column
 * count, the filler widths and whether a second tree is built at all. setVisible later sets the
 * result text, the labels, the column headers and the tree input from those same lists, so it
 * depends on createDetailControl having run first. When only one list has entries, the first tree
 * and label are reused to show it, whether it holds successes or failures.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUILabelProvider;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.ProfilesJobFeatureContentProvider;
import com.ibm.cic.agent.internal.ui.utils.SummaryFeatureLabelProvider;
import com.ibm.cic.agent.internal.ui.utils.UpdateResultTreeViewerSorter;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Completion page to display the result of an uninstall instruction.
 *  
 */
public class UninstallCompletionPage extends RebootCompletionPage {

    /**
     * Header label above the first tree; its text is set in showUninstallDetails and may describe
     * failures when nothing was uninstalled.
     */
    private Label uninstalledPackageLabel;
    /**
     * Created only when both job lists are non-empty, so it stays null otherwise.
     */
    private Label notUninstalledPkgLabel;

    private TreeViewer uninstalledPkgTreeViewer;
    /**
     * Stays null unless both lists are non-empty; setVisible checks for this before reflowing it.
     */
    private TreeViewer notUninstalledPkgTreeViewer;

    /**
     * Shared label provider taken from the plugin; connected in the constructor and disconnected
     * in dispose.
     */
    private final AgentUILabelProvider agentLabelProvider;
    /**
     * Jobs whose offering or fix could not be found installed after the run; emptied and refilled
     * by each checkUninstalledJobs call.
     */
    private final List uninstalledJobs = new ArrayList();
    /**
     * Jobs whose offering or fix is still installed in its profile, meaning the uninstall did not
     * take effect for them.
     */
    private final List notUninstalledJobs = new ArrayList();
    /**
     * Set from AgentUIUtils.allFixJobs on the uninstalled list; when true, labels and the column
     * header use fix wording instead of package wording.
     */
    private boolean allUninstalledJobsAreFix = false;
    /**
     * Same as allUninstalledJobsAreFix, but computed over the jobs that are still installed.
     */
    private boolean allNonUninstalledJobsAreFix = false;

    /**
     * Passes an empty description to the parent and registers this page with the label provider,
     * which dispose undoes.
     */
    public UninstallCompletionPage(FormToolkit toolkit, AgentUIWizard wizard, IStatus status) {
        super(toolkit, Messages.UninstallCompletionPage_title, "", wizard, status); //$NON-NLS-1$
        super.setHelpRef("com.ibm.cic.agent.ui.UninstallCompletionPage"); //$NON-NLS-1$

        agentLabelProvider = AgentUI.getDefault().getLabelProvider();
        agentLabelProvider.connect(this);
    }

    @Override
    public void dispose() {
        agentLabelProvider.disconnect(this);
    }

    @Override
    protected Composite createDetailControl(Composite container) {
        // This must come first, because every layout choice below reads the lists and flags it
        // fills.
        checkUninstalledJobs();

        // composite to hold the whole page
        Composite detailComp = new Composite(container, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        detailComp.setLayout(gridLayout);
        detailComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // filler label 1
        Label fillerLabel1 = new Label(detailComp, SWT.NONE);
        // Filler on the left of the table area: 40 pixels wide when two trees sit side by side,
        // 150 when only one is shown, to narrow the single tree.
        GridData data = new GridData();
        if (!uninstalledJobs.isEmpty() && !notUninstalledJobs.isEmpty())
            data.widthHint = 40;
        else
            data.widthHint = 150;
        fillerLabel1.setLayoutData(data);

        // composite to hold all the tables with info
        Composite tableComp = new Composite(detailComp, SWT.NONE);
        GridLayout layout = new GridLayout();
        // Two columns put the success and failure trees next to each other; one column is used
        // when only one list has jobs.
        if (!uninstalledJobs.isEmpty() && !notUninstalledJobs.isEmpty())
            layout.numColumns = 2;
        else
            layout.numColumns = 1;
        tableComp.setLayout(layout);
        tableComp.setLayoutData(new GridData(GridData.FILL_BOTH));

        // The result text is created inside tableComp and is given tableComp's column count.
        createDetailResultTextControl(tableComp, layout.numColumns);

        // uninstalled packages
        Composite uninstalledPackageComp = new Composite(tableComp, SWT.NONE);
        uninstalledPackageComp.setLayout(new GridLayout());
        uninstalledPackageComp.setLayoutData(new GridData(GridData.FILL_BOTH));

        uninstalledPackageLabel = new Label(uninstalledPackageComp, SWT.NONE);

        int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.HIDE_SELECTION | SWT.FULL_SELECTION;
        uninstalledPkgTreeViewer = new TreeViewer(uninstalledPackageComp, style);
        GridData gd = new GridData(GridData.FILL_BOTH);

        // Sized to show six rows of the tree.
        gd.heightHint = uninstalledPkgTreeViewer.getTree().getItemHeight() * 6;
        gd.widthHint = 300;
        uninstalledPkgTreeViewer.getTree().setLayoutData(gd);
        uninstalledPkgTreeViewer.getTree().setLinesVisible(false);
        uninstalledPkgTreeViewer.getTree().setHeaderVisible(true);

        TreeColumn pkgCol = new TreeColumn(uninstalledPkgTreeViewer.getTree(), 8388608);
        pkgCol.setText(Messages.UninstallSummaryPage_uninstallPackage);

        TableLayout tableLayout = new TableLayout();
        // One column with weight 1, a minimum width of 280 and resizing allowed.
        tableLayout.addColumnData(new ColumnWeightData(1, 280, true));
        uninstalledPkgTreeViewer.getTree().setLayout(tableLayout);
        uninstalledPkgTreeViewer.setContentProvider(new ProfilesJobFeatureContentProvider(false));
        uninstalledPkgTreeViewer.setLabelProvider(new SummaryFeatureLabelProvider());
        // The tree stays empty here; showUninstallDetails sets its real input when the page
        // becomes visible.
        uninstalledPkgTreeViewer.setInput(null);
        uninstalledPkgTreeViewer.setSorter(new UpdateResultTreeViewerSorter(true));

        // not uninstalled packages
        if (!uninstalledJobs.isEmpty() && !notUninstalledJobs.isEmpty()) {

            Composite notUninstalledPkgComp = new Composite(tableComp, SWT.NONE);
            notUninstalledPkgComp.setLayout(new GridLayout());
            notUninstalledPkgComp.setLayoutData(new GridData(GridData.FILL_BOTH));

            notUninstalledPkgLabel = new Label(notUninstalledPkgComp, SWT.NONE);

            int notUninstalledStyle = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.HIDE_SELECTION | SWT.FULL_SELECTION;
            notUninstalledPkgTreeViewer = new TreeViewer(notUninstalledPkgComp, notUninstalledStyle);
            gd = new GridData(GridData.FILL_BOTH);

            // Also six rows tall, measured with the first tree's item height.
            gd.heightHint = uninstalledPkgTreeViewer.getTree().getItemHeight() * 6;
            gd.widthHint = 300;
            notUninstalledPkgTreeViewer.getTree().setLayoutData(gd);
            notUninstalledPkgTreeViewer.getTree().setLinesVisible(false);
            notUninstalledPkgTreeViewer.getTree().setHeaderVisible(true);

            TreeColumn notUinstalledPkgCol = new TreeColumn(notUninstalledPkgTreeViewer.getTree(), 8388608);

            // The header is picked at creation from allNonUninstalledJobsAreFix, and
            // showUninstallDetails sets the fix header again when the flag is true.
            if (!allNonUninstalledJobsAreFix)
                notUinstalledPkgCol.setText(Messages.UninstallSummaryPage_uninstallPackage);
            else
                notUinstalledPkgCol.setText(Messages.UpdateSummaryPage_colFix);

            TableLayout nonUninstallTableLayout = new TableLayout();
            nonUninstallTableLayout.addColumnData(new ColumnWeightData(1, 280, true));
            notUninstalledPkgTreeViewer.getTree().setLayout(nonUninstallTableLayout);
            notUninstalledPkgTreeViewer.setContentProvider(new ProfilesJobFeatureContentProvider(false));
            notUninstalledPkgTreeViewer.setLabelProvider(new SummaryFeatureLabelProvider());
            notUninstalledPkgTreeViewer.setInput(null);
            notUninstalledPkgTreeViewer.setSorter(new UpdateResultTreeViewerSorter());
        }

        // filler label 2
        Label fillerLabel2 = new Label(detailComp, SWT.NONE);
        // Matching filler on the right side of the three-column grid, using the same width rule as
        // the left filler.
        data = new GridData();
        if (!uninstalledJobs.isEmpty() && !notUninstalledJobs.isEmpty())
            data.widthHint = 40;
        else
            data.widthHint = 150;
        fillerLabel2.setLayoutData(data);

        return tableComp;
    }

    @Override
    public void setVisible(boolean visible) {
        // On show, the text and tree contents are filled first, and each changed control is then
        // reflowed before the whole page, so new sizes are accounted for before the parent makes
        // the page visible.
        if (visible) {
            showResultText();
            showUninstallDetails();
            reflowFor(resultText);
            reflowFor(uninstalledPkgTreeViewer.getTree());
            if (notUninstalledPkgTreeViewer != null) {
                reflowFor(notUninstalledPkgTreeViewer.getTree());
            }
            reflowFor(getControl());
        }

        super.setVisible(visible);
    }

    /**
     * Set result text according to final result
     */
    private void showResultText() {
        // result is held by the parent page; any value other than IStatus.OK, 3 or 2 shows the
        // failure message.
        if (result == IStatus.OK) {
            resultText.setText(Messages.UninstallCompletionPage_result_success);
        } else if (result == 3) {
            resultText.setText(Messages.UninstallCompletionPage_result_completeWithWarning);
        } else if (result == 2) {
            resultText.setText(Messages.UninstallCompletionPage_result_cancel);
        } else {
            resultText.setText(Messages.UninstallCompletionPage_result_fail);
        }
    }

    /**
     * Fills the labels and trees from the job lists; a size above 1 picks plural wording. For
     * example, with two removed offerings and one still-installed fix, the first label gets the
     * plural success text and the second label gets the singular fail-fix text.
     */
    private void showUninstallDetails() {
        if (!uninstalledJobs.isEmpty()) {
            // set text head for successfully uninstalled packages
            if (uninstalledJobs.size() > 1) {
                if (!allUninstalledJobsAreFix)
                    uninstalledPackageLabel.setText(Messages.UninstallCompletionPage_uninstallationsSuccessLabel);
                else
                    uninstalledPackageLabel.setText(Messages.UninstallCompletionPage_uninstallationsSuccessLabelFix);
            } else {
                if (!allUninstalledJobsAreFix)
                    uninstalledPackageLabel.setText(Messages.UninstallCompletionPage_uninstallSuccessLabel);
                else
                    uninstalledPackageLabel.setText(Messages.UninstallCompletionPage_uninstallSuccessLabelFix);
            }

            // set uninstalledPkgTreeViewer column header for fix
            if (allUninstalledJobsAreFix) {
                // The first tree has exactly one column, created in createDetailControl, so index
                // 0 is its header.
                TreeColumn col = uninstalledPkgTreeViewer.getTree().getColumn(0);
                col.setText(Messages.UpdateSummaryPage_colFix);
            }

            // set input for uninstalledPkgTreeViewer
            uninstalledPkgTreeViewer.setInput(AgentUIUtils.createProfileJobTreeView(uninstalledJobs));
            uninstalledPkgTreeViewer.expandAll();

            // set text head for fail to uninstall packages
            if (!notUninstalledJobs.isEmpty()) {

                // This branch is reached only when both lists are non-empty, which is exactly when
                // the second label and tree were created.
                if (notUninstalledJobs.size() > 1) {
                    if (!allNonUninstalledJobsAreFix)
                        notUninstalledPkgLabel.setText(Messages.UninstallCompletionPage_uninstallationsFailLabel);
                    else
                        notUninstalledPkgLabel.setText(Messages.UninstallCompletionPage_uninstallationsFailLabelFix);
                } else {
                    if (!allNonUninstalledJobsAreFix)
                        notUninstalledPkgLabel.setText(Messages.UninstallCompletionPage_uninstallationFailLabel);
                    else
                        notUninstalledPkgLabel.setText(Messages.UninstallCompletionPage_uninstallationFailLabelFix);
                }

                // set notUninstalledPkgTreeViewer column header for fix
                if (allNonUninstalledJobsAreFix) {
                    TreeColumn col = notUninstalledPkgTreeViewer.getTree().getColumn(0);
                    col.setText(Messages.UpdateSummaryPage_colFix);
                }

                // set input for notUninstalledPkgTreeViewer
                notUninstalledPkgTreeViewer.setInput(AgentUIUtils.createProfileJobTreeView(notUninstalledJobs));
                notUninstalledPkgTreeViewer.expandAll();
            }
        } else {
            // set text head for fail to uninstall packages
            if (notUninstalledJobs.size() > 1) {
                if (!allNonUninstalledJobsAreFix)
                    uninstalledPackageLabel.setText(Messages.UninstallCompletionPage_uninstallationsFailLabel);
                else
                    uninstalledPackageLabel.setText(Messages.UninstallCompletionPage_uninstallationsFailLabelFix);
            } else {
                if (!allNonUninstalledJobsAreFix)
                    uninstalledPackageLabel.setText(Messages.UninstallCompletionPage_uninstallationFailLabel);
                else
                    uninstalledPackageLabel.setText(Messages.UninstallCompletionPage_uninstallationFailLabelFix);
            }

            // set uninstalledPkgTreeViewer column header for fix
            if (allNonUninstalledJobsAreFix) {
                TreeColumn col = uninstalledPkgTreeViewer.getTree().getColumn(0);
                col.setText(Messages.UpdateSummaryPage_colFix);
            }

            // Shows the still-installed jobs in the first tree, whose column header reads as a
            // package unless all of them are fixes.
            uninstalledPkgTreeViewer.setInput(AgentUIUtils.createProfileJobTreeView(notUninstalledJobs));
            uninstalledPkgTreeViewer.expandAll();
        }

    }

    /**
     * Decides per selected job whether its removal took effect by asking the agent what is still
     * installed in the job's profile.
     */
    private void checkUninstalledJobs() {
        // Clearing first keeps repeated calls from adding the same job twice.
        uninstalledJobs.clear();
        notUninstalledJobs.clear();

        List selectedJobs = getSelectedJobs();
        for (int i = 0; i < selectedJobs.size(); i++) {
            AgentJob job = (AgentJob) selectedJobs.get(i);
            IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
            Profile profile = job.getProfile();
            // Jobs with no offering or fix are skipped and go into neither list.
            if (offeringOrFix != null) {
                // Defaults to uninstalled, so an offering or fix that is neither an IOffering nor
                // an IFix lands in uninstalledJobs.
                boolean offeringOrFixWasUninstalled = true;

                if (offeringOrFix instanceof IOffering) {
                    IOffering offering = (IOffering) offeringOrFix;
                    // An offering counts as still installed if the profile still has an installed
                    // offering with the same identity.
                    if (AgentUI.getDefault().getAgent().findInstalledOffering(profile, offering.getIdentity()) != null)
                        offeringOrFixWasUninstalled = false;
                } else if (offeringOrFix instanceof IFix) {
                    IFix fix = (IFix) offeringOrFix;
                    IFix[] installedFixes = AgentUI.getDefault().getAgent().getInstalledFixes(profile);
                    // A fix counts as still installed if it equals any fix the profile reports as
                    // installed; the loop stops at the first match.
                    for (IFix installedFix : installedFixes) {
                        if (fix.equals(installedFix)) {
                            offeringOrFixWasUninstalled = false;
                            break;
                        }
                    }
                }

                if (offeringOrFixWasUninstalled)
                    uninstalledJobs.add(job);
                else
                    notUninstalledJobs.add(job);
            }
        }

        // These flags are computed after both lists are complete, so they reflect every job that
        // was sorted into each list.
        allUninstalledJobsAreFix = AgentUIUtils.allFixJobs(uninstalledJobs);
        allNonUninstalledJobsAreFix = AgentUIUtils.allFixJobs(notUninstalledJobs);
    }

    @Override
    protected String getRebootRequestLabel() {
        // Uses the uninstall wording for the reboot prompt, drawn from the core shared UI message
        // bundle.
        return com.ibm.cic.agent.core.sharedUI.Messages.RebootCompletionPage_rebootUninstallLabel;
    }
}
