package com.ibm.cic.common.ui.parts;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.forms.IManagedForm;

/**
 * A managed form and several objects usually associated with it.
 * 
 */
public interface IFormContext extends IShellProvider {
	
	/**
	 * @return The managed form
	 */
	public IManagedForm getForm();

	/**
	 * @return The workbench page for this form
	 */
	public IWorkbenchPage getWorkbenchPage();
}
