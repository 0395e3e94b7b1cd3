/*
 * Supplies preview pages with a label provider, the tasks available for a selection, and a way to
 * show a URL.
 */
package com.ibm.cic.agent.internal.ui.views;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelection;

public interface IPreviewTaskProvider {

	public IBaseLabelProvider getLabelProvider();
	
	public IPreviewTask[] getPreviewTasksFor(ISelection selection);
	
	public void showURL(String url);
}
