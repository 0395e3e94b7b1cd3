/*
 * Builds the page shown after an install run. It sorts the selected jobs into installed and
 * not-installed lists by comparing each job's offering or fix with what the agent reports as
 * installed, then lays out headings and tree viewers for those lists. When nothing failed,
 * launchers exist and no reboot is pending, the right column offers radio buttons for choosing a
 * launcher in place of a failure tree. createDetailControl builds the widgets and fills the lists,
 * and setVisible later fills the widgets from those lists, so the two must run in that order.
 * performDone then reboots, launches the chosen launcher, or arranges a relaunch or a workbench
 * restart when an agent profile was selected and nothing failed.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentInstall;
import com.ibm.cic.agent.core.AgentRelaunch;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.factories.LauncherFactory;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.InstallAgentUtils;
import com.ibm.cic.agent.internal.ui.utils.UpdateResultContentProvider;
import com.ibm.cic.agent.internal.ui.utils.UpdateResultLabelProvider;
import com.ibm.cic.agent.internal.ui.utils.UpdateResultTreeViewerSorter;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.RebootRequest;
import com.ibm.cic.common.ui.services.UiServices;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class InstallCompletionPage extends RebootCompletionPage {
    /**
     * Heading above the first tree. It shows the installed-package wording, or the failure wording
     * when no job installed.
     */
    protected Label installedPkgLabel;

    /**
     * Created only in the two-column layout, so it is null in one-column mode. showInstallDetails
     * writes to it only when both lists are non-empty, which always means two columns.
     */
    protected Label launcherOrNotInstalledPkgLabel;

    protected TreeViewer installedPkgViewer;

    /**
     * Created only when both job lists are non-empty and no launchers are offered; otherwise it
     * stays null, which is why setVisible checks it.
     */
    protected TreeViewer notInstalledPkgViewer;

    private Label installIMLabel;

    private Label restartIMLabel;

    /**
     * Jobs whose offering is installed at the same version, or whose fix is installed, including a
     * "self" job. The list is cleared and refilled by checkInstalledJobs.
     */
    protected List installedAgentNProductJobs = new ArrayList();

    /**
     * Jobs whose install could not be confirmed: a different or missing installed version, or a
     * fix not found.
     */
    protected List notInstalledJobs = new ArrayList();

    /**
     * Set when a "self" job's offering is found installed at the same version. checkInstalledJobs
     * never resets it to false.
     */
    private boolean isIMInstalled = false;

    public InstallCompletionPage(FormToolkit toolkit,
            AgentUIWizard wizard, IStatus rebootStatus) {
        super(toolkit, Messages.InstallCompletionPage_title, "", wizard, rebootStatus); //$NON-NLS-1$

        setHelpRef("com.ibm.cic.agent.ui.InstallCompletionPage"); //$NON-NLS-1$
    }

    /**
     * Launchers are offered only when no job failed and the inherited flag reports launchers with
     * no reboot pending. That flag is computed in createDetailControl, so a call made before that
     * point reads an old value.
     */
    private boolean displayLaunchers() {
        if (notInstalledJobs.isEmpty() && hasLauncherAndNoRebootRequested)
            return true;
        return false;
    }

    /**
     * Two columns are used when launchers are shown or when there are both successes and failures.
     * For example, 2 installed, 0 failed and no launchers gives one column.
     */
    private boolean displayTwoColumns() {
        if (displayLaunchers() || (!installedAgentNProductJobs.isEmpty() && !notInstalledJobs.isEmpty()))
            return true;
        return false;
    }

    protected Composite createDetailControl(Composite container) {
        // The job lists must be filled before the flag below and every displayTwoColumns call read
        // them.
        checkInstalledJobs();
        checkExistence();
        // This must come before the first displayTwoColumns call, because displayLaunchers reads
        // this flag.
        hasLauncherAndNoRebootRequested = !launchers.isEmpty() && !RebootRequest.isSet();

        // A three-column outer grid places the detail composite between two empty filler labels of
        // equal width.
        Composite tempComp = getToolkit().createComposite(container);
        GridLayout tempLayout = new GridLayout();
        tempLayout.numColumns = 3;
        tempComp.setLayout(tempLayout);
        tempComp.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label tempLabel1 = getToolkit().createLabel(tempComp, ""); //$NON-NLS-1$
        GridData tempGD = new GridData();
        // Narrow 20-pixel fillers leave room for two panes; 150-pixel fillers centre a single
        // pane.
        int fillerWidth = 0;
        if (displayTwoColumns())
            fillerWidth = 20;
        else
            fillerWidth = 150;
        tempGD.widthHint = fillerWidth;
        tempLabel1.setLayoutData(tempGD);

        Composite detailComp = getToolkit().createComposite(tempComp);
        GridLayout gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 0;
        if (displayTwoColumns()) {
            gridLayout.numColumns = 2;
            gridLayout.makeColumnsEqualWidth = true;
        }
        detailComp.setLayout(gridLayout);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 200;
        detailComp.setLayoutData(data);

        // Kept so that each spanning child below covers the whole row, whether 1 or 2 columns.
        int detailCompNumColumns = gridLayout.numColumns;
        createDetailResultTextControl(detailComp, detailCompNumColumns);

        // create the label
        Composite labelComp = getToolkit().createComposite(detailComp);
        GridData compGridData = new GridData();
        compGridData.grabExcessHorizontalSpace = true;
        compGridData.horizontalAlignment = GridData.FILL;
        compGridData.horizontalSpan = detailCompNumColumns;
        labelComp.setLayoutData(compGridData);
        GridLayout compLayout = new GridLayout();
        compLayout.marginBottom = 0;
        compLayout.verticalSpacing = 0;
        if (displayTwoColumns()) {
            compLayout.numColumns = 2;
            compLayout.makeColumnsEqualWidth = true;
            compLayout.horizontalSpacing = 10;
        }
        labelComp.setLayout(compLayout);
        // The text stays empty until showInstallDetails sets it when the page becomes visible.
        installedPkgLabel = getToolkit().createLabel(labelComp, "", SWT.WRAP); //$NON-NLS-1$
        GridData gridData = new GridData();
        gridData.widthHint = 300;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = SWT.BEGINNING;
        gridData.grabExcessHorizontalSpace = true;
        installedPkgLabel.setLayoutData(gridData);

        // Same test as the layout above, so the second label exists exactly when there are two
        // columns.
        if (displayTwoColumns()) {
            launcherOrNotInstalledPkgLabel = getToolkit().createLabel(labelComp, ""); //$NON-NLS-1$
            gridData = new GridData();
            gridData.widthHint = 300;
            gridData.horizontalAlignment = GridData.FILL;
            gridData.verticalAlignment = SWT.BEGINNING;
            gridData.grabExcessHorizontalSpace = true;
            launcherOrNotInstalledPkgLabel.setLayoutData(gridData);
        }

        // create tree viewer
        Composite treeComp = getToolkit().createComposite(detailComp);
        compGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        compGridData.horizontalSpan = detailCompNumColumns;
        treeComp.setLayoutData(compGridData);
        compLayout = new GridLayout();
        if (displayTwoColumns()) {
            compLayout.numColumns = 2;
            compLayout.makeColumnsEqualWidth = true;
            compLayout.horizontalSpacing = 10;
        }
        treeComp.setLayout(compLayout);

        int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.HIDE_SELECTION | SWT.FULL_SELECTION;
        installedPkgViewer = new TreeViewer(treeComp, style);
        getToolkit().adapt(installedPkgViewer.getControl(), true, true);
        data = new GridData(GridData.FILL_BOTH);
        // The height follows the row height. For example, 18-pixel items give a 108-pixel hint,
        // enough for six rows.
        data.heightHint = installedPkgViewer.getTree().getItemHeight() * 6; // display 6 rows
        data.widthHint = 300;
        installedPkgViewer.getTree().setLayoutData(data);
        installedPkgViewer.getTree().setLinesVisible(false);
        configureInstalledPkgViewer();
        // No input yet; showInstallDetails supplies the feature tree later.
        installedPkgViewer.setInput(null);

        if (displayTwoColumns()) {
            // displayLaunchers implies notInstalledJobs is empty, so this branch never needs the
            // failure tree.
            if (displayLaunchers()) {
                launcherOrNotInstalledPkgLabel.setText(Messages.InstallCompletionPage_launchPkgLabel);
                // create "launch selected package(s)" control
                launcherButtons = new ArrayList();
                ScrolledComposite scrolled = new ScrolledComposite(treeComp, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
                scrolled.setExpandHorizontal(true);
                scrolled.setExpandVertical(true);
                scrolled.setLayoutData(new GridData(GridData.FILL_BOTH));
                Composite buttonsComp = new Composite(scrolled, SWT.NONE);
                buttonsComp.setLayout(new GridLayout());
                buttonsComp.setLayoutData(new GridData(GridData.FILL_BOTH));
                buttonsComp.setBackground(treeComp.getBackground());

                Iterator it = launchers.iterator();
                while (it.hasNext()) {
                    final LauncherFactory.Launcher launcher = (LauncherFactory.Launcher) it.next();
                    // Radio buttons in the same composite form one group, so at most one choice is
                    // selected.
                    Button btn = getToolkit().createButton(buttonsComp, launcher.getLabel(), SWT.RADIO);
                    launcherButtons.add(btn);
                    // In skip-install mode every launcher is disabled, and the final button is
                    // preselected below.
                    if (Agent.getInstance().isSkipInstall()) {
                        btn.setEnabled(false);
                    }
                }

                Button btn = getToolkit().createButton(buttonsComp, Messages.InstallCompletionPage_notLaunchPkgButton, SWT.RADIO);
                launcherButtons.add(btn);
                if (Agent.getInstance().isSkipInstall()) {
                    btn.setEnabled(false);
                    btn.setSelection(true);
                } else {
                    // The list holds at least the last button here, and launchers is non-empty in
                    // this branch, so index 0 is the first launcher, which becomes the default
                    // choice.
                    if (!launcherButtons.isEmpty()) {
                        btn = (Button) launcherButtons.get(0);
                        btn.setSelection(true);
                    }
                }
                scrolled.setContent(buttonsComp);
                // Setting the minimum size lets the scrolled composite show scrollbars once the
                // buttons no longer fit.
                scrolled.setMinSize(buttonsComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));

            } else {
                // packages that failed to install
                style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.HIDE_SELECTION | SWT.FULL_SELECTION;
                notInstalledPkgViewer = new TreeViewer(treeComp, style);
                getToolkit().adapt(notInstalledPkgViewer.getControl(), true, true);
                data = new GridData(GridData.FILL_BOTH);
                data.heightHint = notInstalledPkgViewer.getTree().getItemHeight() * 6; // display 6 rows
                data.widthHint = 300;
                notInstalledPkgViewer.getTree().setLayoutData(data);
                notInstalledPkgViewer.getTree().setLinesVisible(false);
                configureNotInstalledPkgViewer();
                notInstalledPkgViewer.setInput(null);
            }
        }

        // The note about the installed location appears only when the "self" job installed
        // alongside at least one other job, outside record mode.
        if (isIMInstalled && installedAgentNProductJobs.size() > 1
                && !AgentUI.getDefault().getAgent().isRecordMode()) {
            // space filler label
            Label fillerLabel = getToolkit().createLabel(detailComp, ""); //$NON-NLS-1$
            GridData gd = new GridData();
            gd.horizontalSpan = detailCompNumColumns;
            fillerLabel.setLayoutData(gd);

            // Uses the first profile in the wizard's agent profile list; an empty list would throw
            // here.
            Profile profile = (Profile) (getAgentWizard().getAgentProfileList()).get(0);
            installIMLabel = getToolkit().createLabel(detailComp, "", SWT.WRAP); //$NON-NLS-1$
            // TextProcessor.process adds directional markers so the path displays correctly in
            // right-to-left locales.
            String processedIMLocation = TextProcessor.process(profile.getInstallLocation());
            installIMLabel.setText(NLS.bind(Messages.InstallCompletionPage_imInstalled, processedIMLocation));
            gd = new GridData();
            gd.widthHint = 300;
            gd.horizontalAlignment = GridData.FILL;
            gd.verticalAlignment = SWT.BEGINNING;
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalSpan = detailCompNumColumns;
            installIMLabel.setLayoutData(gd);
        }

        // The restart note appears only when the "self" job was the single installed job and
        // nothing failed.
        if (isIMInstalled && installedAgentNProductJobs.size() == 1 && notInstalledJobs.isEmpty()
                && !AgentUI.getDefault().getAgent().isRecordMode()) {
            restartIMLabel = getToolkit().createLabel(detailComp, Messages.InstallCompletionPage_restartNewIM, SWT.WRAP);
            GridData gd = new GridData();
            gd.widthHint = 300;
            gd.horizontalAlignment = GridData.FILL;
            gd.verticalAlignment = SWT.BEGINNING;
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalSpan = detailCompNumColumns;
            restartIMLabel.setLayoutData(gd);
        }

        // space filler label
        Label fillerLabel2 = getToolkit().createLabel(tempComp, ""); //$NON-NLS-1$
        GridData rightlabelGD = new GridData();
        rightlabelGD.widthHint = fillerWidth;
        fillerLabel2.setLayoutData(rightlabelGD);

        return detailComp;
    }

    /**
     * Protected so that subclasses can change how the first tree shows its results. It is set up
     * the same way as the failure tree.
     */
    protected void configureInstalledPkgViewer() {
        installedPkgViewer.setContentProvider(new UpdateResultContentProvider(false));
        installedPkgViewer.setLabelProvider(new UpdateResultLabelProvider(DisplayKeeper.INSTANCE.getDisplay()));
        installedPkgViewer.setSorter(new UpdateResultTreeViewerSorter());
    }

    /**
     * Same providers and sorter as the first tree, so both panes render job and feature rows
     * alike.
     */
    protected void configureNotInstalledPkgViewer() {
        notInstalledPkgViewer.setContentProvider(new UpdateResultContentProvider(false));
        notInstalledPkgViewer.setLabelProvider(new UpdateResultLabelProvider(DisplayKeeper.INSTANCE.getDisplay()));
        notInstalledPkgViewer.setSorter(new UpdateResultTreeViewerSorter());
    }

    /**
     * The details are filled on each show rather than at creation. The reflows run after the texts
     * change so that wrapped labels and trees get their new sizes, and expandAll runs after the
     * input is set so that every level is visible.
     */
    public void setVisible(boolean visible) {

        if (visible) {
            showResultText();
            showInstallDetails();
            reflowFor(resultText);
            reflowFor(installedPkgViewer.getTree());
            reflowFor(getControl());
            installedPkgViewer.expandAll();
            if (notInstalledPkgViewer != null) {
                notInstalledPkgViewer.expandAll();
            }
        }
        super.setVisible(visible);
    }

    /**
     * Maps the inherited result code to a headline: 0 gives success, 3 a warning, 2 a cancel. Any
     * other value counts as an error, worded as partial completion when offeringsInstalled is set;
     * for example, 1 with nothing installed shows the failure message.
     */
    private void showResultText() {
        if (result == 0) {
            resultText.setText(Messages.InstallCompletionPage_result_success);
        } else if (result == 3) {
            resultText.setText(Messages.InstallCompletionPage_result_completeWithWarning);
        } else if (result == 2) {
            resultText.setText(Messages.InstallCompletionPage_result_cancel);
        } else {
            if (offeringsInstalled) {
                resultText.setText(Messages.InstallCompletionPage_result_completeWithError);
            } else {
                resultText.setText(Messages.InstallCompletionPage_result_fail);
            }
        }
    }

    /**
     * Subclasses can override this to change the heading wording; true selects the singular form.
     */
    protected String getInstalledPkgLabel(boolean singlePkg) {
        String pkgLabel = null;
        if (singlePkg) {
            pkgLabel = Messages.InstallCompletionPage_installedPkgLabel;
        } else {
            pkgLabel = Messages.InstallCompletionPage_installedPkgsLabel;
        }
        return pkgLabel;
    }

    /**
     * The heading count ignores the agent job. For example, the agent plus one product gives a
     * list size of 2 but a product count of 1, so the heading is singular. The tree also drops the
     * agent job when there is more than one job, while a lone job is shown as it is.
     */
    protected void showInstallDetails() {
        if (installedAgentNProductJobs.size() > 0) {
            if (installedAgentNProductJobs.size() > 1) {
                List installedProductJobs = InstallAgentUtils.getSelectedJobsWithoutAgentJob(installedAgentNProductJobs);
                if (installedProductJobs.size() > 1) {
                    installedPkgLabel.setText(getInstalledPkgLabel(false));
                } else {
                    installedPkgLabel.setText(getInstalledPkgLabel(true));
                }
            } else {
                installedPkgLabel.setText(getInstalledPkgLabel(true));
            }

            if (installedAgentNProductJobs.size() > 1) {
                Map map = AgentUIUtils.generateProfileJobFeatureTree(InstallAgentUtils.getSelectedJobsWithoutAgentJob(installedAgentNProductJobs));
                installedPkgViewer.setInput(map.values());
            } else {
                Map map = AgentUIUtils.generateProfileJobFeatureTree(installedAgentNProductJobs);
                installedPkgViewer.setInput(map.values());
            }
            // Hides offering jobs that LicenseUtils.isPEKOffering flags.
            installedPkgViewer.addFilter(new PekFilter());

            // This branch implies two columns without launchers, so the second label and the
            // failure viewer both exist.
            if (notInstalledJobs.size() > 0) {
                if (notInstalledJobs.size() > 1)
                    launcherOrNotInstalledPkgLabel.setText(Messages.InstallCompletionPage_installPkgsFailLabel);
                else
                    launcherOrNotInstalledPkgLabel.setText(Messages.InstallCompletionPage_installPkgFailLabel);

                Map map = AgentUIUtils.generateProfileJobFeatureTree(notInstalledJobs);
                notInstalledPkgViewer.setInput(map.values());
                notInstalledPkgViewer.addFilter(new PekFilter());
            }
        } else {
            if (notInstalledJobs.size() > 0) {
                if (notInstalledJobs.size() > 1)
                    installedPkgLabel.setText(Messages.InstallCompletionPage_installPkgsFailLabel);
                else
                    installedPkgLabel.setText(Messages.InstallCompletionPage_installPkgFailLabel);

                Map map = AgentUIUtils.generateProfileJobFeatureTree(notInstalledJobs);
                installedPkgViewer.setInput(map.values());
                installedPkgViewer.addFilter(new PekFilter());
            }
        }
        (installedPkgLabel.getParent()).layout();
    }

    /**
     * Gathers the launchers mapped to each selected job's offering and gives each one that job's
     * profile. The LinkedHashSet drops repeats while keeping first-seen order before reorder; if
     * the same launcher object is mapped by two jobs, the later job's profile replaces the earlier
     * one.
     */
    public void setLaunchers(Map offeringLauncherMap) {
        Set launcherSet = new LinkedHashSet();
        List jobs = getSelectedJobs();
        for (Iterator i = jobs.iterator(); i.hasNext();) {
            AbstractJob job = (AbstractJob) i.next();
            IOffering offering = job.getOffering();
            List launcherList = (List) offeringLauncherMap.get(offering);
            if (launcherList != null) {
                for (int j = 0; j < launcherList.size(); j++) {
                    LauncherFactory.Launcher launcher = (LauncherFactory.Launcher) launcherList.get(j);
                    launcher.setProfile(job.getProfile());
                    launcherSet.add(launcher);
                }
            }
        }

        launchers = LauncherFactory.Launcher.reorder(launcherSet);
    }

    /**
     * Both lists are cleared first so that rebuilding the page does not count a job twice. Jobs on
     * "license" profiles are skipped entirely, and a "self" job with a null offering lands in
     * neither list.
     */
    private void checkInstalledJobs() {
        installedAgentNProductJobs.clear();
        notInstalledJobs.clear();
        List selectedJobsToInstall = getSelectedJobs();
        for (int i = 0; i < selectedJobsToInstall.size(); i++) {
            AbstractJob job = (AbstractJob) selectedJobsToInstall.get(i);
            Profile profile = job.getProfile();
            if (profile.getProfileKind().equals("license")) //$NON-NLS-1$
                continue;
            else if (profile.getProfileKind().equals("self")) { //$NON-NLS-1$
                IOffering imOffering = job.getOffering();
                if (imOffering != null) {
                    IOffering installedIMOffering = Agent.getInstance().getInstalledOffering(profile, imOffering.getIdentity());
                    // A job counts as installed only if an offering with the same identity is
                    // installed at an equal version; an installed older version counts as a
                    // failure.
                    if (installedIMOffering != null && (installedIMOffering.getVersion()).equals(imOffering.getVersion())) {
                        isIMInstalled = true;
                        installedAgentNProductJobs.add(job);
                    } else {
                        notInstalledJobs.add(job);
                    }
                }
                continue;
            }

            IOffering offering = job.getOffering();
            IFix fix = job.getFix();
            if (offering != null) {
                IOffering installedOffering = Agent.getInstance().getInstalledOffering(profile, offering.getIdentity());
                if (installedOffering != null && (installedOffering.getVersion()).equals(offering.getVersion()))
                    installedAgentNProductJobs.add(job);
                else
                    notInstalledJobs.add(job);
            } else if (fix != null) {
                if (AgentUIUtils.isFixInstalled(fix, profile))
                    installedAgentNProductJobs.add(job);
                else
                    notInstalledJobs.add(job);
            }
        }
    }

    /**
     * A reboot now takes priority over everything else. Otherwise a pending request is deferred,
     * and launching and restarting follow in that order.
     */
    public void performDone() {
        if (rebootNow()) {
            PlatformUtils.reboot();
        } else {
            if (RebootRequest.isSet())
                RebootRequest.setRebootLater();

            // Launches only if nothing failed, launchers exist, and RebootRequest no longer
            // reports a request after the deferral above.
            if (notInstalledJobs.isEmpty() && !launchers.isEmpty() && !RebootRequest.isSet()) {
                launchSelected();
            }

            // The restart steps need no failures, no record mode, and a selected job on an agent
            // profile.
            if (notInstalledJobs.isEmpty() && !AgentUI.getDefault().getAgent().isRecordMode()) {
                Profile newProfile = getSelectedAgentProfile();
                if (newProfile != null) {
                    // When the AgentInput mode is 1 and exactly one job is selected, a relaunch is
                    // flagged instead of restarting the workbench. The post-install input is
                    // recorded only when the wizard holds exactly one job.
                    if (AgentInput.getInstance().getMode() == 1) {
                        List selectedJobs = getSelectedJobs();
                        if (selectedJobs.size() == 1)
                        {
                            List jobs = getJobs();
                            if (jobs.size() == 1) {
                                AbstractJob job = (AbstractJob) jobs.get(0);
                                AgentInstall.getInstance().setPostAgentInstallInput(job);
                            }
                            AgentRelaunch.getInstance().setNeedsRelaunch(true);
                        }
                    } else
                        DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
                            public void run() {
                                UiServices.getInstance().restartWorkbench();
                            }
                        });
                }
            }
        }
    }

    /**
     * Returns the profile of the first selected job whose profile is an agent profile, or null
     * when none is.
     */
    private Profile getSelectedAgentProfile() {
        List selectedJobs = getSelectedJobs();
        for (int i = 0; i < selectedJobs.size(); i++) {
            AbstractJob job = (AbstractJob) selectedJobs.get(i);
            Profile profile = job.getProfile();
            if (profile != null && profile.isAgentProfile())
                return profile;
        }
        return null;
    }

    protected String getRebootRequestLabel() {
        return com.ibm.cic.agent.core.sharedUI.Messages.RebootCompletionPage_rebootInstallLabel;
    }

    /**
     * Applied to both trees. Non-job elements always pass and fix jobs pass. Offering jobs pass
     * unless LicenseUtils.isPEKOffering is true, and a job with neither an offering nor a fix is
     * hidden.
     */
    private static class PekFilter extends ViewerFilter {
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            if (element instanceof InstallJob) {
                InstallJob job = (InstallJob) element;
                IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
                if (offeringOrFix instanceof IFix)
                    return true;
                IOffering offering = job.getOffering();
                if (offering != null) {
                    if (!LicenseUtils.isPEKOffering(offering))
                        return true;
                }

                return false;
            }
            return true;
        }
    }

    /**
     * The floating-license note appears only with no failures, live input, a configure request
     * from AgentInput, and a selection that is more than the agent job alone. It spans two columns
     * when launchers are shown.
     */
    protected void createConfigureLicenseControl(Composite container) {
        if (notInstalledJobs.isEmpty() && CmdLine.CL.isLiveInput() && AgentInput.getInstance().isNeedConfigureFloatingLicense() 
                && !AgentUtil.onlyInstallAgent(getSelectedJobs())){
            Composite configureLicenseComp = getToolkit().createComposite(container);
            configureLicenseComp.setLayout(new GridLayout());
            GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
            if (hasLauncherAndNoRebootRequested)
                data.horizontalSpan = 2;
            configureLicenseComp.setLayoutData(data);

            Label configureLicenseLabel = getToolkit().createLabel(configureLicenseComp, Messages.InstallCompletionPage_configLicenseMsg, SWT.WRAP);
            configureLicenseLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));        
        }
    }

    protected void createSpaceNoticeControl(Composite container) {
        if (needCreateSpaceNoticeControl()) {
            // The span follows the container's grid so the note fills its width; for any other
            // layout it stays at 1.
            Layout layout = container.getLayout();
            int numSpan = 1;
            if (layout instanceof GridLayout) {
                numSpan = ((GridLayout) layout).numColumns;
            }
            List selectedJobs = getSelectedJobs();

            // The separator is added only when the selection includes the agent install job.
            if (AgentUtil.hasInstallAgentJob(selectedJobs)) {
                Label separatorLabel = getToolkit().createLabel(container, "", SWT.SEPARATOR | SWT.HORIZONTAL);//$NON-NLS-1$
                GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
                gd.horizontalSpan = numSpan;
                gd.verticalIndent = 10;
                separatorLabel.setLayoutData(gd);
            }
            final Link noteLink = new Link(container, SWT.WRAP);
            getToolkit().adapt(noteLink, false, false);
            noteLink.setText(Messages.FeatureSelectionPage_noteLabel);
            GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
            gridData.widthHint = 250;
            gridData.horizontalSpan = numSpan;
            noteLink.setLayoutData(gridData);
            noteLink.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // Opens the preferences dialog filtered so that only the download cache page
                    // is listed.
                    PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(noteLink.getShell(), "com.ibm.cic.agent.ui.DownloadCachePage", //$NON-NLS-1$
                            new String[] { "com.ibm.cic.agent.ui.DownloadCachePage" }, //$NON-NLS-1$
                            null);
                    dlg.open();
                }
            });

            // Records in the inherited flag that the notice was built.
            createSpaceNoticeControl = true;
        }
    }

    /**
     * The finish button reads as a restart when only the agent was selected, nothing failed, and
     * record mode is off; otherwise the inherited label is used.
     */
    public String getCompletionPageFinishLabel() {
        if (notInstalledJobs.isEmpty() && AgentUtil.onlyInstallAgent(getSelectedJobs()) && !AgentUI.getDefault().getAgent().isRecordMode())
            return Messages.InstallCompletionPage_restartImFinishLabel;
        return super.getCompletionPageFinishLabel();
    }
}
