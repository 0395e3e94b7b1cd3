/*
 * A tree node for one custom panel under a configuration offering node. It keeps links to the
 * previous and next panel nodes and a visited flag. Its id is the panel's id, made unique among
 * the parent's current children by appending a number.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.ui.extensions.CustomPanel;

import java.util.List;

public class ConfigurationCustomPanelNode {
	private final String nodeId;
	private final CustomPanel panel;
	private final ConfigurationOfferingNode parent;
	private ConfigurationCustomPanelNode previousNode;
	private ConfigurationCustomPanelNode nextNode;
	/**
	 * Read by the label provider: an unvisited panel with errors shows the mandatory icon rather
	 * than the error icon.
	 */
	private boolean visited = false;
	
	public ConfigurationCustomPanelNode(ConfigurationOfferingNode parent, CustomPanel panel) {
		this.panel = panel;
		this.parent = parent;
		// The parent is already assigned here, because the unique id is computed against the
		// parent's children.
		nodeId = generateValidPanelId(panel.getPanelId());
	}
	
	/**
	 * Every child must be a ConfigurationCustomPanelNode or the cast fails. Example: panel id "p"
	 * with existing children "p" and "p1". The i=1 pass finds "p" and tries "p1", i=2 finds "p1"
	 * and tries "p2", and i=3 finds no match and returns "p2". After 999 passes the last candidate
	 * is returned without another check.
	 */
	private String generateValidPanelId(String tmpPanelId){
		StringBuffer return_result = new StringBuffer(tmpPanelId);
		
		for (int i=1; i<1000; i++){
			
			List children = parent.getChildren();
			boolean sameId = false;
			
			for (int j=0; j<children.size(); j++){
				ConfigurationCustomPanelNode panelNode = (ConfigurationCustomPanelNode)children.get(j);
				String id = panelNode.getNodeId();
				if (id.equals(return_result.toString())){
					sameId = true;
					break;
				}					
			}
			
			if (!sameId){
				break; //do not change the return_result 
			}else{
				return_result = new StringBuffer(tmpPanelId);
				return_result.append(i); // return_result will change each iteration.
			}				
		}
		
		return return_result.toString();
	}
	
	public ConfigurationOfferingNode getParent() {
		return this.parent;
	}
	
	public CustomPanel getPanel() {
		return this.panel;
	}
	
	public String getNodeId() {
		return this.nodeId;
	}
	
	public String toString() {
		return this.nodeId;
	}

	public ConfigurationCustomPanelNode getPreviousNode() {
		return previousNode;
	}

	public void setPreviousNode(ConfigurationCustomPanelNode previousNode) {
		this.previousNode = previousNode;
	}

	public ConfigurationCustomPanelNode getNextNode() {
		return nextNode;
	}

	public void setNextNode(ConfigurationCustomPanelNode nextNode) {
		this.nextNode = nextNode;
	}
	
	/**
	 * Always true here; the tree viewer reverts the selection for any panel node that returns
	 * false.
	 */
	public boolean isAccessible() {
		return true;
	}

	public boolean isVisited() {
		return visited;
	}

	public void setVisited(boolean visited) {
		this.visited = visited;
	}
	
}
