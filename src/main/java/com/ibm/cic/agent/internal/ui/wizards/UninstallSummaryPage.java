/*
 * Summary page shown before an uninstall runs: it lists the selected jobs in a two-column tree and
 * shows where they are installed. The create methods build empty widgets, and showProfiles and
 * setVisible fill them in later. All job lists come from getSelectedJobs, which returns the
 * parent's sorted selection. In portable mode with several profiles, both
 * createTargetLocationControl and showProfiles return early based on the multipleProfiles flag set
 * by checkIfMultipleProfiles. A selection holding only the agent job shows the profile name and
 * directory; any other selection shows the shared component location instead.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.CacheLocationManager;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.FeatureViewerSorter;
import com.ibm.cic.agent.internal.ui.utils.InstallAgentUtils;
import com.ibm.cic.agent.internal.ui.utils.ProfileJobFeatureLabelProvider;
import com.ibm.cic.agent.internal.ui.utils.ProfilesJobFeatureContentProvider;

import java.util.List;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Summary page to allow users to verify the selected offerings for uninstalling
 * 
 */
public class UninstallSummaryPage extends SummaryPage {

    private TreeViewer uninstallPkgTreeViewer;
    /**
     * Created only when the selection holds just the agent job; left null otherwise.
     */
    private Text profileName;
    private Text profileLocation;
    /**
     * True when every selected job is a fix; set in createFeatureControl and used to choose the
     * first column header.
     */
    private boolean allFixes = false;

    public UninstallSummaryPage(FormToolkit toolkit, AgentUIWizard wizard) {
        super(toolkit, wizard);
        super.setHelpRef("com.ibm.cic.agent.ui.UninstallSummaryPage"); //$NON-NLS-1$
    }

    @Override
    protected void createTargetLocationControl(Composite container) {
        // Sets multipleProfiles, which this method and showProfiles both read.
        checkIfMultipleProfiles();
        if (Agent.getInstance().isPortable() && multipleProfiles) {
            return;
        }

        Section targetLocationSection = getToolkit().createSection(container, 512);
        targetLocationSection.setText(Messages.ConfirmationPage_targetLocation);

        Composite targetLocationComposite = getToolkit().createComposite(targetLocationSection);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginHeight = 0;
        targetLocationComposite.setLayout(gridLayout);
        targetLocationSection.setClient(targetLocationComposite);
        targetLocationSection.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

        // Exactly one of these two blocks creates its fields, and showProfiles writes to the
        // matching fields after running the same onlyAgentJob test.
        if (InstallAgentUtils.onlyAgentJob(getSelectedJobs())) {
            getToolkit().createLabel(targetLocationComposite, Messages.InstallLocationDetailsPage_installLocationNameLabel);
            profileName = new Text(targetLocationComposite, SWT.READ_ONLY);
            profileName.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

            getToolkit().createLabel(targetLocationComposite, Messages.SummaryPage_installLocationDirectory);
            profileLocation = new Text(targetLocationComposite, SWT.READ_ONLY);
            profileLocation.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        }

        if (!InstallAgentUtils.onlyAgentJob(getSelectedJobs())) {
            getToolkit().createLabel(targetLocationComposite, Messages.SummaryPage_commonComponentLocation);
            commonComponentLocation = new Text(targetLocationComposite, SWT.READ_ONLY);
            commonComponentLocation.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        }
    }

    @Override
    protected void createFeatureControl(Composite container) {
    	// Computed here, before the column is created, so the header can read as fixes when every
    	// job is a fix.
    	allFixes = AgentUIUtils.allFixJobs(getSelectedJobs());

        Section packagesSection = getToolkit().createSection(container, 512);
        packagesSection.setText(Messages.UninstallSummaryPage_uninstallTitle);

        Composite packagesComposite = getToolkit().createComposite(packagesSection);
        packagesComposite.setLayout(new GridLayout());
        packagesSection.setClient(packagesComposite);
        packagesSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.HIDE_SELECTION | SWT.FULL_SELECTION;
        uninstallPkgTreeViewer = new TreeViewer(packagesComposite, style);
        GridData gd = new GridData(GridData.FILL_BOTH);
        // Sized to show three rows.
        gd.heightHint = uninstallPkgTreeViewer.getTree().getItemHeight() * 3;
        uninstallPkgTreeViewer.getTree().setLayoutData(gd);
        uninstallPkgTreeViewer.getTree().setLinesVisible(false);
        uninstallPkgTreeViewer.getTree().setHeaderVisible(true);

        TreeColumn updateCol = new TreeColumn(uninstallPkgTreeViewer.getTree(), 8388608);

        if (allFixes) {
        	updateCol.setText(Messages.UpdateSummaryPage_colFix);
        } else {
        	updateCol.setText(Messages.UninstallSummaryPage_uninstallPackage);
        }

        TreeColumn installLocationCol = new TreeColumn(uninstallPkgTreeViewer.getTree(), 8388608);
        installLocationCol.setText(Messages.InstallLocationSection_columnLocation);

        TableLayout tableLayout = new TableLayout();
        // The two columns share the width 72 to 28, with minimum widths of 280 and 120, and both
        // can be resized.
        tableLayout.addColumnData(new ColumnWeightData(72, 280, true));
        tableLayout.addColumnData(new ColumnWeightData(28, 120, true));
        uninstallPkgTreeViewer.getTree().setLayout(tableLayout);

        uninstallPkgTreeViewer.setContentProvider(new ProfilesJobFeatureContentProvider(false));
        uninstallPkgTreeViewer.setLabelProvider(new ProfileJobFeatureLabelProvider());
        // The tree stays empty until setVisible calls showUninstallingPackages.
        uninstallPkgTreeViewer.setInput(null);
        uninstallPkgTreeViewer.setSorter(new FeatureViewerSorter(true));
    }

    /**
     * Overridden with no body, so this page adds no disk space details.
     */
    @Override
    protected void showDiskSpaceInformation() {
    }

    /**
     * Rebuilds the tree input from the current selection each time the page is shown, then expands
     * every node.
     */
    private void showUninstallingPackages() {
        List jobs = getSelectedJobs();
        uninstallPkgTreeViewer.setInput(AgentUIUtils.createProfileJobTreeView(jobs));
        uninstallPkgTreeViewer.expandAll();
    }

    @Override
    protected void showProfiles() {
        // Matches the early return in createTargetLocationControl, so that skipped location
        // widgets are never written to.
        if (Agent.getInstance().isPortable() && multipleProfiles) {
            return;
        }

        if (!InstallAgentUtils.onlyAgentJob(getSelectedJobs())) {
            String location = ""; //$NON-NLS-1$
            // When not portable, the shared cache location is used. In portable mode, the location
            // is derived from the first profile's install location, so getProfiles must hold at
            // least one profile here.
            if (!Agent.getInstance().isPortable()) {
                location = CacheLocationManager.getInstance().getCacheLocation();
            } else {
                Profile profile = (Profile) getProfiles().get(0);
                location = AgentUtil.genPortableSharedLocation(profile.getInstallLocation());
            }

            // TextProcessor.process prepares the path for correct display in bidirectional text
            // before it is put into the read-only field.
            String processedLocation = TextProcessor.process(location);
            commonComponentLocation.setText(processedLocation);
        }

        if (InstallAgentUtils.onlyAgentJob(getSelectedJobs())) {
            List profiles = getProfiles();
            // Guards against an empty profile list or a null first profile, in which case the name
            // and directory fields stay blank.
            if (profiles.size() > 0) {
                Profile profile = (Profile) getProfiles().get(0);
                if (profile != null) {
                    profileName.setText(profile.getProfileId());
                    String installLocation = profile.getInstallLocation();
                    String processedLocation = TextProcessor.process(installLocation);
                    profileLocation.setText(processedLocation);
                }
            }
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            showUninstallingPackages();
            reflowFor(uninstallPkgTreeViewer.getTree());
        }

        super.setVisible(visible);
    }

    /**
     * Overridden with no body, so this page builds no environment or space summary.
     */
    @Override
    protected void createEnvSpaceSummaryControl(Composite container) {
    }

    /**
     * Every call in this class gets the parent's sorted selection, built with the argument true.
     */
    @Override
    protected List getSelectedJobs() {
        return super.getSortedSelectedJobs(true);
    }
}
