/*
 * Shows on the install summary page a single-column tree of the features that the selected jobs
 * will install. createFeatureControl builds the tree and, when a FeatureSelectionPage comes
 * earlier in the wizard, reuses that page's feature content provider and job-to-group map;
 * otherwise it uses a plain JobFeatureContentProvider. Each time the page becomes visible,
 * showFeatures reloads the selected jobs, expands the tree and scrolls to its first row.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.FeatureViewerSorter;
import com.ibm.cic.agent.internal.ui.utils.JobFeatureContentProvider;
import com.ibm.cic.agent.internal.ui.utils.SummaryFeatureLabelProvider;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class InstallSummaryPage extends EditInstallSummaryPage {

	private TreeViewer featureViewer;

	public InstallSummaryPage(FormToolkit toolkit, AgentUIWizard wizard) {
		super(toolkit, wizard);
		super.setHelpRef("com.ibm.cic.agent.ui.InstallSummaryPage"); //$NON-NLS-1$
	}

	public InstallSummaryPage(FormToolkit toolkit, AgentUIWizard wizard, String description) {
		super(toolkit, wizard, description);
		super.setHelpRef("com.ibm.cic.agent.ui.InstallSummaryPage"); //$NON-NLS-1$
	}

	/*
	 * EditInstallSummaryPage.createFeatureControl();
	 */
	protected void createFeatureControl(Composite container) {

		Section featuresSection = getToolkit().createSection(container, 512);
		featuresSection.setText(Messages.InstallSummaryPage_featureTableTitle);

		Composite featuresComposite = getToolkit().createComposite(featuresSection);
		GridLayout compLayout = new GridLayout();
		compLayout.marginHeight = 0;
		featuresComposite.setLayout(compLayout);

		featuresSection.setClient(featuresComposite);
		featuresSection.setLayoutData(new GridData(4, 4, true, true));

		int style = 2820;
		featureViewer = new TreeViewer(featuresComposite, style);
		getToolkit().adapt(featureViewer.getControl(), true, true);
		GridData gd = new GridData(1808);
		// The height hint requests only two rows of height.
		gd.heightHint = featureViewer.getTree().getItemHeight() * 2;
		featureViewer.getTree().setLayoutData(gd);
		featureViewer.getTree().setHeaderVisible(true);

		TreeColumn featureCol = new TreeColumn(featureViewer.getTree(), 16384);
		featureCol.setText(Messages.InstallSummaryPage_featureTable_col1);
		featureCol.setWidth(400);

		// Keeps the single column as wide as the tree's client area on every resize, so it spans
		// the visible width.
		featureViewer.getTree().addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				int treeWidth = featureViewer.getTree().getClientArea().width;
				int scrollBarWidth = 0;

				TreeColumn col = featureViewer.getTree().getColumn(0);
				col.setWidth(treeWidth - scrollBarWidth);
			}
		});

		// Look for the feature selection page among the previous pages
		IWizard wizard = getWizard();
		// Walks back through earlier pages until a FeatureSelectionPage is found; previousPage
		// ends as null if there is none.
		IWizardPage previousPage = wizard.getPreviousPage(this);
		while (previousPage != null) {
			if (previousPage instanceof FeatureSelectionPage) {
				break;
			}
			previousPage = wizard.getPreviousPage(previousPage);
		}
		if (previousPage == null) {
			featureViewer.setContentProvider(new JobFeatureContentProvider());
		} else {
			ITreeContentProvider featureTreeContentProvider = ((FeatureSelectionPage) previousPage)
					.getFeatureContentProvider();
			Map map = ((FeatureSelectionPage) previousPage).getJobToGroupMap();
			featureViewer.setContentProvider(new JobFeatureContentProvider(featureTreeContentProvider, map));
		}
		featureViewer.setLabelProvider(new SummaryFeatureLabelProvider());
		featureViewer.addFilter(new SummaryPage.FeatureFilter());
		featureViewer.setSorter(new FeatureViewerSorter());
		// Input stays null until showFeatures supplies the selected jobs.
		featureViewer.setInput(null);
	}

	/**
	 * Features are loaded and reflowFor is called with the tree before the superclass makes the
	 * page visible.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			showFeatures();
			reflowFor(featureViewer.getTree());
		}
		super.setVisible(visible);
	}

	private void showFeatures() {

		List jobs = getSelectedJobs();

		IContentProvider contentProvider = featureViewer.getContentProvider();
		// Only a JobFeatureContentProvider has its job-to-children map cleared, and this happens
		// before the new input is set.
		if (contentProvider instanceof JobFeatureContentProvider) {
			((JobFeatureContentProvider) contentProvider).clearJobToChildrenMap();
		}

		featureViewer.setInput(jobs.toArray());
		// With no fix job, several jobs expand to level 2 and a single job expands fully; with any
		// fix job the tree expands only to level 2. E.g. one non-fix job is fully expanded.
		if (!AgentUIUtils.hasFixJob(jobs)) {
			if (jobs.size() > 1) {
				featureViewer.expandToLevel(2);
			} else {
				featureViewer.expandAll();
			}
		} else {
			featureViewer.expandToLevel(2);
		}
		// make sure the top item is displayed
		Tree tree = featureViewer.getTree();
		// Sets the first row as the top item so the tree starts at its first row after reloading.
		if (tree.getItemCount() > 0) {
			TreeItem item = tree.getItem(0);
			tree.setTopItem(item);
		}
	}
}
