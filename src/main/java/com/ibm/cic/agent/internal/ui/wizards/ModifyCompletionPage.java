/*
 * Shows the outcome of a modify operation and splits the selected jobs into those whose installed
 * state changed and those that did not. createDetailControl first classifies the jobs into the two
 * lists, then builds a three-column layout with a filler label on each side and one table per
 * non-empty list. Each time the page becomes visible, setVisible writes the result message,
 * refills the tables from the lists and reflows the layout. The lists are filled once, when the
 * controls are built, and are only read after that.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.SortUtil;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUILabelProvider;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.core.definitions.ProfileLanguageUtils;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.ui.internal.CommonImages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ModifyCompletionPage extends RebootCompletionPage {

    /**
     * Label and table for one list are created only when that list is non-empty, so either pair
     * may stay null.
     */
    private Label modifiedPackageLabel;
    private Label unmodifiedPackageLabel;
    private Table modifiedJobTable;
    private Table unmodifiedJobTable;
    /**
     * Not final because determineModifiedJobs may replace it with the whole filtered job list when
     * the languages changed.
     */
    private List modifiedJobList = new ArrayList();
    private final List unmodifiedJobList = new ArrayList();
    private final AgentUILabelProvider agentLabelProvider;

    public ModifyCompletionPage(FormToolkit toolkit, AgentUIWizard wizard, IStatus result) {
        super(toolkit, Messages.ModifyCompletionPage_title, "", wizard, result); //$NON-NLS-1$
        super.setHelpRef("com.ibm.cic.agent.ui.ModifyCompletionPage"); //$NON-NLS-1$
        // The provider is connected here and disconnected in dispose, so every page instance is
        // paired with one connect and one disconnect.
        agentLabelProvider = AgentUI.getDefault().getLabelProvider();
        agentLabelProvider.connect(this);
    }

    public void dispose() {
        agentLabelProvider.disconnect(this);
    }

    private void determineModifiedJobs() {
        // Jobs whose offering passes LicenseUtils.isPEKOffering are removed first, so they appear
        // in neither table.
        List selectedProductJobs = filterPEKJobs(getSelectedJobs());
        if (selectedProductJobs.size() == 0) {
            return;
        }

        // All selected jobs are assumed to share one profile, so the first job's profile stands
        // for the whole selection.
        Profile profile = ((AgentJob) selectedProductJobs.get(0)).getProfile();
        Map previousLocaleLangMap = ((ModifyWizard) getWizard()).getPreviousLocaleLangsMap();
        String previousLocaleLangString = (String) previousLocaleLangMap.get(profile);
        // With no recorded previous language string for this profile, the language check is
        // skipped and only features decide.
        if (previousLocaleLangString != null) {
            Set previousLocaleLangSet = ProfileLanguageUtils.convertCodeStringToSet(previousLocaleLangString);
            String currentLangsString = profile.getData("cic.selector.nl"); //$NON-NLS-1$
            Set currentInstalledLangs = ProfileLanguageUtils.convertCodeStringToSet(currentLangsString);
            // Any change in the language set marks every filtered job as modified, including jobs
            // with a null offering, and leaves the unmodified list empty.
            if (!previousLocaleLangSet.equals(currentInstalledLangs)) {
                modifiedJobList = selectedProductJobs;
                return;
            }

        }

        Map modifyOfferingPreviousStatus = ((ModifyWizard) getWizard()).getOfferingStatusList();
        // Jobs whose offering is null are skipped here and land in neither list.
        for (int i = 0; i < selectedProductJobs.size(); i++) {
            AgentJob job = (AgentJob) selectedProductJobs.get(i);
            IOffering selectedOffering = job.getOffering();

            if (selectedOffering != null) {
                Set currentInstalledFeatures = AgentUI.getDefault().getAgent().getInstalledFeatures(job.getProfile(),
                    selectedOffering);
                // A missing entry gives null, and a set never equals null, so such a job counts as
                // modified.
                Set previousInstallFeatures = (Set) modifyOfferingPreviousStatus.get(selectedOffering);

                // A job is unmodified only if its features are unchanged and the offering does not
                // force modify; e.g. same features but force-modify enabled still puts it in the
                // modified list.
                if (currentInstalledFeatures.equals(previousInstallFeatures)
                    && !OfferingProperty.isModifyForceEnabled(selectedOffering)) {
                    unmodifiedJobList.add(job);
                } else {
                    modifiedJobList.add(job);
                }
            }
        }
    }

    protected Composite createDetailControl(Composite container) {

        // The lists must be filled before any layout decision below, since column count, filler
        // widths and which tables exist all depend on their sizes.
        determineModifiedJobs();

        Composite detailComp = getToolkit().createComposite(container, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        // Three columns hold the left filler, the package area and the right filler.
        gridLayout.numColumns = 3;
        detailComp.setLayout(gridLayout);

        detailComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Label fillerLabel1 = getToolkit().createLabel(detailComp, ""); //$NON-NLS-1$
        GridData data = new GridData();
        // Narrow fillers when both tables sit side by side, wide ones when a single table needs
        // centring: 50 plus 50 versus 150 plus 150 pixels.
        if (modifiedJobList.size() > 0 && unmodifiedJobList.size() > 0) {
            data.widthHint = 50;
        } else {
            data.widthHint = 150;
        }
        fillerLabel1.setLayoutData(data);

        Composite pkgResultComp = getToolkit().createComposite(detailComp, SWT.NONE);
        GridLayout pkgCompLayout = new GridLayout();
        int numCols = 1;
        // Two columns put the modified and unmodified tables next to each other; otherwise the
        // single table takes the one column.
        if (modifiedJobList.size() > 0 && unmodifiedJobList.size() > 0) {
            numCols = 2;
        }
        pkgCompLayout.numColumns = numCols;
        pkgResultComp.setLayout(pkgCompLayout);
        GridData detailsLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        detailsLayoutData.heightHint = 200;
        pkgResultComp.setLayoutData(detailsLayoutData);

        // The result text control is built in the package area before the tables, and is given the
        // same column count.
        createDetailResultTextControl(pkgResultComp, numCols);

        //create table to contain modified packages
        if (modifiedJobList.size() > 0) {
            Composite modifiedPkgComp = getToolkit().createComposite(pkgResultComp, SWT.NONE);
            modifiedPkgComp.setLayout(new GridLayout());
            modifiedPkgComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

            modifiedPackageLabel = getToolkit().createLabel(modifiedPkgComp, ""); //$NON-NLS-1$

            int style = 101124;
            modifiedJobTable = new Table(modifiedPkgComp, style);
            getToolkit().adapt(modifiedJobTable, true, true);

            GridData gd = new GridData(GridData.FILL_BOTH);
            // Height is six rows of the table's own item height, whatever the font.
            gd.heightHint = modifiedJobTable.getItemHeight() * 6;
            gd.widthHint = 300;
            modifiedJobTable.setLayoutData(gd);
            modifiedJobTable.setLinesVisible(false);

            // A single column holds each row's name and icon; its width is packed again after the
            // rows are filled.
            new TableColumn(modifiedJobTable, SWT.NONE);
            modifiedJobTable.pack();
        }

        //create table to contain unmodified packages
        if (unmodifiedJobList.size() > 0) {
            Composite unmodifiedPkgComp = getToolkit().createComposite(pkgResultComp, SWT.NONE);
            unmodifiedPkgComp.setLayout(new GridLayout());
            unmodifiedPkgComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

            unmodifiedPackageLabel = getToolkit().createLabel(unmodifiedPkgComp, ""); //$NON-NLS-1$

            int style = 101124;

            unmodifiedJobTable = new Table(unmodifiedPkgComp, style);
            getToolkit().adapt(unmodifiedJobTable, true, true);

            GridData gData = new GridData(GridData.FILL_BOTH);
            gData.heightHint = unmodifiedJobTable.getItemHeight() * 6;
            gData.widthHint = 300;

            unmodifiedJobTable.setLayoutData(gData);
            unmodifiedJobTable.setLinesVisible(false);

            new TableColumn(unmodifiedJobTable, SWT.NONE);
            unmodifiedJobTable.pack();
        }

        // The right filler repeats the left filler's width rule so the package area stays centred.
        Label fillerLabel2 = getToolkit().createLabel(detailComp, ""); //$NON-NLS-1$
        data = new GridData();
        if (modifiedJobList.size() > 0 && unmodifiedJobList.size() > 0) {
            data.widthHint = 50;
        } else {
            data.widthHint = 150;
        }
        fillerLabel2.setLayoutData(data);
        return pkgResultComp;
    }

    /**
     * Text and table rows are refreshed on every show, before the reflow calls, so the layout is
     * measured with the final content.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            showResultText();
            showModifyDetails();
            reflowFor(resultText);
            // Only one table is reflowed; the modified table wins when both exist.
            if (modifiedJobTable != null) {
                reflowFor(modifiedJobTable);
            } else if (unmodifiedJobTable != null) {
                reflowFor(unmodifiedJobTable);
            }
            reflowFor(getControl());
        }
        // The parent is told of the visibility change in both cases, after the content is
        // refreshed when showing.
        super.setVisible(visible);
    }

    private void showResultText() {
        // 0 selects the success message, 3 the warning message, 2 the cancel message, and any
        // other value the failure message.
        if (result == 0) {
            resultText.setText(Messages.ModifyCompletionPage_result_success);
        } else if (result == 3) {
            resultText.setText(Messages.ModifyCompletionPage_result_completeWithWarning);
        } else if (result == 2) {
            resultText.setText(Messages.ModifyCompletionPage_result_cancel);
        } else {
            resultText.setText(Messages.ModifyCompletionPage_result_fail);
        }
    }

    private List filterPEKJobs(List jobs) {
        List return_result = new ArrayList();
        for (int i = 0; i < jobs.size(); i++) {
            AbstractJob job = (AbstractJob) jobs.get(i);
            IOffering offering = job.getOffering();
            // Jobs with no offering are kept, since the PEK check needs an offering.
            if ((offering == null) || !LicenseUtils.isPEKOffering(offering)) {
                return_result.add(job);
            }
        }
        return return_result;
    }

    private void showModifyDetails() {
        if (modifiedJobList.size() > 0) {
            // Clearing first keeps rows from doubling when the page is shown more than once.
            modifiedJobTable.removeAll();

            // Plural and singular labels are chosen from the list size, e.g. two jobs give the
            // plural text.
            if (modifiedJobList.size() > 1) {
                modifiedPackageLabel.setText(Messages.ModifyCompletionPage_modificationsSuccessLabel);
            } else {
                modifiedPackageLabel.setText(Messages.ModifyCompletionPage_modificationSuccessLabel);
            }

            // Rows are added in the order SortUtil returns, by name and then version.
            List sortedJobList = SortUtil.sortByNameAndVersion(modifiedJobList);

            for (int i = 0; i < sortedJobList.size(); i++) {
                AbstractJob job = (AbstractJob) sortedJobList.get(i);
                IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
                String name = offeringOrFix.getName();

                TableItem item = new TableItem(modifiedJobTable, SWT.NONE);
                item.setText(name);
                // Offerings get their own image from the label provider; any other offering-or-fix
                // gets the shared fix icon.
                if (offeringOrFix instanceof IOffering) {
                    item.setImage(agentLabelProvider.getOfferingImage((IOffering) offeringOrFix));
                } else {
                    item.setImage(agentLabelProvider.get(CommonImages.DESC_FIX_OBJ));
                }
            }

            // The column is packed after the rows exist so it widens to the longest name.
            modifiedJobTable.getColumn(0).pack();
        }

        if (unmodifiedJobList.size() > 0) {
            // The unmodified table follows the same refresh steps, using the fail labels for its
            // heading.
            unmodifiedJobTable.removeAll();

            if (unmodifiedJobList.size() > 1) {
                unmodifiedPackageLabel.setText(Messages.ModifyCompletionPage_modificationsFailLabel);
            } else {
                unmodifiedPackageLabel.setText(Messages.ModifyCompletionPage_modificationFailLabel);
            }

            List sortedUnmodifiedJobList = SortUtil.sortByNameAndVersion(unmodifiedJobList);
            for (int i = 0; i < sortedUnmodifiedJobList.size(); i++) {
                AbstractJob job = (AbstractJob) sortedUnmodifiedJobList.get(i);
                IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
                String name = offeringOrFix.getName();

                TableItem item = new TableItem(unmodifiedJobTable, SWT.NONE);
                item.setText(name);
                if (offeringOrFix instanceof IOffering) {
                    item.setImage(agentLabelProvider.getOfferingImage((IOffering) offeringOrFix));
                } else {
                    item.setImage(agentLabelProvider.get(CommonImages.DESC_FIX_OBJ));
                }
            }
            unmodifiedJobTable.getColumn(0).pack();
        }
    }

    protected void createSpaceNoticeControl(Composite container) {
        // Everything here runs only when the inherited check asks for the notice.
        if (needCreateSpaceNoticeControl()) {

            Layout layout = container.getLayout();
            // The link spans every column of the container's GridLayout; with any other layout it
            // takes one column.
            int numSpan = 1;
            if (layout instanceof GridLayout) {
                numSpan = ((GridLayout) layout).numColumns;
            }

            final Link noteLink = new Link(container, SWT.WRAP);

            noteLink.setText(Messages.FeatureSelectionPage_noteLabel);
            GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
            gridData.widthHint = 250;
            gridData.horizontalSpan = numSpan;
            noteLink.setLayoutData(gridData);
            noteLink.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // The dialog opens on the download cache preference page and is filtered to
                    // show only that page.
                    PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(noteLink.getShell(),
                        "com.ibm.cic.agent.ui.DownloadCachePage", //$NON-NLS-1$
                        new String[] { "com.ibm.cic.agent.ui.DownloadCachePage" }, null); //$NON-NLS-1$
                    dlg.open();
                }
            });
            // The inherited flag records that the notice was created.
            createSpaceNoticeControl = true;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.cic.agent.internal.ui.wizards.RebootCompletionPage#getRebootRequestLabel()
     */
    protected String getRebootRequestLabel() {
        // Supplies the modify-specific text for the inherited reboot request.
        return com.ibm.cic.agent.core.sharedUI.Messages.RebootCompletionPage_rebootModifyLabel;
    }
}
