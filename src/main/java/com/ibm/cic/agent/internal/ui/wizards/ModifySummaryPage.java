/*
 * Summary page of the modify wizard. It adds an optional-features section with two single-column
 * trees: features to be added on the left and features to be removed on the right. Both trees
 * reuse the content provider of the wizard's first FeatureSelectionPage and are narrowed by
 * AddRemoveFeatureFilter. The filter reads per-job feature sets that getRootNodes fills from
 * ModifyJob.determineFeaturesToAddRemove. createFeatureControl must build the viewers before
 * setVisible(true) calls showFeatures, which sorts the jobs, fills the trees and hides the section
 * when neither tree has anything to show.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.SortUtil;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.SummaryFeatureLabelProvider;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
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

public class ModifySummaryPage extends EditInstallSummaryPage {

	/**
	 * Hidden and excluded from the grid layout whenever neither tree has items, so it takes no
	 * space on the page.
	 */
	private Section featuresSection;
	private TreeViewer addFeatureViewer;
	private TreeViewer removeFeatureViewer;

	// Map to cache the features that will be added per each job.
	private final Map jobAddFeaturesMap = new HashMap();
	// Map to cache the features that will be removed for each job.
	private final Map jobRemoveFeaturesMap = new HashMap();

	public ModifySummaryPage(FormToolkit toolkit, AgentUIWizard wizard) {
		super(toolkit, wizard);
		super.setHelpRef("com.ibm.cic.agent.ui.ModifySummaryPage"); //$NON-NLS-1$
	}

	/**
	 * Builds both trees. It attaches providers and filters only when a FeatureSelectionPage with a
	 * content provider exists, and showFeatures tests for this by looking for a null content
	 * provider.
	 */
	protected void createFeatureControl(Composite container) {

		// Section for optional features
		featuresSection = getToolkit().createSection(container, 512);
		featuresSection.setText(Messages.ConfirmationPage_optionalFeatures);

		Composite featuresComposite = getToolkit().createComposite(featuresSection);
		GridLayout layout = new GridLayout();
		// Two equal-width columns place the add tree and the remove tree side by side at half the
		// width each.
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		featuresComposite.setLayout(layout);
		featuresSection.setClient(featuresComposite);
		featuresSection.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		Composite leftComp = getToolkit().createComposite(featuresComposite);
		GridLayout leftCompLayout = new GridLayout();
		leftCompLayout.marginHeight = 0;
		leftComp.setLayout(leftCompLayout);
		leftComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION;

		// Viewer for add features
		addFeatureViewer = new TreeViewer(leftComp, style);
		GridData addFeatureData = new GridData(GridData.FILL_BOTH);
		// The height hint is three item heights, so each tree asks for room for at least three
		// rows.
		addFeatureData.heightHint = addFeatureViewer.getTree().getItemHeight() * 3; // Show
		// at
		// least
		// 3
		// features
		addFeatureViewer.getTree().setLayoutData(addFeatureData);
		addFeatureViewer.getTree().setLinesVisible(false);
		addFeatureViewer.getTree().setHeaderVisible(true);

		// Set column
		TreeColumn featureCol1 = new TreeColumn(addFeatureViewer.getTree(), SWT.LEFT);
		featureCol1.setText(Messages.ModifySummaryPage_addFeatureCol);
		// Only the add column gets a starting width; both columns are then sized by their resize
		// listeners.
		featureCol1.setWidth(200); // initial width
		// dynamic width control
		addFeatureViewer.getTree().addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// On each resize the single column takes the whole client width of the tree; for
				// example, a client area 400 pixels wide gives a 400-pixel column.
				int treeWidth = addFeatureViewer.getTree().getClientArea().width;
				// no need to take scroll bar into account
				int scrollBarWidth = 0;
				// always a single column so take the full width.
				TreeColumn col = addFeatureViewer.getTree().getColumn(0);
				col.setWidth(treeWidth - scrollBarWidth);
			}
		});

		Composite rightComp = getToolkit().createComposite(featuresComposite);
		GridLayout rightCompLayout = new GridLayout();
		rightCompLayout.marginHeight = 0;
		rightComp.setLayout(rightCompLayout);
		rightComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// Viewer for remove features
		removeFeatureViewer = new TreeViewer(rightComp, style);
		GridData removeFeatureData = new GridData(GridData.FILL_BOTH);
		removeFeatureData.heightHint = removeFeatureViewer.getTree().getItemHeight() * 3; // Show
		// at
		// least
		// 3
		// features
		removeFeatureViewer.getTree().setLayoutData(removeFeatureData);
		removeFeatureViewer.getTree().setLinesVisible(false);
		removeFeatureViewer.getTree().setHeaderVisible(true);

		// Set column
		TreeColumn featureCol2 = new TreeColumn(removeFeatureViewer.getTree(), SWT.LEFT);
		featureCol2.setText(Messages.ModifySummaryPage_removeFeatureCol);
		// dynamic width control
		removeFeatureViewer.getTree().addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				int treeWidth = removeFeatureViewer.getTree().getClientArea().width;
				// no need to take scroll bar into account
				int scrollBarWidth = 0;
				// always a single column so take the full width.
				TreeColumn col = removeFeatureViewer.getTree().getColumn(0);
				col.setWidth(treeWidth - scrollBarWidth);
			}
		});

		// The first FeatureSelectionPage in the wizard supplies the tree structure. If there is
		// none, or it was skipped and built no tree, both viewers are left without a provider,
		// label provider or filter.
		IWizardPage featurePage = null;
		IWizardPage[] pages = getWizard().getPages();
		for (IWizardPage page : pages) {
			if (page instanceof FeatureSelectionPage) {
				featurePage = page;
				break;
			}
		}
		if (featurePage == null || ((FeatureSelectionPage) featurePage).getFeatureContentProvider() == null) {
			return;
		}
		// using the same content provider as FeatureSelectionPage.
		ITreeContentProvider contentProvider = ((FeatureSelectionPage) featurePage).getFeatureContentProvider();
		// The same provider instance serves both viewers; the null input is a placeholder until
		// showFeatures supplies the sorted root jobs.
		addFeatureViewer.setContentProvider(contentProvider);
		addFeatureViewer.setLabelProvider(new SummaryFeatureLabelProvider());
		addFeatureViewer.addFilter(new AddRemoveFeatureFilter(true));
		addFeatureViewer.setInput(null);

		removeFeatureViewer.setContentProvider(contentProvider);
		removeFeatureViewer.setLabelProvider(new SummaryFeatureLabelProvider());
		removeFeatureViewer.addFilter(new AddRemoveFeatureFilter(false));
		removeFeatureViewer.setInput(null);

	}

	/**
	 * Decides what each tree shows. The add flag chooses between the add map and the remove map,
	 * so one class serves both viewers.
	 */
	class AddRemoveFeatureFilter extends ViewerFilter {
		private final boolean add;

		public AddRemoveFeatureFilter(boolean add) {
			this.add = add;
		}

		/**
		 * Job rows show only when their set is non-empty. Group and feature nodes show only when
		 * visible and when the set of their job ancestor contains them. Nodes without a job
		 * ancestor and elements of any other type are always shown.
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (element instanceof AbstractJob) {
				Set featureSet = null;
				if (add)
					featureSet = (Set) jobAddFeaturesMap.get(element);
				else
					featureSet = (Set) jobRemoveFeaturesMap.get(element);
				if (featureSet == null || featureSet.isEmpty())
					return false;
				return true;
			} else if (element instanceof FeatureSelectionPage.FeatureGroupNode) {
				FeatureSelectionPage.FeatureGroupNode groupNode = (FeatureSelectionPage.FeatureGroupNode) element;
				if (!groupNode.isVisible())
					return false;

				Object parentNode = groupNode.getParent();
				// Climbs through enclosing group nodes only; the climb stops at the first job, at
				// null, or at a parent that is not a group node.
				while (parentNode != null && !(parentNode instanceof AbstractJob)
						&& parentNode instanceof FeatureSelectionPage.FeatureGroupNode) {
					parentNode = ((FeatureSelectionPage.FeatureGroupNode) parentNode).getParent();
				}
				// A node with no job above it cannot be matched to a feature set, so it is shown.
				if (parentNode == null || !(parentNode instanceof AbstractJob))
					return true;
				Set featureSet = null;
				if (add)
					featureSet = (Set) jobAddFeaturesMap.get(parentNode);
				else
					featureSet = (Set) jobRemoveFeaturesMap.get(parentNode);
				if (featureSet == null || featureSet.isEmpty()) {
					return false;
				}

				// A group passes if any feature anywhere in its subtree is in the job's set, so a
				// group is kept as long as some descendant feature is listed.
				return containsFeature(groupNode.getFeatureGroup(), featureSet);
			} else if (element instanceof FeatureSelectionPage.FeatureNode) {
				FeatureSelectionPage.FeatureNode featureNode = (FeatureSelectionPage.FeatureNode) element;
				if (!featureNode.isVisible())
					return false;

				Object parentNode = featureNode.getParent();
				while (parentNode != null && !(parentNode instanceof AbstractJob)
						&& parentNode instanceof FeatureSelectionPage.FeatureGroupNode) {
					parentNode = ((FeatureSelectionPage.FeatureGroupNode) parentNode).getParent();
				}
				if (parentNode == null || !(parentNode instanceof AbstractJob))
					return true;
				Set featureSet = null;
				if (add)
					featureSet = (Set) jobAddFeaturesMap.get(parentNode);
				else
					featureSet = (Set) jobRemoveFeaturesMap.get(parentNode);
				if (featureSet == null || featureSet.isEmpty()) {
					return false;
				}
				// A feature node passes only when its own feature is in the set for its job.
				return featureSet.contains(featureNode.getFeature());
			}

			return true;
		}

	}

	/**
	 * The trees are refilled each time the page becomes visible, so changes made on earlier pages
	 * show up. This happens before super.setVisible makes the page appear.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			showFeatures();
			reflowFor(addFeatureViewer.getTree());
		}
		super.setVisible(visible);
	}

	/**
	 * Depth-first search that returns true on the first match, first among the group's direct
	 * features and then recursively in its subgroups. Null feature or group lists count as empty.
	 * For example, a group whose only subgroup holds feature F matches a set containing F.
	 */
	private boolean containsFeature(IFeatureGroup group, Set features) {
		boolean result = false;
		List childrenFeature = group.getFeatures();
		if (childrenFeature != null) {
			for (int i = 0; i < childrenFeature.size(); i++) {
				if (features.contains(childrenFeature.get(i))) {
					return true;
				}
			}
		}

		List childrenGroup = group.getGroups();
		if (childrenGroup != null) {
			for (int i = 0; i < childrenGroup.size(); i++) {
				if (containsFeature((IFeatureGroup) childrenGroup.get(i), features)) {
					return true;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the jobs that become tree roots. Only ModifyJobs for an IOffering (not a fix) that
	 * have children in the feature tree qualify. For each root it also stores that job's add and
	 * remove sets, overwriting any entry from an earlier call.
	 */
	private Object[] getRootNodes(List selectedJobs) {
		ArrayList rootNodes = new ArrayList(selectedJobs.size());

		ITreeContentProvider featureContentProvider = (ITreeContentProvider) addFeatureViewer
				.getContentProvider();
		for (Iterator iterator = selectedJobs.iterator(); iterator.hasNext();) {
			AbstractJob job = (AbstractJob) iterator.next();
			if (job instanceof ModifyJob) {
				ModifyJob modifyJob = (ModifyJob) job;
				IOfferingOrFix offeringOrFix = modifyJob.getOfferingOrFix();
				if (offeringOrFix instanceof IOffering) {
					// The add viewer's provider is used, which is the same instance the remove
					// viewer holds.
					Object[] children = featureContentProvider.getChildren(job);
					if (children != null && children.length > 0) {
						rootNodes.add(job);
						List addedFeatures = new ArrayList();
						List removedFeatures = new ArrayList();
						// The two lists are filled by the job itself and copied into sets, so the
						// filter can test membership quickly and duplicates collapse.
						modifyJob.determineFeaturesToAddRemove(AgentUI.getDefault().getAgent(), addedFeatures,
								removedFeatures);
						jobAddFeaturesMap.put(job, new HashSet(addedFeatures));
						jobRemoveFeaturesMap.put(job, new HashSet(removedFeatures));

					}
				}
			}

		}
		return rootNodes.toArray(new Object[rootNodes.size()]);
	}

	/*
	 * Jobs are sorted by profile name and version before being shown in
	 * addFeatureViewer and removeFeatureViewer.
	 */
	private void showFeatures() {
		// A null provider means createFeatureControl returned early, so the section is hidden and
		// excluded from layout without touching the trees.
		if (addFeatureViewer.getContentProvider() == null) {
			// No feature selection page, so there are no feature trees to show.
			featuresSection.setVisible(false);
			((GridData) featuresSection.getLayoutData()).exclude = true;
			featuresSection.getParent().layout();
			return;
		}
		List<AgentJob> jobs = SortUtil.sortByProfileNameAndVersion(getSelectedJobs(), false);

		Object[] roots = getRootNodes(jobs);
		// Both trees get the same root array; only their filters make them differ.
		addFeatureViewer.setInput(roots);
		addFeatureViewer.expandAll();
		removeFeatureViewer.setInput(roots);
		removeFeatureViewer.expandAll();

		Tree addTree = addFeatureViewer.getTree();
		Tree removeTree = removeFeatureViewer.getTree();

		// Hide "optional features" section if no feature to change
		boolean hasChangedFeatures = addTree.getItemCount() > 0 || removeTree.getItemCount() > 0;
		featuresSection.setVisible(hasChangedFeatures);
		GridData gridData = (GridData) featuresSection.getLayoutData();
		gridData.exclude = !hasChangedFeatures;
		featuresSection.getParent().layout();

		if (!hasChangedFeatures)
			return;

		// Scroll both feature trees back to their first item.
		if (addTree.getItemCount() > 0) {
			TreeItem item = addTree.getItem(0);
			addTree.setTopItem(item);
		}
		if (removeTree.getItemCount() > 0) {
			TreeItem item = removeTree.getItem(0);
			removeTree.setTopItem(item);
		}
		// Toggle the enabled state of both trees
		addFeatureViewer.getTree().setEnabled(false);
		addFeatureViewer.getTree().setEnabled(true);
		removeFeatureViewer.getTree().setEnabled(false);
		removeFeatureViewer.getTree().setEnabled(true);

		if (addTree.getItemCount() > 0) {
			// Columns are packed only when the tree has items, so an empty tree keeps its current
			// column width.
			addTree.getColumn(0).pack();
		}
		if (removeTree.getItemCount() > 0) {
			removeTree.getColumn(0).pack();
		}
	}

}
