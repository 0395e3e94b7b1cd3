package com.ibm.cic.agent.ui.extensions;

import com.ibm.cic.common.ui.wizards.SkippableWizardPage;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;

public abstract class AbstractAgentWizardPage extends SkippableWizardPage {
	public static final String WIZARD_PAGE_IU_SELECTOR = "InstallWizardPages";
	
	public AbstractAgentWizardPage() {
		// Passes an empty page name, not null.
		this("");
	}

	public AbstractAgentWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public AbstractAgentWizardPage(String pageName) {
		super(pageName);
	}
	
	/**
	 *  Data stashed by init(IAdaptable), returned by getInitializationData()
	 */
	private IAdaptable adaptable;
	
	/**
	 * The adaptable is kept as given and handed back by getInitializationData.
	 */
	public void init(IAdaptable theAdaptable) {
		this.adaptable = theAdaptable;
	}
	
	/**
	 * Null until init has been called.
	 */
	protected IAdaptable getInitializationData() {
		return this.adaptable;
	}
	
	public abstract IStatus performFinish(IProgressMonitor monitor);
	
	/**
	 * Page to be added to wizard. 
	 * Default implementation returns true 
	 * @return
	 */
	public boolean canAddPageToWizard() {
		return true;
	}

	/**
	 * Perform page logic for cancel
	 * Default implementation invokes performFinish
	 * @param monitor
	 * @return
	 */
	public IStatus performCancel(IProgressMonitor monitor) {
		// Unlike BaseWizardPanel, cancel here runs the same logic as finish unless a subclass
		// overrides it.
		return performFinish(monitor);
	}
}
