/*
 * Shows the outcome of a rollback after it has run. createDetailControl first sorts the selected
 * jobs into rolled-back and not-rolled-back lists by comparing each job's offering version with
 * the version now installed. It builds two side-by-side tables when both lists have entries, and
 * one table otherwise. setVisible then sets the result text from the result code and fills the
 * tables before reflowing the page. Jobs on "self" or "license" profiles, and jobs with no
 * offering, are not listed.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.SortUtil;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.providers.RollbackLabelProvider;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class RollbackCompletionPage extends RebootCompletionPage {
	private Label rolledBackLabel;
	private TableViewer rolledBackViewer;
	private Label notRolledBackLabel;
	private TableViewer notRolledBackViewer;
	// Both lists are filled only by checkRollbackPackages, which appends without clearing them.
	private final List<AgentJob> rolledBackPkgs = new ArrayList<AgentJob>();
	private final List<AgentJob> notRolledBackPkgs = new ArrayList<AgentJob>();

	public RollbackCompletionPage(FormToolkit toolkit, AgentUIWizard wizard, IStatus status) {
		// The description is empty; the detail area below carries the outcome.
		super(toolkit, Messages.UpdateCompletionPage_title, "", wizard, status); //$NON-NLS-1$
		super.setHelpRef("com.ibm.cic.agent.ui.RollbackCompletionPage"); //$NON-NLS-1$
	}

	protected Composite createDetailControl(Composite container) {
		//Find out which packages are rolled back successfully
		checkRollbackPackages();

		Composite detailComp = new Composite(container, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		detailComp.setLayout(gridLayout);
		GridData gdDetail = new GridData(SWT.FILL, SWT.FILL, true, true);
		detailComp.setLayoutData(gdDetail);

		//If there are both rolled back packages and not rolled back ones
		//then have two table created side by side
		//otherwise, just create one table
		boolean createTwoTables = (!rolledBackPkgs.isEmpty() && !notRolledBackPkgs.isEmpty());

		//add a filler label here so that the two tables are centered
		Label fillerLabel1 = new Label(detailComp, SWT.NONE);
		// The fillers on both sides centre the tables: 10 pixels each with two tables, and 120
		// each with one.
		GridData data = new GridData();
		if (createTwoTables)
			data.widthHint = 10;
		else
			data.widthHint = 120;
		fillerLabel1.setLayoutData(data);

		Composite tabelComp = new Composite(detailComp, SWT.NONE);
		GridLayout layout = new GridLayout();
		if (createTwoTables)
			layout.numColumns = 2;
		else
			layout.numColumns = 1;
		tabelComp.setLayout(layout);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 200;
		tabelComp.setLayoutData(gd);

		// Receives the same column count as the table layout, either 2 or 1.
		createDetailResultTextControl(tabelComp, layout.numColumns);

		//Create the composite for rolled back packages
		Composite rolledbackComp = new Composite(tabelComp, SWT.NONE);
		rolledbackComp.setLayout(new GridLayout());
		rolledbackComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Its text is chosen later in showRollbackDetails, based on which list the table shows.
		rolledBackLabel = new Label(rolledbackComp, SWT.NONE);

		final int labelStyle = SWT.SINGLE | SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER;
		rolledBackViewer = new TableViewer(rolledbackComp, labelStyle);
		gd = new GridData(GridData.FILL_BOTH);
		// The table height is six rows.
		gd.heightHint = rolledBackViewer.getTable().getItemHeight() * 6;
		rolledBackViewer.getTable().setLayoutData(gd);
		rolledBackViewer.getTable().setLinesVisible(false);
		rolledBackViewer.getTable().setHeaderVisible(true);

		TableColumn versionCol = new TableColumn(rolledBackViewer.getTable(), 8388608);
		versionCol.setText(Messages.RollbackWizard_SummaryPage_Col1);
		TableColumn packageCol = new TableColumn(rolledBackViewer.getTable(), 8388608);
		packageCol.setText(Messages.RollbackWizard_SummaryPage_Col2);

		TableLayout tableLayout = new TableLayout();
		// Weights 40 and 60 share the width, with minimums of 130 and 190 pixels; both columns can
		// be resized.
		tableLayout.addColumnData(new ColumnWeightData(40, 130, true));
		tableLayout.addColumnData(new ColumnWeightData(60, 190, true));
		rolledBackViewer.getTable().setLayout(tableLayout);

		rolledBackViewer.setContentProvider(new ArrayContentProvider());
		rolledBackViewer.setLabelProvider(new RollbackLabelProvider());

		// The content is set only when the page becomes visible.
		rolledBackViewer.setInput(null);

		// The second viewer exists only when both lists are non-empty; otherwise
		// notRolledBackViewer stays null, which setVisible and showRollbackDetails check.
		if (createTwoTables) {
			Composite notRolledbackComp = new Composite(tabelComp, SWT.NONE);
			notRolledbackComp.setLayout(new GridLayout());
			notRolledbackComp.setLayoutData(new GridData(GridData.FILL_BOTH));

			notRolledBackLabel = new Label(notRolledbackComp, SWT.NONE);

			notRolledBackViewer = new TableViewer(notRolledbackComp, labelStyle);
			gd = new GridData(GridData.FILL_BOTH);
			// Uses the first table's row height, so both tables are six rows tall.
			gd.heightHint = rolledBackViewer.getTable().getItemHeight() * 6;
			notRolledBackViewer.getTable().setLayoutData(gd);
			notRolledBackViewer.getTable().setLinesVisible(false);
			notRolledBackViewer.getTable().setHeaderVisible(true);

			TableColumn col1 = new TableColumn(notRolledBackViewer.getTable(), 8388608);
			col1.setText(Messages.RollbackWizard_SummaryPage_Col1);
			TableColumn col2 = new TableColumn(notRolledBackViewer.getTable(), 8388608);
			col2.setText(Messages.RollbackWizard_SummaryPage_Col2);

			tableLayout = new TableLayout();
			tableLayout.addColumnData(new ColumnWeightData(40, 130, true));
			tableLayout.addColumnData(new ColumnWeightData(60, 190, true));
			notRolledBackViewer.getTable().setLayout(tableLayout);

			notRolledBackViewer.setContentProvider(new ArrayContentProvider());
			notRolledBackViewer.setLabelProvider(new RollbackLabelProvider());

			notRolledBackViewer.setInput(null);

		}

		Label fillerLabel2 = new Label(detailComp, SWT.NONE);
		data = new GridData();
		// The same condition as createTwoTables, inverted, so this filler matches the first one.
		if (rolledBackPkgs.isEmpty() || notRolledBackPkgs.isEmpty())
			data.widthHint = 120;
		else
			data.widthHint = 10;
		fillerLabel2.setLayoutData(data);

		// Returns the table composite rather than detailComp.
		return tabelComp;
	}

	public void setVisible(boolean visible) {
		// Text and tables are filled before reflowing, so the layout is sized to the final
		// content.
		if (visible) {
			showResultText();
			showRollbackDetails();

			reflowFor(resultText);
			reflowFor(rolledBackViewer.getTable());
			if (notRolledBackViewer != null)
				reflowFor(notRolledBackViewer.getTable());
			reflowFor(getControl());
		}
		super.setVisible(visible);
	}

	private void showResultText() {
		// With no selected jobs the text is empty. Otherwise result 0 shows the success message, 3
		// the warning message, 2 the cancel message, and any other value the failure message.
		List jobs = getSelectedJobs();
		if (jobs.size() > 0) {
			if (result == 0)
				resultText.setText(Messages.RollbackWizard_CompletionPage_Success);
			else if (result == 3)
				resultText.setText(Messages.RollbackWizard_CompletionPage_completeWithWarning);
			else if (result == 2)
				resultText.setText(Messages.RollbackWizard_CompletionPage_cancel);
			else
				resultText.setText(Messages.RollbackWizard_CompletionPage_fail);
		} else
			resultText.setText(""); //$NON-NLS-1$
	}

	private void showRollbackDetails() {
		//Clear the old value
		rolledBackViewer.getTable().removeAll();
		if (notRolledBackViewer != null)
			notRolledBackViewer.getTable().removeAll();

		//If there are rolled back packages, populate the result
		//otherwise, show the error
		if (!rolledBackPkgs.isEmpty()) {
			// More than one entry selects the plural label, and one entry selects the singular
			// label.
			if (rolledBackPkgs.size() > 1)
				rolledBackLabel.setText(Messages.RollbackWizard_CompletionPage_RollbacksSuccessLabel);
			else
				rolledBackLabel.setText(Messages.RollbackWizard_CompletionPage_RollbackSuccessLabel);

			rolledBackViewer.setInput(SortUtil.sortByProfileNameAndVersion(rolledBackPkgs, false));

			//If there are not rolled back packages, populate the result
			if (!notRolledBackPkgs.isEmpty()) {
				// Both lists are non-empty here, so notRolledBackViewer was created.
				if (notRolledBackPkgs.size() > 1)
					notRolledBackLabel.setText(Messages.RollbackWizard_CompletionPage_RollbacksFailLabel);
				else
					notRolledBackLabel.setText(Messages.RollbackWizard_CompletionPage_RollbackFailLabel);

				notRolledBackViewer.setInput(SortUtil.sortByProfileNameAndVersion(notRolledBackPkgs, false));
			}
		} else {
			// With nothing rolled back there is one table, and it shows the failed jobs under the
			// failure label. If both lists are empty, the size 0 picks the singular failure label
			// and the table stays empty.
			if (notRolledBackPkgs.size() > 1)
				rolledBackLabel.setText(Messages.RollbackWizard_CompletionPage_RollbacksFailLabel);
			else
				rolledBackLabel.setText(Messages.RollbackWizard_CompletionPage_RollbackFailLabel);

			rolledBackViewer.setInput(SortUtil.sortByProfileNameAndVersion(notRolledBackPkgs, false));
		}
	}

	//According to the return of agent, the package should have been rolled back
	//But if the picked up offering version doesn't match with the installed one
	//Then we will know the package can NOT be rolled back
	private void checkRollbackPackages() {
		// Each job the wizard selected is checked once.
		List jobs = getSelectedJobs();
		for (int i = 0; i < jobs.size(); i++) {
			//Skip self and license profiles and jobs without an offering
			AgentJob job = (AgentJob) jobs.get(i);
			IOffering offering = job.getOffering();
			Profile profile = job.getProfile();
			if (!profile.getProfileKind().equals("self") //$NON-NLS-1$
					&& !profile.getProfileKind().equals("license") && offering != null) { //$NON-NLS-1$
				// A job counts as rolled back only if the installed offering has exactly the job's
				// version. For example, if the job names 1.0 but 2.0 is installed, or nothing is
				// installed, the job goes into the not-rolled-back list.
				IOffering installedOffering = AgentUI.getDefault().getAgent().findInstalledOffering(profile,
						offering.getIdentity());
				if (installedOffering == null || !installedOffering.getVersion().equals(offering.getVersion()))
					notRolledBackPkgs.add(job);
				else
					rolledBackPkgs.add(job);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.agent.internal.ui.wizards.RebootCompletionPage#getRebootRequestLabel()
	 */
	protected String getRebootRequestLabel() {
		// The fully qualified name picks this message from the shared UI Messages class, not the
		// Messages class imported here.
		return com.ibm.cic.agent.core.sharedUI.Messages.RebootCompletionPage_rebootRollbackLabel;
	}
}
