/*
 * Base wizard for agent actions that passes the return view id, title and banner image up to
 * AbstractCicWizard and, unless overridden, offers no completion page.
 */
package com.ibm.cic.agent.ui.extensions;

import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;

public abstract class AbstractAgentUIWizard extends AbstractCicWizard {

	public AbstractAgentUIWizard(String finishReturnViewId, String defaultTitle, ImageDescriptor titleImageDescriptor) {
		super(finishReturnViewId, defaultTitle, titleImageDescriptor);
	}

	public IWizardPage getCompletionPage(IStatus completionStatus) {
		return null;
	}

}
