package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.Profile;

import java.util.List;

/**
 * Root node for one profile, used when the tree holds more than one profile. The children list is
 * kept as given, not copied.
 */
public class CustomPanelProfileNode {
	private final Profile profile;
	private List children;
	
	public CustomPanelProfileNode(Profile profile) {
		this.profile = profile;
	}
	
	public Profile getProfile() {
		return profile;
	}
	
	public List getChildren() {
	    return children;	
	}
	public void setChildren(List children) {
		this.children = children;
	}

}
