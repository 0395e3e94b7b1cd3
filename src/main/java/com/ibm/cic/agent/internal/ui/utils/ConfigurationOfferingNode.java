/*
 * A tree node for one agent job's offering on the configuration pages. It holds that offering's
 * custom panel nodes in order, linked as a doubly linked chain, and links to neighbouring offering
 * nodes. The job's offering and profile are copied in at construction. A null job makes an "all
 * packages" node with no offering or profile. toString returns the label used in the tree.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingUtil;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationOfferingNode {
	private String nodeLabel;
	private final AgentJob job;
	private IOffering offering;
	private Profile profile;
	/**
	 * Raw list of ConfigurationCustomPanelNode children in insertion order; add children only
	 * through addChildren so the previous and next links stay consistent.
	 */
	private final List children = new ArrayList();
	private ConfigurationOfferingNode previousOfferingNode;
	private ConfigurationOfferingNode nextOfferingNode;
	
	public ConfigurationOfferingNode(AgentJob job) {
		this.job = job;
		if (job != null) {
			this.offering = job.getOffering();
			this.profile = job.getProfile();
			if (offering != null) {
				nodeLabel = OfferingUtil.getOfferingOrFixLabel(offering, false);
			} else {
				// A job without an offering gets a fixed placeholder label.
				nodeLabel = "No Offering"; //$NON-NLS-1$
			}
		} else {
			nodeLabel = Messages.SingleConfigurationPage_allPackages;
		}
		
	}

	public List getChildren() {
		return children;
	}
	
	/**
	 * Adding A and then B sets A's next to B and B's previous to A. The first child gets no links.
	 * After that, a child already in the list (by equals) is skipped, but the empty-list branch
	 * adds without that check.
	 */
	public void addChildren(ConfigurationCustomPanelNode child) {
		if (children.isEmpty()) {
			children.add(child);
		} else {
			if (!children.contains(child)) {
				ConfigurationCustomPanelNode lastNode = (ConfigurationCustomPanelNode) children.get(children.size()-1);
				lastNode.setNextNode(child);
				child.setPreviousNode(lastNode);
				children.add(child);
			}
		}
	}
	
	public AgentJob getJob() {
		return job;
	}
	
	public IOffering getOffering() {
		return offering;
	}

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}
	
	public String toString() {
		return nodeLabel;
	}

	public ConfigurationOfferingNode getPreviousOfferingNode() {
		return previousOfferingNode;
	}

	public void setPreviousOfferingNode(
			ConfigurationOfferingNode previousOfferingNode) {
		this.previousOfferingNode = previousOfferingNode;
	}

	public ConfigurationOfferingNode getNextOfferingNode() {
		return nextOfferingNode;
	}

	public void setNextOfferingNode(ConfigurationOfferingNode nextOfferingNode) {
		this.nextOfferingNode = nextOfferingNode;
	}
	
}
