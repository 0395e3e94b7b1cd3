/*
 * Builds the last page of an update wizard: a result sentence, a tree of the updated packages
 * grouped by profile, and, when launchers exist and no reboot is pending, radio buttons to launch
 * an installed package. On finish it either reboots or runs the chosen launcher. setLaunchers and
 * setLaunchersProfiles must run before the controls are created, because createDetailControl picks
 * its layout from launchers and the launcher layout reads launchersProfiles. Each time the page is
 * shown, setVisible refills the text and tree from the selected jobs and the inherited result
 * code. launchers, launcherButtons, resultText and result are inherited fields shared with the
 * superclass.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.factories.LauncherFactory;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.ProfileTreeNode;
import com.ibm.cic.agent.internal.ui.utils.UpdateResultContentProvider;
import com.ibm.cic.agent.internal.ui.utils.UpdateResultLabelProvider;
import com.ibm.cic.agent.internal.ui.utils.UpdateResultTreeViewerSorter;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.RebootRequest;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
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
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Completion page for the update wizard.
 * 
 */
public class UpdateCompletionPage extends RebootCompletionPage {

	// the aggregated update examined result / section is using this viewer
	private TreeViewer updateViewer;
	// a label to describe above update viewer
	private Label installedUpdateLabel;
	// launchersProfiles is used defined the map between profileId and its
	// launchers
	private Map launchersProfiles;

	public UpdateCompletionPage(FormToolkit formToolkit, AgentUIWizard wizard, IStatus updateResult) {
		// The update status goes to the superclass, and the page description is left empty.
		super(formToolkit, Messages.UpdateCompletionPage_title, "", wizard, updateResult); //$NON-NLS-1$
	}

	/*
	 * Create the details control for result: installed information or launchers
	 */
	private Composite createDetailControlWithLaunchers(Composite container) {
		// Launchers are hidden while a reboot is pending, so launchers non-empty with
		// RebootRequest set gives false. The page then falls back to a single column with a wide
		// left filler.
		hasLauncherAndNoRebootRequested = !(launchers.isEmpty()) && !RebootRequest.isSet();
		Composite comp = getToolkit().createComposite(container);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label fillerLabel1 = getToolkit().createLabel(comp, ""); //$NON-NLS-1$
		GridData gd = new GridData();
		int fillerWidth = 0;
		// A narrow 20 px left filler leaves room for the two-column launcher layout; 150 px pushes
		// the lone tree column further in.
		if (hasLauncherAndNoRebootRequested){
			fillerWidth = 20;
		}else{
			fillerWidth = 150;
		}
		gd.widthHint = fillerWidth;
		fillerLabel1.setLayoutData(gd);
		
		Composite detailComp = getToolkit().createComposite(comp);
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 0;
		// With launchers shown, the tree sits on the left and the launcher buttons on the right in
		// two equal columns; otherwise GridLayout's default of one column stacks them.
		if (hasLauncherAndNoRebootRequested) {
			gridLayout.numColumns = 2;
			gridLayout.makeColumnsEqualWidth = true;
		}
		detailComp.setLayout(gridLayout);
		GridData data = new GridData(SWT.FILL,
				SWT.FILL, true, true);
		data.heightHint = 200;
		detailComp.setLayoutData(data);
		// The result text control receives the column count actually chosen above: 2 with
		// launchers shown, 1 otherwise.
		int detailCompNumColumns = gridLayout.numColumns;
		createDetailResultTextControl(detailComp, detailCompNumColumns);

		Composite installedUpdateComp = getToolkit().createComposite(
				detailComp);
		GridLayout gridLayout2 = new GridLayout();
		installedUpdateComp.setLayout(gridLayout2);
		installedUpdateComp.setLayoutData(new GridData(
				GridData.FILL_BOTH));

		// Assigned to the field so that showUpdateDetails can later set its success or failure
		// wording.
		installedUpdateLabel = getToolkit().createLabel(
				installedUpdateComp, "", SWT.WRAP); //$NON-NLS-1$

		int style = SWT.SINGLE | SWT.HIDE_SELECTION | SWT.FULL_SELECTION | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER;
		updateViewer = new TreeViewer(installedUpdateComp, style);
		gd = new GridData(GridData.FILL_BOTH);
		// The height hint shows roughly six rows of the tree.
		gd.heightHint = updateViewer.getTree().getItemHeight() * 6;
		updateViewer.getTree().setLayoutData(gd);
		updateViewer.getTree().setLinesVisible(false);
		updateViewer.getTree().setHeaderVisible(true);
		//		 create columns
		TreeColumn updateCol = new TreeColumn(updateViewer.getTree(), SWT.FLAT);
		updateCol.setText(Messages.AvailableUpdateSection_updateCol);

		TreeColumn installLocationCol = new TreeColumn(updateViewer.getTree(),
				SWT.FLAT);
		installLocationCol
				.setText(Messages.InstallLocationSection_columnLocation);

		TableLayout tableLayout = new TableLayout();
		// The fill is 72% of the screen minus the label on each side.
		tableLayout.addColumnData(new ColumnWeightData(72, 280, true));
		// The fill is 28% of the screen minus the label on each side.
		tableLayout.addColumnData(new ColumnWeightData(28, 120, true));
		updateViewer.getTree().setLayout(tableLayout);

		updateViewer.setContentProvider(new UpdateResultContentProvider(false));
		updateViewer.setLabelProvider(new UpdateResultLabelProvider(
				DisplayKeeper.INSTANCE.getDisplay()));
		updateViewer.setSorter(new UpdateResultTreeViewerSorter());
		// The input stays null until setVisible calls showUpdateDetails, which supplies the
		// profile nodes.
		updateViewer.setInput(null);

		Composite labelComp = getToolkit().createComposite(
				detailComp);
		GridLayout gridLayout3 = new GridLayout();
		labelComp.setLayout(gridLayout3);
		labelComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		// This local label is separate from the installedUpdateLabel field. It heads the launcher
		// column and stays empty when launchers are hidden.
		Label installedUpdateLabel = getToolkit().createLabel(labelComp, "", SWT.WRAP); //$NON-NLS-1$
		style = SWT.SINGLE | SWT.HIDE_SELECTION | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;
		
		if (hasLauncherAndNoRebootRequested) {
			installedUpdateLabel.setText(Messages.InstallCompletionPage_launchPkgLabel); 
			launcherButtons = new ArrayList<Button>();

			// The buttons live in a scrolled composite so that a long launcher list scrolls.
			// setMinSize below makes the scrollbars appear once the buttons exceed the visible
			// area.
			ScrolledComposite scrolled = new ScrolledComposite(labelComp,
					SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
			scrolled.setExpandHorizontal(true);
			scrolled.setExpandVertical(true);
			scrolled.setLayoutData(new GridData(GridData.FILL_BOTH));

			Composite buttonsComp = new Composite(scrolled, SWT.NONE);
			buttonsComp.setLayout(new GridLayout());
			buttonsComp.setLayoutData(new GridData(GridData.FILL_BOTH));
			buttonsComp.setBackground(labelComp.getBackground());
//show labels denoting the profile if we have more than one
			Iterator iterProfileName = launchersProfiles.keySet().iterator();
			// Each profile key lists its launchers as radio buttons. A profile heading and a blank
			// separator appear only when more than one profile is present; for profiles A and B
			// this gives label A, A's buttons, blank line, label B, B's buttons, blank line.
			while(iterProfileName.hasNext()) {
				Object profileName = iterProfileName.next();
				if (launchersProfiles.size()>1) {
				Label profileLabel = getToolkit().createLabel(buttonsComp, "", SWT.WRAP);
				profileLabel.setText(profileName.toString());				
				}
				Iterator iter = launchers.iterator();
				while (iter.hasNext()) {
					LauncherFactory.Launcher launcher = (LauncherFactory.Launcher) iter.next();
					// Keys are compared as strings against the profile that setLaunchers stored on
					// each launcher. A launcher whose profile id is not a key gets no button.
					if (launcher.getProfile().getProfileId().equals(profileName.toString())){
					Button btn = getToolkit().createButton(buttonsComp, launcher.getLabel(), SWT.RADIO);
						launcherButtons.add(btn);

						// In skip-install mode the launch choices are shown but cannot be picked.
						if (Agent.getInstance().isSkipInstall()) {
							btn.setEnabled(false);
						}
					}
				}
			
			if (launchersProfiles.size()>1) {
				//give a newline
				Label newlineLabel = getToolkit().createLabel(buttonsComp, "", SWT.WRAP);
				newlineLabel.setText("\n");
			}
			}

			// The do-not-launch choice is added after all launcher buttons, so launcherButtons
			// holds the launchers in display order followed by this button.
			Button btn = getToolkit().createButton(buttonsComp,
					Messages.InstallCompletionPage_notLaunchPkgButton,
					SWT.RADIO);
			launcherButtons.add(btn);

			// In skip-install mode only the do-not-launch choice is selected. Otherwise the first
			// button is preselected, which is the first launcher, or the do-not-launch button when
			// no launcher matched a profile.
			if (Agent.getInstance().isSkipInstall()) {
				btn.setEnabled(false);
				btn.setSelection(true);
			} else if (!launcherButtons.isEmpty()) {
				((Button) launcherButtons.get(0)).setSelection(true);
			}

			scrolled.setContent(buttonsComp);
			scrolled.setMinSize(buttonsComp.computeSize(SWT.DEFAULT,SWT.DEFAULT));
		}

		// A 20 px filler fills the third column on the right of the row.
		Label fillerLabel2 = getToolkit().createLabel(comp, ""); //$NON-NLS-1$
		gd = new GridData();
		gd.widthHint = 20;
		fillerLabel2.setLayoutData(gd);
		// Returns the middle cell that holds both the tree and the launcher column.
		return detailComp;
	}
	
	

	/*
	 * Create the details control for install result: summary or installed information
	 */
	private Composite createDetailControlWithoutLaunchers(Composite container) {

		// Without launchers: one row of three cells, with 120 px fillers on each side of a single
		// column holding the result text, label and tree.
		Composite detailComp = new Composite(container, SWT.NONE);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		detailComp.setLayout(gridLayout);
		detailComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label fillerLabel1 = new Label(detailComp, SWT.NONE);

		GridData data = new GridData();
		data.widthHint = 120;
		fillerLabel1.setLayoutData(data);

		Composite installedUpdateComp = new Composite(detailComp, SWT.NONE);
		GridLayout gridLayout2 = new GridLayout();

		installedUpdateComp.setLayout(gridLayout2);
		installedUpdateComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		createDetailResultTextControl(installedUpdateComp, gridLayout2.numColumns);

		// A plain, non-wrapping label, filled in later by showUpdateDetails.
		installedUpdateLabel = new Label(installedUpdateComp, SWT.NONE);

		int style = SWT.SINGLE | SWT.HIDE_SELECTION | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;
		updateViewer = new TreeViewer(installedUpdateComp, style);

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = updateViewer.getTree().getItemHeight() * 6;
		updateViewer.getTree().setLayoutData(gd);
		updateViewer.getTree().setLinesVisible(false);
		updateViewer.getTree().setHeaderVisible(true);

		//		 create columns
		TreeColumn updateCol = new TreeColumn(updateViewer.getTree(), 
				SWT.FLAT);
		updateCol.setText(Messages.AvailableUpdateSection_updateCol);
		TreeColumn installLocationCol = new TreeColumn(updateViewer.getTree(),
				SWT.FLAT);
		installLocationCol.setText(Messages.InstallLocationSection_columnLocation);

		TableLayout tableLayout = new TableLayout();
		// The fill is 72% of the screen minus the label on each side.
		tableLayout.addColumnData(new ColumnWeightData(72, 280, true));
		// The fill is 28% of the screen minus the label on each side.
		tableLayout.addColumnData(new ColumnWeightData(28, 120, true));
		updateViewer.getTree().setLayout(tableLayout);
		updateViewer.setContentProvider(new UpdateResultContentProvider(false));
		updateViewer.setLabelProvider(new UpdateResultLabelProvider(DisplayKeeper.INSTANCE.getDisplay()));
		updateViewer.setSorter(new UpdateResultTreeViewerSorter());
		updateViewer.setInput(null);

		Label fillerLabel2 = new Label(detailComp, SWT.NONE);

		data = new GridData();
		data.widthHint = 120;
		fillerLabel2.setLayoutData(data);
		// Returns the inner column holding the tree rather than the three-cell row.
		return installedUpdateComp;
	}

	/**
	 * With launchers, the launcher layout is built. It shows one column while a reboot is
	 * pending.
	 */
	protected Composite createDetailControl(Composite container) {
		Composite detailComp = null;
		// A null or empty list selects the simple layout. launchers is only assigned by
		// setLaunchers when it is given a non-null map.
		if (launchers == null || launchers.isEmpty()) {
			detailComp = createDetailControlWithoutLaunchers(container);
		} else {
			detailComp = createDetailControlWithLaunchers(container);
		}
		return detailComp;
	}

	/*
	 * Store all relative launchers for selected update jobs.
	 */
	public void setLaunchers(Map offeringLauncherMap) {
		if(offeringLauncherMap != null){
			// The LinkedHashSet collapses a launcher reached through several jobs into one entry,
			// by the launcher's own equality, and keeps first-seen order for reorder.
			Set launcherSet = new LinkedHashSet();
			List jobs = getSelectedJobs();
			Iterator i = jobs.iterator();
			while (i.hasNext()) {
				AbstractJob job = (AbstractJob)i.next();
				IOfferingOrFix offering = job.getOfferingOrFix();
				// The lookup key is "<offering id>,<profile id>"; for example, offering x in
				// profile p is looked up as "x,p". Jobs with no entry add no launchers.
				List/*<Launcher>*/ launcherList = (List/*<Launcher>*/)offeringLauncherMap.get(offering.getIdentity().getId()+","+ job.getProfile().getProfileId()); //$NON-NLS-1$
				if(launcherList != null){
					for(int j=0; j< launcherList.size(); j++){
						LauncherFactory.Launcher launcher = (LauncherFactory.Launcher)launcherList.get(j);
						// Stamping the job's profile lets the launcher layout group each button
						// under its profile id.
						launcher.setProfile(job.getProfile());
						launcherSet.add(launcher);
					}
				}
			}
			
			// launchers is replaced only for a non-null map; a null map leaves the previous list
			// in place.
			launchers = LauncherFactory.Launcher.reorder(launcherSet);
		}
	}
	
	//launchersProfiles is used define the map between profileId and its
	// launchers
	public void setLaunchersProfiles(Map profilesLaunchers) {
		// Keys are profile ids, matched by toString against each launcher's profile id; the map's
		// iteration order sets the order of the profile groups.
		this.launchersProfiles = profilesLaunchers;
	}
	

	/*
	 * Use the UpdateResultContentProvider as its content provider
	 * The input of the viewer is initialized as NULL, but it will be changed
	 * according to the update actual result.
	 */
	public void setVisible(boolean visible) {
		// The text and tree are refilled first, then reflowFor is applied to the changed controls
		// and the page, all before the superclass makes the page visible.
		if (visible) {
			showResultText();
			showUpdateDetails();
			reflowFor(resultText);
			reflowFor(updateViewer.getTree());
			reflowFor(getControl());
		}
		super.setVisible(visible);
	}

	/*
	 * Result codes: 0 success, 3 completed with warnings, 2 canceled,
	 * anything else failed.
	 */
	private void showResultText() {
		// With no selected jobs the no-updates message is shown whatever the result code is.
		List jobs = getSelectedJobs();
		if(jobs.size() > 0){
		if (result == 0) {
			resultText.setText(Messages.UpdateCompletionPage_result_success);
		} else if (result == 3) {
			resultText.setText(Messages.UpdateCompletionPage_result_completeWithWarning);
		} else if (result == 2) {
			resultText.setText(Messages.UpdateCompletionPage_result_cancel);
		} else {
			resultText.setText(Messages.UpdateCompletionPage_result_fail);
		}
		}else{
			resultText.setText(Messages.UpdateCompletionPage_result_noUpdates);
		}
	}

	/*
	 * Update result reflects the update/profile relationship. Use
	 * UpdateResultContentProvider as content provider for the tree.
	 */
	private void showUpdateDetails() {
		// Old items are cleared before a new input is set, because the page can be shown more than
		// once.
		updateViewer.getTree().removeAll();
		List jobs = getSelectedJobs();
		if(jobs.size() == 0){
			installedUpdateLabel.setText(""); //$NON-NLS-1$
			updateViewer.setInput(null);
		}else{
			// Display label
			if (result == 0
					|| result == 3) {
				// Success covers both 0 and 3 (warnings); the plural wording is used only for more
				// than one job.
				if (jobs.size() > 1) {
					installedUpdateLabel
							.setText(Messages.UpdateCompletionPage_updatesSuccessLabel);
				} else {
					installedUpdateLabel
							.setText(Messages.UpdateCompletionPage_updateSuccessLabel);
				}
			} else {
				if (jobs.size() > 1) {
					installedUpdateLabel
							.setText(Messages.UpdateCompletionPage_updatesFailLabel);
				} else {
					installedUpdateLabel
							.setText(Messages.UpdateCompletionPage_updateFailLabel);
				}
			}
	
			// the tree input is only available from an UpdateWizard
			if (wizard != null && wizard instanceof UpdateWizard) {
				// The wizard's prebuilt tree of profile nodes is reused when available.
				Collection allProfileNodes = ((UpdateWizard) wizard).getUpdateResultTreeRoot();
				if (allProfileNodes == null) {
					// Update was pressed before the summary page, which builds the same tree
					allProfileNodes = AgentUIUtils.generateProfileJobFeatureTree(jobs).values();
				}
				// After a failed update with several jobs across several profiles, only profiles
				// with at least one job left uninstalled are shown; with profiles A and B where
				// B's offering is now installed, only A remains. A single profile or a single job
				// keeps the full tree.
				if (allProfileNodes != null && allProfileNodes.size() > 1 && jobs.size() > 1
						&& result != 0
						&& result != 3) {
					List failedProfileNodes = new ArrayList();
					
					for (Object obj : allProfileNodes) {
						ProfileTreeNode ptn = (ProfileTreeNode) obj;
						
						if (!areAllProfileJobsSuccessful(ptn.getProfile(), jobs)) {
							
							failedProfileNodes.add(ptn);
						}
					}
					allProfileNodes = failedProfileNodes;
				}
				// For any other wizard the input stays null and the tree is empty apart from the
				// label.
				updateViewer.setInput(allProfileNodes);
			}
			updateViewer.expandAll();
		}
	}
	
	/**
	 * True when every job in the given profile now has its offering or fix installed. Jobs of
	 * other profiles are ignored, and a profile with no jobs counts as successful. Each job is
	 * cast to UpdateOfferingJob.
	 */
	private boolean areAllProfileJobsSuccessful(Profile profile, List jobs) {
		for (Object job : jobs) {
			UpdateOfferingJob uoj = (UpdateOfferingJob) job;
			if (uoj.getProfile().getProfileId().equals(profile.getProfileId())) {
				if (!uoj.getProfile().isInstalled(uoj.getOfferingOrFix())) {
					return false;
				}
			}
		}
		return true;
	}

	/*
	 * Adds a note with a link that opens the download cache preference page.
	 */
	protected void createSpaceNoticeControl(Composite container) {
		// The link spans every column of a GridLayout container, or one column for any other
		// layout, and wraps around a 250 px width hint.
		if (needCreateSpaceNoticeControl()) {
			Layout layout = container.getLayout();
			int numSpan = 1;
			if (layout instanceof GridLayout)
				numSpan = ((GridLayout) layout).numColumns;
			Link noteLink = new Link(container, SWT.WRAP);
			noteLink.setText(Messages.FeatureSelectionPage_noteLabel);
			GridData gridData = new GridData(SWT.FILL,
					SWT.BEGINNING, true, false);
			gridData.widthHint = 250;
			gridData.horizontalSpan = numSpan;
			noteLink.setLayoutData(gridData);
			noteLink.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The preference dialog is filtered so that only the download cache page is
					// shown.
					PreferenceDialog dlg = 
						PreferencesUtil.createPreferenceDialogOn(noteLink
								.getShell(),
								"com.ibm.cic.agent.ui.DownloadCachePage", //$NON-NLS-1$
								new String [] {"com.ibm.cic.agent.ui.DownloadCachePage"}, //$NON-NLS-1$
								null);
					dlg.open();
				}
			});
			// Records in the inherited flag that the note was added.
			createSpaceNoticeControl = true;
		}
	}

	/**
	 * Update-specific wording for the reboot prompt.
	 */
	protected String getRebootRequestLabel() {
		return com.ibm.cic.agent.core.sharedUI.Messages.RebootCompletionPage_rebootUpdateLabel;
	}

	public void performDone() {
		// Rebooting now takes precedence over launching. Otherwise a pending reboot is deferred,
		// and launchers run only while RebootRequest.isSet() reports no reboot, which matches the
		// layout hiding launchers in that case.
		if (rebootNow()) {
			PlatformUtils.reboot();
		} else {
			if (RebootRequest.isSet()) {
				RebootRequest.setRebootLater();
			}
			if (launchers != null && !launchers.isEmpty() && !RebootRequest.isSet()) {
				launchSelected();
			}
		}
	}
}
