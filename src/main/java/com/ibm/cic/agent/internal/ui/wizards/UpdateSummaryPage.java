/*
 * Shows, on a wizard summary page, which features an update will add and which installed features
 * it will drop, each in its own tree. When the page becomes visible, setVisible calls
 * showUpdateAndFix, which rebuilds a profile/job/feature tree from the selected jobs, hands its
 * roots to an UpdateWizard and feeds them to the add tree, while the remove tree takes the
 * selected jobs directly. The remove tree is built only when not every selected job is a fix, so
 * the allFixes flag set in createFeatureControl guards every later use of removeFeatureViewer. The
 * add tree reuses the grouping of an earlier FeatureSelectionPage when one exists and the wizard
 * is not updating everything.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.ProfileTreeNode;
import com.ibm.cic.agent.internal.ui.utils.SummaryFeatureLabelProvider;
import com.ibm.cic.agent.internal.ui.utils.UpdateResultContentProvider;
import com.ibm.cic.agent.internal.ui.utils.UpdateResultLabelProvider;
import com.ibm.cic.agent.internal.ui.utils.UpdateResultTreeViewerSorter;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.IWizard;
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

public class UpdateSummaryPage extends SummaryPage {
	
	/**
	 * Tree of packages and features to be updated or fixed; created in
	 * configureAddFeatureTreeViewer and always present once the controls exist.
	 */
	private TreeViewer addFeatureViewer;
	/**
	 * Tree of features that the update drops; it stays null when allFixes is true, which is why
	 * each use is wrapped in a check of that flag.
	 */
	private TreeViewer removeFeatureViewer;
    /**
     * Computed once when the controls are built, then read when the column title is chosen, when
     * the layout is set and each time the page is shown.
     */
    private boolean allFixes = false; 
    /**
     * Taken from the wizard at construction; it stays false for any wizard that is not an
     * UpdateWizard.
     */
    private boolean isUpdateAll = false;
	/**
	 * Replaced on every showUpdateAndFix call; its values are the ProfileTreeNode roots given to
	 * the add tree.
	 */
	private Map profileTreeNodeMap = new HashMap();
	private UpdateResultContentProvider addFeatureTreeContentProvider;

	public UpdateSummaryPage(FormToolkit toolkit, AgentUIWizard wizard) {
		super(toolkit, wizard);
        setHelpRef("com.ibm.cic.agent.ui.UpdateSummaryPage");
        if (wizard instanceof UpdateWizard) {
            isUpdateAll = ((UpdateWizard)wizard).isUpdateAll();
        }
	}

    protected void createFeatureControl(Composite container) {
        // Must run before configureAddFeatureTreeViewer, which reads allFixes to pick the fix or
        // update column title.
        allFixes = AgentUIUtils.allFixJobs(getSelectedJobs());
		Section packagesSection = getToolkit().createSection(container, 512);
		packagesSection.setText(Messages.UpdateSummaryPage_title);

		Composite featureComp = getToolkit().createComposite(packagesSection);
		GridLayout layout = new GridLayout();
        if (allFixes) {
            //show one tree viewer for updates + fixes
            layout.numColumns = 1;                  
        } else {
            //show remove section
            layout.numColumns = 2;
            layout.makeColumnsEqualWidth = true;
        }
        layout.marginHeight = 0;
		layout.marginWidth = 0;
		featureComp.setLayout(layout);

		packagesSection.setClient(featureComp);
		packagesSection.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        configureAddFeatureTreeViewer(featureComp);
        // Both trees start empty; real input is set only when the page is shown.
        addFeatureViewer.setInput(null);

        
        if (!allFixes) {
            Composite removeFeatureComp = getToolkit().createComposite(featureComp);
            GridLayout removeFeatureCompLayout = new GridLayout();
            removeFeatureCompLayout.marginHeight = 0;
            removeFeatureComp.setLayout(removeFeatureCompLayout);
            removeFeatureComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

            int style = SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL
                    | SWT.FULL_SELECTION;

            removeFeatureViewer = new TreeViewer(removeFeatureComp, style);
            GridData data = new GridData(GridData.FILL_BOTH);
            // A minimum height of three rows, so the tree stays usable when the section is small.
            data.heightHint = removeFeatureViewer.getTree().getItemHeight()
                    * 3;
            removeFeatureViewer.getTree().setLayoutData(data);
            removeFeatureViewer.getTree().setLinesVisible(false);
            removeFeatureViewer.getTree().setHeaderVisible(true);

            TreeColumn removeFeatureCol = new TreeColumn(removeFeatureViewer.getTree(), 8388608);
            removeFeatureCol.setText(Messages.UpdateSummaryPage_col2);
            removeFeatureCol.setWidth(290);
            removeFeatureViewer.getTree().addControlListener(
                    new ControlAdapter() {
                        // The single column is stretched to the tree's client width; because
                        // scrollBarWidth is 0, a client area 400 pixels wide gives a 400 pixel
                        // column.
                        public void controlResized(ControlEvent e) {
                            int treeWidth = removeFeatureViewer.getTree()
                                    .getClientArea().width;
                            int scrollBarWidth = 0;
                            TreeColumn col = removeFeatureViewer.getTree()
                                    .getColumn(0);
                            col.setWidth(treeWidth - scrollBarWidth);
                        }
                    });

            // The content provider lists the features each job drops, and the filter then hides
            // jobs that drop nothing.
            removeFeatureViewer.setContentProvider(new UpdateRemoveFeatureContentProvider());
            removeFeatureViewer.setLabelProvider(new UpdateRemoveFeatureLabelProvider());
            removeFeatureViewer.addFilter(new UpdateRemoveFeatureFilter());
            removeFeatureViewer.setInput(null);
            removeFeatureViewer.setSorter(new UpdateResultTreeViewerSorter());
        }
	}

	
    private void configureAddFeatureTreeViewer(Composite parent) {
    	Composite addFeatureComp = getToolkit().createComposite(parent);
		GridLayout addFeatureCompLayout = new GridLayout();
		addFeatureCompLayout.marginHeight = 0;
		addFeatureComp.setLayout(addFeatureCompLayout);
		addFeatureComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		int style = SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.FULL_SELECTION;

		addFeatureViewer = new TreeViewer(addFeatureComp, style);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = addFeatureViewer.getTree().getItemHeight()
				* 3;
		addFeatureViewer.getTree().setLayoutData(gd);
		addFeatureViewer.getTree().setLinesVisible(false);
		addFeatureViewer.getTree().setHeaderVisible(true);

		TreeColumn addFeatureCol = new TreeColumn(addFeatureViewer.getTree(), 8388608);
        String columnTitle = Messages.UpdateSummaryPage_col1;
        if (allFixes) {
            columnTitle = Messages.UpdateSummaryPage_colFix;
        }
        addFeatureCol.setText(columnTitle);
        addFeatureCol.setWidth(290);
		addFeatureViewer.getTree().addControlListener(
				new ControlAdapter() {
					public void controlResized(ControlEvent e) {
						int treeWidth = addFeatureViewer.getTree()
								.getClientArea().width;
						int scrollBarWidth = 0;
						TreeColumn col = addFeatureViewer.getTree().getColumn(
								0);
						col.setWidth(treeWidth - scrollBarWidth);
					}
				});

        if (!isUpdateAll) {
            //grab the group information from the feature selection page
            IWizard wizard = getWizard();
            IWizardPage previousPage = wizard.getPreviousPage(this);
            // Walks backwards through the wizard pages until it reaches a FeatureSelectionPage or
            // runs out of pages.
            while (previousPage != null && !(previousPage instanceof FeatureSelectionPage)) {
                previousPage = wizard.getPreviousPage(previousPage);
            }
            if (previousPage != null) {
                ITreeContentProvider featureTreeContentProvider = ((FeatureSelectionPage)previousPage).getFeatureContentProvider();
                Map map = ((FeatureSelectionPage)previousPage).getJobToGroupMap();
                // Reuses the feature tree provider and job-to-group map of that page, so the
                // summary groups features the same way the selection page did.
                addFeatureTreeContentProvider = new UpdateResultContentProvider(featureTreeContentProvider, map);
            } else {
                // No selection page was found, so the provider runs without group data.
                addFeatureTreeContentProvider = new UpdateResultContentProvider();
            }
        } else {
            addFeatureTreeContentProvider = new UpdateResultContentProvider();            
        }
        addFeatureViewer.setContentProvider(addFeatureTreeContentProvider);
        addFeatureViewer.setLabelProvider(new UpdateResultLabelProvider(addFeatureViewer.getTree().getDisplay()));
        addFeatureViewer.addFilter(new FeatureFilter());
        addFeatureViewer.setSorter(new UpdateResultTreeViewerSorter());
    }


	private void showUpdateAndFix() {
        //Show the packages and features to be updated on the addfeature tree viewer.
        //The removefeature tree section is only shown if no fixes are involved.
		final Tree addTree = addFeatureViewer.getTree();
		// Old items are cleared so a second visit to the page does not show stale entries.
		addTree.removeAll();
		// Rebuilt from the current selection each time, so changes made on earlier pages show up
		// here.
		profileTreeNodeMap = AgentUIUtils.generateProfileJobFeatureTree(getSelectedJobs());
        
        //set tree root in wizard
        List<ProfileTreeNode> roots = new ArrayList<ProfileTreeNode>(profileTreeNodeMap.values());
		IWizard wizard = getWizard();
		if (wizard instanceof UpdateWizard) {
		    ((UpdateWizard)wizard).setUpdateResultTreeRoot(roots);
		}
		
        boolean hasFix = AgentUIUtils.hasFixJob(getSelectedJobs());
        UpdateResultContentProvider contentProvider = (UpdateResultContentProvider)addFeatureViewer.getContentProvider();
        // The provider is told about fixes before the input is set, so the first render already
        // reflects it.
        contentProvider.setHasFix(hasFix);

        // For a single update only the first profile's children are shown; with roots [A, B], only
        // A's job nodes become input and B is left out.
        if (!isUpdateAll) {
            //show the children of the first profile node
            if (roots.size() > 0) {
                ProfileTreeNode root = roots.get(0); 
                addFeatureViewer.setInput(root.getChildren());
            } else {
                addFeatureViewer.setInput(null);
            }
        } else {
            // For update-all every profile node becomes a top-level item, which adds one tree
            // level above the jobs.
            addFeatureViewer.setInput(profileTreeNodeMap.values());
        }
            
        //expansion
        if (allFixes) {
            addFeatureViewer.expandAll();           
        } else if (getSelectedJobs().size() > 1) {
            if (!isUpdateAll) {
                addFeatureViewer.expandToLevel(2);
            } else {
                addFeatureViewer.expandToLevel(3);                
            }
        } else {
            addFeatureViewer.expandAll();      
        }
        if (addTree.getItemCount() > 0) {
        	TreeItem item = addTree.getItem(0);
        	// Scrolls back to the first item, since the tree may keep a scroll position from an
        	// earlier visit.
        	addTree.setTopItem(item);
        }
        addFeatureViewer.getTree().setEnabled(false);
        addFeatureViewer.getTree().setEnabled(true);
		if (addTree.getItemCount() > 0 && !allFixes) {
			// The column is packed to its content only when the remove tree sits beside it.
			addTree.getColumn(0).pack();
		}

        
		if (!allFixes) {
            removeFeatureViewer.getTree().removeAll();
            // The jobs array is the input; the ArrayContentProvider base returns its entries as
            // the top-level items.
            removeFeatureViewer.setInput(getSelectedJobs().toArray());
            removeFeatureViewer.expandAll();
            Tree removeTree = removeFeatureViewer.getTree();
            if (removeTree.getItemCount() > 0) {
            	TreeItem item = removeTree.getItem(0);
            	removeTree.setTopItem(item);
            }
            removeFeatureViewer.getTree().setEnabled(false);
            removeFeatureViewer.getTree().setEnabled(true);
            if (removeTree.getItemCount() > 0) {
				removeTree.getColumn(0).pack();
            }
		}
	}

	public void setVisible(boolean visible) {
		if (visible) {
            // The trees are filled before the parent makes the page visible, and reflowFor runs
            // after the add tree has its items.
            showUpdateAndFix();
            reflowFor(addFeatureViewer.getTree());
		}
		super.setVisible(visible);
	}

    /**
     * Hides job nodes that have no features to remove; every other element, and any element when
     * the viewer lacks a tree provider, passes.
     */
    private class  UpdateRemoveFeatureFilter extends ViewerFilter {

        public boolean select(Viewer viewer, Object parentElement,
                Object element) {
            if (element instanceof AgentJob && viewer instanceof TreeViewer) {
                IContentProvider contentProvider = ((TreeViewer)viewer).getContentProvider();
                if (contentProvider instanceof ITreeContentProvider) {
                    //only show the parent nodes (do not show leaf nodes)
                    //in remove feature tree viewer
                    boolean hasChildren = ((ITreeContentProvider)contentProvider).hasChildren(element);
                    return hasChildren;
                }
            }
            return true;
        }

    }

    private class UpdateRemoveFeatureLabelProvider extends SummaryFeatureLabelProvider {
        public String getColumnText(Object element, int columnIndex) {
            // In the first column an update job is labelled by its updated offering, the offering
            // whose features may be dropped; other cells use the inherited label.
            if (columnIndex == 0 && element instanceof UpdateOfferingJob) {
                //display updated job with updatedoffering
                IOffering  base = ((UpdateOfferingJob)element).getUpdatedOffering();
                return OfferingUtil.getOfferingOrFixLabel(base);
            }
            return super.getColumnText(element,columnIndex);
        }
        
    }
    /**
     * The tree node content provider for updates, for removing features
     */
    @SuppressWarnings("rawtypes")
	private class  UpdateRemoveFeatureContentProvider extends ArrayContentProvider implements
            ITreeContentProvider {

        public UpdateRemoveFeatureContentProvider() {
        }

        /**
         * Children are the updated offering's installed features minus those the job installs,
         * keeping only visible ones; installed {a, b, c} with install {a, c} gives {b}, and if b
         * is hidden the result is empty and the filter hides the job.
         */
        public Object[] getChildren(Object parentElement) {
            if (parentElement instanceof UpdateOfferingJob) {
                UpdateOfferingJob updateJob = ((UpdateOfferingJob) parentElement);
                //features to install with this update
                Set featuresToInstall = new HashSet(updateJob.getFeatures());
                Set featuresToRemove = Agent.getInstance().getInstalledFeatures(updateJob.getProfile(), updateJob.getUpdatedOffering());
                //remove all features marked for install from the installed ones
                featuresToRemove.removeAll(featuresToInstall);
                // filter again for visible features
                List<IFeature> visibleFeatures = new ArrayList<IFeature>();
                Iterator it = featuresToRemove.iterator();
            	for (; it.hasNext();) {
            		IFeature feature = (IFeature) it.next();
                    if (feature.isVisible()) {
                    	visibleFeatures.add(feature);
                    }
            	}
                return visibleFeatures.toArray();
            }
            // Features and other non-update elements have no children, so the tree has two levels
            // at most.
            return new Object[0];
        }

        public Object getParent(Object element) {
            // No parent is reported, so the viewer cannot trace an element back to its job.
            return null;
        }

        /**
         * Calls getChildren, so the set difference and visibility check are recomputed on every
         * call, including each call from the remove filter.
         */
        public boolean hasChildren(Object element) {
            if (getChildren(element).length > 0) {
                return true;
            }
            return false;
        }
        
    }

}
