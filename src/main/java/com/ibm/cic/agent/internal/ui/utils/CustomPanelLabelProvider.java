/*
 * Labels the configuration panel tree in column 0, covering profile, offering and custom panel
 * nodes. A panel node's icon is chosen in this order: currently selected in the viewer, then has
 * an error (error icon if visited, mandatory icon if not), then incomplete (mandatory icon), then
 * visited and complete (complete icon), otherwise none. The viewer is held to read the current
 * selection. The shared agent label provider is connected on construction and disconnected in
 * dispose.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUILabelProvider;
import com.ibm.cic.agent.internal.ui.custompanel.GeneratedSWTCustomPanel;
import com.ibm.cic.agent.ui.extensions.CustomPanel;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.ui.CICImages;
import com.ibm.cic.common.ui.internal.CommonImages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;

public class CustomPanelLabelProvider extends LabelProvider implements ITableLabelProvider{

	private final AgentUILabelProvider agentUILabelProvider;
	private final ConfigurationPanelTreeViewer viewer;

	public CustomPanelLabelProvider(ConfigurationPanelTreeViewer treeViewer) {
		this.viewer = treeViewer;
		agentUILabelProvider = AgentUI.getDefault().getLabelProvider();
		agentUILabelProvider.connect(this);
	}
	
	public void dispose() {
		agentUILabelProvider.disconnect(this);
		super.dispose();
	}
	
	/**
	 * A panel has an error if it reports an error message. A GeneratedSWTCustomPanel also has one
	 * if it has an error status, or a message status that is an error or a cancel.
	 */
	private boolean hasError(ConfigurationCustomPanelNode node) {
		boolean hasError = false;
		CustomPanel cp = node.getPanel();
		hasError = cp.getErrorMessage() != null;
		if (hasError)
			return true;

		if (cp instanceof GeneratedSWTCustomPanel) {
			GeneratedSWTCustomPanel generatedPanel = (GeneratedSWTCustomPanel) cp;
			hasError = generatedPanel.getErrorStatus() != null;
			if (hasError)
				return true;
			IStatus msgStatus = generatedPanel.getMessageStatus();
			if (msgStatus != null && StatusUtil.isErrorOrCancel(msgStatus)) 
				return true;
		}
		return false;
	}
	
	public Image getColumnImage(Object element, int columnIndex) {

		if (columnIndex == 0) {
			if(element instanceof CustomPanelProfileNode){
				return agentUILabelProvider.get(CommonImages.DESC_PROFILE_OBJ);
			}else if (element instanceof ConfigurationCustomPanelNode){
				ConfigurationCustomPanelNode panelNode = (ConfigurationCustomPanelNode)element;
				// Panel code may throw here. Any exception is reported as a status built from the
				// parent's job and the panel, and the node then gets no icon.
				try{
					if (isCurrentSelectedNode(element))
						return agentUILabelProvider.get(CICImages.DESC_ONGOING_OBJ);
					if (hasError(panelNode)) {
						if(panelNode.isVisited()){
							return agentUILabelProvider.get(CommonImages.LOG_ERROR);
						}else{
							return agentUILabelProvider.get(CICImages.DESC_MANDATORY_OBJ);
						}
					}
					if (!panelNode.getPanel().isPageComplete()) {
						return agentUILabelProvider.get(CICImages.DESC_MANDATORY_OBJ);
					}
					if (!panelNode.getPanel().isPageComplete())
						return null;
					//a panel is no mandatory input, just visited, then verified
					if (!panelNode.isVisited()){
						return null;
					}
					return agentUILabelProvider.get(CICImages.DESC_COMPLETE_OBJ);
				}catch(Exception e){
					ConfigurationOfferingNode offNode = (ConfigurationOfferingNode)panelNode.getParent();
					AgentJob job = offNode.getJob();
					IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(job, panelNode.getPanel(), e);
					AgentUI.reportStatus(status, true);
				}
				return null;
			}else if (element instanceof ConfigurationOfferingNode){
				IOffering offering = ((ConfigurationOfferingNode)element).getOffering();
				return agentUILabelProvider.getOfferingImage(offering);
			}
		}
		return null;
	}
	
	public Image getImage(Object element) {
		return getColumnImage(element, 0);
	}

	/**
	 * Compares only the first selected element, by identity.
	 */
	private boolean isCurrentSelectedNode(Object element) {

		if(element instanceof ConfigurationCustomPanelNode && viewer!=null){
			
			ISelection selection = viewer.getSelection();			
			if(selection!=null && selection instanceof StructuredSelection){
				Object obj = ((StructuredSelection)selection).getFirstElement();
				if(obj==element){
					return true;
				}
			}
		}
		return false;
	}
	
	public String getColumnText(Object element, int columnIndex) {
		if (columnIndex == 0) {
			
			if(element instanceof CustomPanelProfileNode){
				return ((CustomPanelProfileNode)element).getProfile().getProfileId() ;
			}else if(element instanceof ConfigurationOfferingNode){
				// An offering node's text is its label from toString.
				return ((ConfigurationOfferingNode)element).toString();
			}else if (element instanceof ConfigurationCustomPanelNode){
				return ((ConfigurationCustomPanelNode)element).getNodeId();
			}
		}
			
		return ""; //$NON-NLS-1$
	}

	
	/**
	 * Text is always the column 0 text.
	 */
	public String getText(Object element) {
		return getColumnText(element,0);
	}
}
