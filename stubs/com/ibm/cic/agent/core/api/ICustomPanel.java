/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The type the engine knows custom configuration panels by.
 */
package com.ibm.cic.agent.core.api;

public interface ICustomPanel {

	/**
	 * @return the id of the panel
	 */
	String getPanelId();

	/**
	 * @return true when the panel is not to be shown
	 */
	boolean shouldSkip();

	/**
	 * Gives the panel the agent, the jobs and the package group it configures; the panel
	 * factories call it once, before the panel is added.
	 */
	void initCustomPanelData(ICustomPanelData data);

	/**
	 * @return true when the panel is to be added to the wizard
	 */
	boolean canAddPanel();
}
