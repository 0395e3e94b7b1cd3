package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * With filterOffering set, this matches offering text on VersionNode elements. Otherwise it
 * matches fix text on FixNode elements. select also updates the selection state stored on package
 * and version nodes, so calls have side effects.
 */
public class OfferingOrFixFilter extends ViewerFilter {

	/**
	 * Null and empty are both treated as "no filter", and every element is then shown.
	 */
	private String filterString = "";

	public OfferingOrFixFilter(boolean filterByOffering) {
		filterOffering = filterByOffering;
	}

	public boolean select(Viewer viewer, Object parentElement, Object element) {

		// check whether the element is a version node
		
		boolean isVersion = false;
		// Every VersionNode counts as a version here, whatever isInstalled returns. Other types
		// end in the catch.
		try{
			isVersion = ((VersionNode)element).isInstalled();
			isVersion = true;
		}
		catch(ClassCastException e){
			isVersion = false;
		}
		
		if (!isVersion){
			if(element instanceof PackageNode){
				// select any children. Find base version and select if these children
				// are visible. For installed children, not installed versions, select base node
				// even if not visible.
				PackageNode elementNode = (PackageNode) element;
				// A package node with a base node is a child of that base. Selection state is kept
				// on the base node.
				if (elementNode.getBaseNode() != null) // child node selected
				{
					if (filterString == null || filterString.length() == 0) {
						elementNode.getBaseNode().isSelectedBaseNode = false;
						return true;
					}	
					if (isElementVisible(viewer, element)) {
						elementNode.getBaseNode().selectBaseNode(true);
						// select base version
						elementNode.getBaseNode().selectByVersion(false);
					}
					// Children are visited only for their side effects on selection. Their return
					// values are ignored.
					for (int nodeI = 0; nodeI < elementNode.getChildren().size(); nodeI++){
						// selects nodes which do not have installed versions
						select(viewer, element,  elementNode.getChildren().get(nodeI));
					}
					if (elementNode.getBaseNode().isSelectedBaseNode)
					{
						return true;
					}
				} else {
					// State is reset only when the filter text changed since this node was last
					// checked. Repeated calls under the same text therefore keep selections set by
					// child versions.
					if (elementNode.prevFilter == null ? filterString != null : !elementNode.prevFilter.equals(filterString)){
						elementNode.isSelectedBaseNode = false;
						elementNode.selectByVersion(false);
						elementNode.prevFilter = filterString;
					}
					if (filterString == null || filterString.length() == 0) {
							elementNode.isSelectedBaseNode = false;
							return true;
					}	
					if (isElementVisible(viewer, element)) {
						elementNode.selectBaseNode(true);
						// select base version by default
						elementNode.selectByVersion(false);
					}					
					for (int nodeI = 0; nodeI < elementNode.getChildren().size(); nodeI++){
						// selects nodes which do not have installed versions
						select(viewer, element,  elementNode.getChildren().get(nodeI));
					}
					if (elementNode.isSelectedBaseNode)
					{
						return true;
					} else {
						// A base node that neither matched nor was selected by a child is
						// explicitly deselected.
						elementNode.selectBaseNode(false);
					}
				}
			}
		} else {
			if(element instanceof VersionNode){
				// if the base version is not displayed, select the installed version by default.
				VersionNode elementNode = (VersionNode) element;
				PackageNode parentNode = elementNode.getParent();
				if (parentNode != null) {
				PackageNode baseNode = elementNode.getParent().getBaseNode();
				// This is a version directly under a base package node.
				if (baseNode == null)
				{
					if (elementNode.prevFilter == null ? filterString != null : !elementNode.prevFilter.equals(filterString)){
						elementNode.selectVersion(true);
						elementNode.prevFilter = filterString;
					}				
					if (filterString == null || filterString.length() == 0) {
							parentNode.isSelectedBaseNode = false;
							return true;
					}	
					if (isElementVisible(viewer, element)) {
						parentNode.selectBaseNode(true);
						elementNode.selectVersion(true);
						parentNode.selectByVersion(true);
					} else {	
						elementNode.selectVersion(false);
					}
					// If no version selected the parent, visibility follows the parent base node.
					// Otherwise it follows this version's own selection.
					if (!parentNode.isSelectByVersion)	
					{
						return parentNode.isSelectedBaseNode;
					} 
					return elementNode.versionSelected;
				} else {
					if (filterString == null || filterString.length() == 0) {
						parentNode.getBaseNode().isSelectedBaseNode = false;
						return true;
					}	
					if (isElementVisible(viewer, element)) {
						parentNode.getBaseNode().selectBaseNode(true);
						// select base version
						parentNode.getBaseNode().selectByVersion(false);
					}
					if (parentNode.getBaseNode().isSelectedBaseNode)
					{
						return true;
					}
				}
				}
			}
		}
		
		return isElementVisible(viewer, element);
	}

	public boolean isElementVisible(Viewer viewer, Object element) {
		// An element is shown if it matches or if any of its descendants matches. The check
		// recurses as deep as the tree goes.
		return isParentMatch(viewer, element) || isLeafMatch(viewer, element);
	}

	private boolean isParentMatch(Viewer viewer, Object element) {
		// The viewer must be an AbstractTreeViewer with an ITreeContentProvider, or these casts
		// throw ClassCastException.
		Object[] children = ((ITreeContentProvider) ((AbstractTreeViewer) viewer)
				.getContentProvider()).getChildren(element);
		if (children != null && children.length > 0) {
			return isAnyVisible(viewer, element, children);
		}
		return false;
	}

	private boolean isLeafMatch(Viewer viewer, Object element) {
		// The preference is read on every call, so a change to it applies at the next filter pass.
		boolean showInternalVersion = AgentUI.getDefault()
				.getAgentPreferenceStore().getBoolean(ICicPreferenceConstants.DISPLAY_INTERNAL_VERSION.key());

		boolean returnVal = false;
		
		if(filterOffering){
			// if the filter text is not contained in either the
			// offering display or the base display name, then the
			// offering is filtered out
			if (element instanceof VersionNode){
				VersionNode vNode = (VersionNode)element;
				IOffering offering = vNode.getOffering();
				returnVal = OfferingUtil.isOfferingOrFixWithString(offering, filterString, showInternalVersion);
			}
		}
		else{
			if(element instanceof FixNode){
				AgentJob job = ((FixNode)element).getJob();
				// If the filter text is not contained in the fix id numbers
				// then the fix is filtered out
				IFix fix = job.getFix();
				if (fix == null){
					returnVal = false;
				} else {				
					returnVal = OfferingUtil.isOfferingOrFixWithString(fix, filterString, showInternalVersion);
				}
			}
		}
		return returnVal;
	}

	private boolean isAnyVisible(Viewer viewer, Object parent, Object[] elements) {
		boolean elementFound = false;
		// The loop stops at the first visible element. The assignment in the condition carries the
		// result out of the loop.
		for (int i = 0, n = elements.length; i < n
				&& !(elementFound = isElementVisible(viewer, elements[i])); ++i)
			;
		return elementFound;
	}

	/**
	 * Final and set only by the constructor.
	 */
	private final boolean filterOffering;

	/**
	 * @param filterText
	 *            the filterString to set
	 */
	public void setFilterString(String filterText) {
		this.filterString = filterText;
	}

}
