package com.ibm.cic.agent.internal.ui.views;

import org.eclipse.jface.action.IAction;

/**
 * Task that can be shown and run from a preview.
 * 
 */
public interface IPreviewTask {

	/** The name of this task */
	public String getName();

	/** A description of this task */
	public String getDescription();

	/** Runs this task */
	public void run();

	/**
	 * Whether the task can run in the current state.
	 */
	public boolean isEnabled();

	public void setDescription(String description);
	
	public IAction getAction();
	
	/**
	 * Passes the selected object the task will act on.
	 */
	public void setArgument(Object selected);
}
