package com.ibm.cic.agent.internal.ui.utils;

import java.util.ArrayList;
import java.util.List;

public class FixContainerNode {
	private final List<FixNode> fixNodes = new ArrayList<FixNode>();

	public void addChild(FixNode fixNode) {
		fixNodes.add(fixNode);
	}

	/**
	 * Returns the live list, so changes made through it change this node.
	 */
	public List<FixNode> getChildren() {
		return fixNodes;
	}

}
