/*
 * Summary page for installing to several profiles. It shows the shared cache location in a
 * read-only field and lists the selected jobs grouped under each profile in a two-column tree of
 * feature and install location. Each time the page becomes visible, showFeatures rebuilds the tree
 * if the selected job list changed, or else resets and refreshes it. Selecting any node under a
 * profile switches the environment display to that profile. currentDisplayedProfile tracks that
 * profile so a repeated selection does not redraw it. When an earlier FeatureSelectionPage exists,
 * its content provider and job-to-group map are reused.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.CacheLocationManager;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.FeatureViewerSorter;
import com.ibm.cic.agent.internal.ui.utils.ProfileTreeNode;
import com.ibm.cic.agent.internal.ui.utils.UpdateResultContentProvider;
import com.ibm.cic.agent.internal.ui.utils.UpdateResultLabelProvider;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class MultipleProfileInstallSummaryPage extends EditInstallSummaryPage {

	private TreeViewer featureViewer;
	/**
	 * Job list from the previous visit; null until showFeatures first runs.
	 */
	private List previousSelectedJobs; 
	/**
	 * Profile whose environment is currently shown, compared by identity, so redrawing happens
	 * only for a different instance.
	 */
	private Profile currentDisplayedProfile = null;


	public MultipleProfileInstallSummaryPage(FormToolkit toolkit, AgentUIWizard wizard) {
		super(toolkit, wizard);
		super.setHelpRef("com.ibm.cic.agent.ui.InstallSummaryPage"); //$NON-NLS-1$
	}

	public MultipleProfileInstallSummaryPage(FormToolkit toolkit, AgentUIWizard wizard,
			String description) {
		super(toolkit, wizard, description);
		super.setHelpRef("com.ibm.cic.agent.ui.InstallSummaryPage"); //$NON-NLS-1$
	}
	
	@Override
	protected void createTargetLocationControl(Composite container) {
		// Replaces the per-profile location area with a single read-only row for the common
		// component location, which showProfiles fills in.
		Section targetLocationSection = getToolkit().createSection(container, 512);
		targetLocationSection.setText(Messages.ConfirmationPage_targetLocation);
		Composite targetLocationComposite = getToolkit().createComposite(targetLocationSection);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginHeight = 0;
		targetLocationComposite.setLayout(gridLayout);
		targetLocationSection.setClient(targetLocationComposite);
		targetLocationSection.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		//	Common Files Label
		getToolkit().createLabel(
				targetLocationComposite,
				Messages.SummaryPage_commonComponentLocation);
		commonComponentLocation = new Text(targetLocationComposite, SWT.READ_ONLY);
		commonComponentLocation.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
	}

	@Override
	protected void showProfiles() {
		String location = CacheLocationManager.getInstance().getCacheLocation();
		// TextProcessor.process prepares the path for display in bidirectional locales.
		String processedLocation = TextProcessor.process(location);
		commonComponentLocation.setText(processedLocation);
	}

	@Override
	protected void createFeatureControl(Composite container) {

		Section featuresSection = getToolkit().createSection(container, 512);
		featuresSection.setText(Messages.InstallSummaryPage_featureTableTitle);
		Composite featuresComposite = getToolkit().createComposite(featuresSection);
		GridLayout compLayout = new GridLayout();
		compLayout.marginHeight = 0;
		featuresComposite.setLayout(compLayout);
		featuresSection.setClient(featuresComposite);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		featuresSection.setLayoutData(data);

		int style = SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL;
		style |= SWT.H_SCROLL | SWT.V_SCROLL;

		featureViewer = new TreeViewer(featuresComposite, style);
		getToolkit().adapt(featureViewer.getControl(), true, true);
		//	Fill the viewer
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Sizes the tree to show about five rows by default.
		gd.heightHint = 5 * featureViewer.getTree().getItemHeight();
		featureViewer.getTree().setLayoutData(gd);
		featureViewer.getTree().setHeaderVisible(true);

		//	Table Columns
		TreeColumn packageCol = new TreeColumn(featureViewer.getTree(), SWT.LEFT);
		packageCol.setText(Messages.InstallSummaryPage_featureTable_col1);
		packageCol.setWidth(400);

		TreeColumn dirCol = new TreeColumn(featureViewer.getTree(), SWT.LEFT);
		dirCol.setText(Messages.FeatureSelectionPage_installLocation);
		dirCol.setWidth(200);

		//	Allow scrollbars to be shown special handling for column width
		featureViewer.getTree().addControlListener(new ControlAdapter() {
			// The first column takes whatever client width the second column leaves; for example,
			// a client width of 700 with a 200-wide location column gives 500. scrollBarWidth
			// stays 0, so nothing is deducted for it.
			public void controlResized(ControlEvent e) {
				int treeWidth = featureViewer.getTree().getClientArea().width;
				int scrollBarWidth = 0;
				TreeColumn col1 = featureViewer.getTree().getColumn(0);
				TreeColumn col2 = featureViewer.getTree().getColumn(1);
				col1.setWidth(treeWidth - scrollBarWidth - col2.getWidth());
			}
		});

		//	Need to go through all the pages to determine if there is a previous page that
		//	could give us a hint of what the model content provider is
		IWizard wizard = getWizard();
		// Walks back through the wizard until it finds a FeatureSelectionPage or runs out of
		// pages.
		IWizardPage previousPage = wizard.getPreviousPage(this);
		while (previousPage != null) {
			if (previousPage instanceof FeatureSelectionPage) {
				break;
			}
			previousPage = wizard.getPreviousPage(previousPage);
		}

		if (previousPage == null) {
			// With no feature selection page, a default content provider is used.
			featureViewer.setContentProvider(new UpdateResultContentProvider());
		} else {
			ITreeContentProvider featureTreeContentProvider = ((FeatureSelectionPage) previousPage)
					.getFeatureContentProvider();

			Map map = ((FeatureSelectionPage) previousPage).getJobToGroupMap();
			// Reuses the selection page's feature tree provider and job-to-group map, so features
			// are grouped here as they were when chosen.
			featureViewer.setContentProvider(new UpdateResultContentProvider(
					featureTreeContentProvider, map));
		}
		featureViewer.setLabelProvider(new UpdateResultLabelProvider(DisplayKeeper.INSTANCE.getDisplay()));
		featureViewer.addFilter(new SummaryPage.FeatureFilter());
		featureViewer.setSorter(new FeatureViewerSorter());

		featureViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e) {
				handleSelectionChanged(e);
			}
		});
		
		//	Initialize the input
		featureViewer.setInput(null);
	}
	
	@Override
	public void setVisible(boolean visible) {
		// The features are loaded and the tree is reflowed before the superclass shows the page,
		// so it never appears with stale content.
		if (visible) {
			showFeatures();
			reflowFor(featureViewer.getTree());
		}
		super.setVisible(visible);
	}
	
	/**
	 * Reads only the top segment of the first selected path, so selecting a feature switches to
	 * its owning profile; selecting the same profile again does nothing.
	 */
	private void handleSelectionChanged(SelectionChangedEvent e) {
		ISelection selection = e.getSelection();

		if (!selection.isEmpty()) {
			if (selection instanceof TreeSelection) {
				TreePath path = ((TreeSelection) selection).getPaths()[0];

				Object firstObj = path.getFirstSegment();

				if (firstObj instanceof ProfileTreeNode) {
					Profile profile = ((ProfileTreeNode) firstObj).getProfile();
					if (profile != currentDisplayedProfile) {
						currentDisplayedProfile = profile;
						showEnvironmentForProfile(profile);
					}
				}
			}
		}

	}
	
	/**
	 * Keeps showing the current profile if there is one; otherwise it shows and records the first
	 * top-level profile. An empty tree shows nothing.
	 */
	@Override
	protected void showEnvironment() {
		TreeItem[] items = featureViewer.getTree().getItems();
		if (items.length > 0) {
			if (currentDisplayedProfile != null) {
				showEnvironmentForProfile(currentDisplayedProfile);
			} else {
				Object data = items[0].getData();
				if (data instanceof ProfileTreeNode) {
					Profile profile = ((ProfileTreeNode) data).getProfile();
					currentDisplayedProfile = profile;
					showEnvironmentForProfile(profile);
				}
			}
		}
	}

	/**
	 * This is called when the user enters this page to cause the feature
	 * viewer to be reloaded with data from the FeatureSelectionPage
	 */
	private void showFeatures() {
		List jobs = getSelectedJobs();
		// Rebuilds only when the job list is non-null and not equal to the previous one. Otherwise
		// the existing input is kept, its features are reset and the tree is refreshed, including
		// when jobs is null.
		if (jobs != null && !jobs.equals(previousSelectedJobs)) {
			resetFeatureTree(jobs);
		} else {
			IContentProvider contentProvider = featureViewer.getContentProvider();
			
			if (contentProvider instanceof UpdateResultContentProvider) {
				((UpdateResultContentProvider) contentProvider).resetFeatures();
			}
			
			featureViewer.refresh();

			featureViewer.expandToLevel(3);
		}
		// Stored after either branch, so the next visit compares against this one.
		previousSelectedJobs = jobs;
	}
	
	/**
	 * Builds the profile-to-node map, shows its values expanded three levels, then selects the
	 * first item and scrolls to it. The selection fires handleSelectionChanged, which shows that
	 * item's profile environment.
	 */
	private void resetFeatureTree(List jobs) {
		Map profileOfferingJobsMap = AgentUIUtils.generateProfileJobFeatureTree(jobs);
		featureViewer.setInput(profileOfferingJobsMap.values());
		featureViewer.expandToLevel(3);
		
		Tree tree = featureViewer.getTree();
		if (tree.getItemCount() > 0) {
			TreeItem item = tree.getItem(0);
			Object data = item.getData();
			featureViewer.setSelection(new StructuredSelection(
					new Object[] { data }));
			tree.setTopItem(item);
		}

	}

	@Override
	protected List getSelectedJobs() {
		// The jobs come from the superclass's sorted list, called with false.
		return super.getSortedSelectedJobs(false);
	}

}
