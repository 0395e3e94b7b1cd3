/*
 * Builds the last page of the rollback wizard: a single-selection table of the wizard's selected
 * rollback jobs, and beside the space summary a details section that shows the offering label of
 * the selected row. Each time the page becomes visible it refills the table sorted by profile name
 * and version and selects the first row, which fills the details text through the selection
 * listener. It then sets or clears a warning from the feature set check on the same selected jobs.
 * The listener and setVisible use the table, details section and text, so the page's controls must
 * be created before either runs.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.SortUtil;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.providers.RollbackLabelProvider;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.ui.wizards.CustomMessageWizardPage;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class RollbackSummaryPage extends SummaryPage {

	/**
	 * Identifies this page's feature-set warning, so checkFeatureSet can set and clear that one
	 * warning without touching any others the page shows.
	 */
	private final CustomMessageWizardPage.WarningId featureSetWarning = new CustomMessageWizardPage.WarningId();

	private TableViewer rollbackViewer;
	private Section detailSection;
	private Text detailText;
	
	public RollbackSummaryPage(FormToolkit toolkit, AgentUIWizard wizard) {
		super(toolkit, wizard);
		super.setHelpRef("com.ibm.cic.agent.ui.RollbackSummaryPage"); //$NON-NLS-1$
	}

	/*
	 * @see com.ibm.cic.agent.internal.ui.wizards.SummaryPage#createFeatureControl()
	 */
	@Override
	protected void createFeatureControl(Composite container) {

		Section packagesSection = getToolkit().createSection(container,
				Section.SHORT_TITLE_BAR);
		packagesSection.setText(Messages.RollbackWizard_SummaryPage_RollbackSection);

		Composite packagesComposite = getToolkit().createComposite(
				packagesSection);
		TableColumnLayout tableColLayout = new TableColumnLayout();
		packagesComposite.setLayout(tableColLayout);

		packagesSection.setClient(packagesComposite);
		packagesSection.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));

		int style = SWT.SINGLE | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER;
		rollbackViewer = new TableViewer(packagesComposite, style);
		rollbackViewer.getTable().setLayout(new GridLayout());
		GridData gd = new GridData(GridData.FILL_BOTH);
		// The preferred height is three rows, e.g. 18-pixel items give a 54-pixel hint, so the
		// table stays usable even when the page is short.
		gd.heightHint = rollbackViewer.getTable().getItemHeight() * 3;
		rollbackViewer.getTable().setLayoutData(gd);
		rollbackViewer.getTable().setLinesVisible(false);
		rollbackViewer.getTable().setHeaderVisible(true);
		TableColumn featureCol = new TableColumn(rollbackViewer.getTable(),
				SWT.FLAT);
		featureCol.setText(Messages.RollbackWizard_SummaryPage_Col1);

		TableColumn packageCol = new TableColumn(rollbackViewer.getTable(),
				SWT.FLAT);
		packageCol.setText(Messages.RollbackWizard_SummaryPage_Col2);

		TableColumn locationCol = new TableColumn(rollbackViewer.getTable(),
				SWT.FLAT);
		locationCol.setText(Messages.InstallLocationSection_columnName);

		// The weights 35, 25 and 40 add up to 100, so spare width is shared in those percentages;
		// the second number is each column's minimum width in pixels, and true lets the user
		// resize it.
		tableColLayout.setColumnData(featureCol, new ColumnWeightData(35, 220, true));
		tableColLayout.setColumnData(packageCol, new ColumnWeightData(25, 180, true));
		tableColLayout.setColumnData(locationCol, new ColumnWeightData(40, 290, true));
		
		rollbackViewer.addSelectionChangedListener(new ISelectionChangedListener(){

			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = rollbackViewer.getSelection();
				// Only a non-empty structured selection shows details; any other selection clears
				// the text and hides the section, so stale details never remain after the table is
				// emptied.
				if (selection != null && !selection.isEmpty() && selection instanceof StructuredSelection) {
					StructuredSelection structuredSelection = (StructuredSelection) selection;
					Object element = structuredSelection.getFirstElement();
					detailSection.setVisible(true);
					detailText.setText(getDetailLabel(element));
					detailText.redraw();
				}
				else{
					detailText.setText(""); //$NON-NLS-1$
					detailText.redraw();
					detailSection.setVisible(false);
					
				}
				
			}});
		
		rollbackViewer.setContentProvider(new ArrayContentProvider());
		rollbackViewer.setLabelProvider(new RollbackLabelProvider());
		// Null input leaves the table empty until showRollback supplies the jobs.
		rollbackViewer.setInput(null);
	}
	/**
	 * Clears the old rows, then uses the sorted selected jobs as input. With at least one row it
	 * selects the first one, so the details section always opens on a job; with no rows it clears
	 * the selection instead.
	 */
	private void showRollback() {
		rollbackViewer.getTable().removeAll();
		List<AgentJob> jobs = getSelectedJobs();
		rollbackViewer.setInput(SortUtil.sortByProfileNameAndVersion(jobs, false));
		int count = rollbackViewer.getTable().getItemCount();
		if (count > 0){
			Object firstItem = rollbackViewer.getTable().getItem(0).getData();
			rollbackViewer.setSelection(new StructuredSelection(firstItem));
		}else{
			rollbackViewer.setSelection(null);
		}
	}	
	@Override
	protected void createEnvSpaceSummaryControl(Composite container){
		
		Composite comp = getToolkit().createComposite(container);
		GridLayout layout = new GridLayout();
		// Two equal-width columns put the space summary on the left and the rollback details on
		// the right.
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;
		layout.marginWidth = 0;
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		
		Composite subComp1 = getToolkit().createComposite(comp);
		GridLayout subComp1Layout = new GridLayout();
		subComp1Layout.marginWidth = 0;
		subComp1.setLayout(subComp1Layout);
		subComp1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createSpaceSummaryControl(subComp1);
		
		Composite subComp2 = getToolkit().createComposite(comp);
		GridLayout subComp2Layout = new GridLayout();
		subComp2Layout.marginWidth = 0;
		subComp2.setLayout(subComp2Layout);
		subComp2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createRollbackDetailsControl(subComp2);
	
	}
	private void createRollbackDetailsControl(Composite parent) {
		detailSection = getToolkit().createSection(parent, Section.SHORT_TITLE_BAR);
		detailSection.setText(com.ibm.cic.agent.core.sharedUI.Messages.DetailsPage_title);

		Composite detailComposite = getToolkit().createComposite(detailSection);
		detailComposite.setLayout(new GridLayout());
		detailSection.setClient(detailComposite);
		detailSection.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));
		// The section starts hidden unless the table already has a selection, so this method needs
		// rollbackViewer to exist first.
		ISelection selection = rollbackViewer.getSelection();
		detailSection.setVisible(selection!=null && !selection.isEmpty());

		// The toolkit's border style is saved and restored around createText, so only the details
		// text gets no border and later widgets from the shared toolkit keep the original style.
		int orignalBorderStyle = getToolkit().getBorderStyle();
		getToolkit().setBorderStyle(SWT.NULL);
		detailText = getToolkit().createText(detailComposite, "", SWT.WRAP | SWT.READ_ONLY //$NON-NLS-1$
				| SWT.MULTI);
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);

		detailText.setLayoutData(data);
		getToolkit().setBorderStyle(orignalBorderStyle);
		
	}

	/**
	 * Gives the offering-or-fix label for a RollbackJob and an empty string for any other element,
	 * including null.
	 */
	private String getDetailLabel(Object element) {
		if (element instanceof RollbackJob) {
			IOffering offering = ((RollbackJob) element).getOffering();
			return AgentUIUtils.getOfferingOrFixLabel(offering);
		}
		return ""; //$NON-NLS-1$
	}
	/*
	 * @see com.ibm.cic.common.ui.wizards.CustomMessageWizardPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// The table is filled before reflowFor, so the layout is computed with the new rows in
			// place.
			showRollback();
			reflowFor(rollbackViewer.getTable());
			checkFeatureSet();
		}
		super.setVisible(visible);
	}

	private void checkFeatureSet() {
		IStatus status = SharedUIUtils.getFeatureSetCheckStatus(getSelectedJobs());
		// An OK status clears the warning by passing null; any other status is shown as the
		// warning.
		if (status.isOK()) {
			setWarningState(featureSetWarning, null);
		} else {
			setWarningStateWithStatus(featureSetWarning, status);
		}
	}
	@Override
	protected void setFocus() {
		List jobs = getSelectedJobs();
		// The page can finish only when at least one job is selected.
		setPageComplete(!jobs.isEmpty());
	}
}
