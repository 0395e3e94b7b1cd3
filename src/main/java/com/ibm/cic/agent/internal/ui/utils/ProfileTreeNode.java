/*
 * Keeps one offering node per distinct offering under a profile. addChild returns the existing
 * node when the offering is already present, so repeated calls never create duplicates. Installed
 * offerings and jobs share one map, so whichever call comes first for an offering decides how its
 * node is built. Children come from a HashMap, so their order is not insertion order.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.internal.ui.wizards.AbstractJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;

public class ProfileTreeNode implements IProfileAndOfferings, IAdaptable {

	private final Profile profile;
	private final Map<IOffering, OfferingTreeNode> offeringNodeMap;

	public ProfileTreeNode(Profile profile) {
		this.offeringNodeMap = new HashMap<>();
		this.profile = profile;
	}

	/**
	 * Only a node first created here is marked installed. A node already made from a job for the
	 * same offering is returned unchanged.
	 */
	public OfferingTreeNode addChild(IOffering installedOffering) {
		OfferingTreeNode offeringNode = offeringNodeMap.get(installedOffering);
		if (offeringNode == null) {
			offeringNode = new OfferingTreeNode(installedOffering, this);
			offeringNode.setInstalled(true);
			offeringNodeMap.put(installedOffering, offeringNode);
		}
		return offeringNode;
	}

	/**
	 * Keyed by the job's offering; an existing node, including one marked installed, is returned
	 * without change.
	 */
	public OfferingTreeNode addChild(AbstractJob offeringJob) {

		IOffering offering = offeringJob.getOffering();
		OfferingTreeNode offeringNode = offeringNodeMap.get(offering);
		if (offeringNode == null) {
			offeringNode = new OfferingTreeNode(offeringJob, this);
			offeringNodeMap.put(offering, offeringNode);
		}
		return offeringNode;

	}

	public Collection<OfferingTreeNode> getChildren() {
		return offeringNodeMap.values();
	}

	public Profile getProfile() {
		return profile;
	}

	public Collection<IOffering> getOfferings() {
		List<IOffering> result = new ArrayList<>(offeringNodeMap.size());
		for (OfferingTreeNode offeringNode : offeringNodeMap.values()) {
			result.add(offeringNode.getOffering());
		}
		return result;
	}

	public Object getAdapter(Class adapter) {
		if (Profile.class.equals(adapter) || IProfile.class.equals(adapter)) {
			return profile;
		}
		return null;
	}

}
