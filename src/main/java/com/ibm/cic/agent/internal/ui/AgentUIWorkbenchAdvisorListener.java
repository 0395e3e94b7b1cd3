package com.ibm.cic.agent.internal.ui;

/**
 * Told by AgentUIWorkbenchAdvisor just before it switches the workbench window to another
 * perspective.
 */
public interface AgentUIWorkbenchAdvisorListener {

	/**
	 * @param newPerspectiveId the id of the perspective about to be shown
	 */
	public void prePerspectiveChange(String newPerspectiveId);
}
