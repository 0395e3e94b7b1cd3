/*
 * Builds a checkbox tree of available fixes in which each fix sits under every offering it applies
 * to, and fixes that apply to no offering are gathered under a single container node.
 * buildVersionTree fills the inherited roots map (offering to VersionNode) and the fixContainer
 * field, and adds recommended FixNodes to recommendedNodes. getTreeInput then hands the viewer the
 * version nodes followed by the container. The nested content and label providers handle the
 * container node themselves and pass every other element to their superclasses. resetTreeViewer
 * clears the container before delegating to the superclass reset.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.BaseJobContentProvider;
import com.ibm.cic.agent.internal.ui.utils.FixContainerNode;
import com.ibm.cic.agent.internal.ui.utils.FixNode;
import com.ibm.cic.agent.internal.ui.utils.VersionNode;
import com.ibm.cic.common.core.model.FixUtil;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.ui.CICImages;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * The SWT tree section for available fixes page.
 */


public class ResponseFileGenFixesInRepSection
		extends
			AvailableFixSection {
	private JobContentProvider contentProvider;
	private JobLabelProvider labelProvider;
	/**
	 * Holds fixes applicable to none of the offering jobs; stays null until the first such fix is
	 * met, so every method that uses it checks for null first.
	 */
	private FixContainerNode fixContainer;

	/**
	 * Gives the container node a fixed message and the category image; any other element is
	 * labelled by the superclass.
	 */
	private static class JobLabelProvider
			extends
				FixTreeJobLabelProvider {
		public JobLabelProvider(Display display) {
			super(display);
		}

		public String getText(Object element) {
			if (element instanceof FixContainerNode) {
				return Messages.ResponseFileGenerator_FixPage_ContainerNode;
			}
			return super.getText(element);
		}

		public Image getImage(Object element) {
			if (element instanceof FixContainerNode) {
				return agentLabelProvider
						.get(CICImages.DESC_CATEGORY_OBJ);
			}
			return super.getImage(element);
		}

		/**
		 * Returns null for every element and column, which leaves the viewer's default foreground
		 * colour in place.
		 */
		public Color getForeground(Object element, int columnIndex) {
			return null;
		}
	}

	private static class JobContentProvider
			extends
				BaseJobContentProvider {
		public Object[] getChildren(Object parentElement) {

			// A container's children come from its own child list; all other elements use the base
			// job provider.
			if (parentElement instanceof FixContainerNode) {
				return ((FixContainerNode) parentElement)
						.getChildren().toArray();
			}
			return super.getChildren(parentElement);
		}

		public boolean hasChildren(Object element) {
			// An empty container reports no children, so the viewer shows it without an expand
			// control.
			if (element instanceof FixContainerNode) {
				if (((FixContainerNode) element)
						.getChildren().size() > 0)
					return true;
				return false;
			}
			return super.hasChildren(element);
		}
	}

	public ResponseFileGenFixesInRepSection(IFormContext context, Composite parent,
			ResponseFileGenFixesInRepPage wizardPage) {
		super(context, parent, wizardPage,
				new String[]{Messages.AvailableUpdateSection_selectRecommendedBtn}, true);
		// roots is assigned after the superclass constructor has run and before configureViewer is
		// called.
		roots = new HashMap();
		configureViewer(getCheckboxTreeViewer());
	}

	/**
	 * A fix applicable to several offerings gets a separate FixNode under each offering's
	 * VersionNode. For example, fix F applicable to offerings A and B but not C yields two
	 * FixNodes, and roots gains entries for A and B only. If F is recommended it is added to
	 * recommendedNodes twice, once per node.
	 */
	protected void buildVersionTree(List<AgentJob> offJobs, List fixJobs) { // build a tree of
																			// version -> fix
		for (int i = 0; i < fixJobs.size(); i++) {
			AbstractJob fixJob = (AbstractJob) fixJobs.get(i);
			IFix fix = fixJob.getFix();
			boolean hasAppliedOffering = false;
			for (Iterator it = offJobs.iterator(); it.hasNext();) {
				AgentJob offJob = (AgentJob) it.next();
				IOffering offering = offJob.getOffering();

				// Offering jobs without an offering are passed over and never become roots.
				if (offering != null && FixUtil.isFixApplicable(fix, offering)) {
					// The fix is applicable to offering offering
					hasAppliedOffering = true;
					VersionNode parent = (VersionNode) roots.get(offering);
					// Version nodes are created lazily and keyed by the offering, so later fixes
					// for the same offering share one parent.
					if (parent == null) {
						parent = new VersionNode((AbstractJob) offJob,
								null, false);
						roots.put(offering, parent);
					}
					FixNode fNode = new FixNode(fixJob, parent,
							false);
					parent.getFixes().add(fNode);
					if (fNode.isRecommended()) {
						recommendedNodes.add(fNode);
					}
				}
			}

			// add fix to fix container
			if (!hasAppliedOffering) {
				// The container is created only when the first orphan fix appears, so getTreeInput
				// adds it only if such a fix exists.
				if (fixContainer == null) {
					fixContainer = new FixContainerNode();
				}
				FixNode fNode = new FixNode(fixJob, fixContainer, false);
				fixContainer.addChild(fNode);
				if (fNode.isRecommended()) {
					recommendedNodes.add(fNode);
				}

			}
		}
	}

	protected void clearAllSelection() {
		// clear selection in all nodes
		super.clearAllSelection();
		// The container is not one of the roots, so it is unchecked separately here whenever it
		// exists.
		if (fixContainer != null) {
			// clear root selection
			CheckboxTreeViewer treeViewer = getCheckboxTreeViewer();
			elementChecked(treeViewer, fixContainer, false);
		}
	}

	protected Object[] getTreeInput() {
		// Roots come from a HashMap, so their order is unspecified; the container, when present,
		// is always last.
		List inputList = new ArrayList(roots
				.values());
		if (fixContainer != null) {
			inputList.add(fixContainer);
		}
		return inputList.toArray();
	}

	protected void resetTreeViewer(boolean checkDefaultFixes) {
		fixContainer = null;
		super.resetTreeViewer(checkDefaultFixes);
	}

	/**
	 * Checks the superclass's nodes first, then returns true at the first non-recommended child of
	 * the container; false when neither has one.
	 */
	protected boolean isNonRecommendedFixesAvailable() {
		boolean existing = super.isNonRecommendedFixesAvailable();
		if (existing) {
			return true;
		}
		if (fixContainer != null) {
			List<FixNode> children = fixContainer.getChildren();
			for (FixNode fixNode : children) {
				if (!fixNode.isRecommended()) {
					return true;
				}
			}
		}
		return false;
	}

	protected ITreeContentProvider getContentProvider() {
		// Created once on first request and reused afterwards.
		if (contentProvider == null) {
			contentProvider = new JobContentProvider();
		}
		return contentProvider;
	}

	public IBaseLabelProvider getLabelProvider() {
		if (labelProvider == null) {
			labelProvider = new JobLabelProvider(DisplayKeeper.INSTANCE.getDisplay());
		}
		return labelProvider;
	}

	protected List<FixNode> getExtraFixNodes() {
		// Returns the container's own child list, or a new empty list when there is no container.
		if (fixContainer != null) {
			return fixContainer.getChildren();
		}
		return new ArrayList<FixNode>(1);
	}
}
