package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.internal.ui.wizards.AbstractJob;
import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.common.core.model.IOffering;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class FeatureViewerSorter extends ViewerSorter {

	private final boolean uninstall;

	public FeatureViewerSorter() {
		this(false);
	}

	public FeatureViewerSorter(boolean uninstall) {
		this.uninstall = uninstall;
	}

	/**
	 * Agent offerings go first. If both are agent offerings, -1 is returned whatever the order.
	 * Elements that are not both jobs compare as equal.
	 */
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		// agent offerings are ordered ahead of other offerings
		if (e1 instanceof AbstractJob && e2 instanceof AbstractJob) {
			AbstractJob job1 = (AbstractJob) e1;
			AbstractJob job2 = (AbstractJob) e2;
			IOffering offering1 = job1.getOffering();
			IOffering offering2 = job2.getOffering();
			
			if (offering1 != null && Agent.getInstance().isAgentOffering(offering1)) {
				return -1;
			}
			if (offering2 != null && Agent.getInstance().isAgentOffering(offering2)) {
				return 1;
			}
			return super.compare(viewer, e1, e2);
		}		
		
		return 0;
	}

	/**
	 * Sorting goes through AgentUIUtils.sortByNameAndVersion with the uninstall flag, not through
	 * ViewerSorter's default sort.
	 */
	public void sort(Viewer viewer, Object[] elements) {
		AgentUIUtils.sortByNameAndVersion(viewer, this, elements, uninstall);
	}
}
