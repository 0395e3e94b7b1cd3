/*
 * Base wizard for generating a response file. Subclasses contribute their content pages through
 * addContentPages and write the file in doGen. The response-file page is always added after those
 * pages. performFinish calls doGen with the path chosen on that page and records the outcome in
 * generationResult. The completion page shows that status together with the path.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;

public abstract class ResponseFileGenWizard extends AbstractCicWizard {
	public ResponseFileGenWizard(ImageDescriptor titleImageDescriptor) {
		super(Messages.ResponseFileGenerator_Wizard_Action, Messages.ResponseFileGenerator_Wizard_Title,
				titleImageDescriptor);
	}

	/**
	 * Set by the response-file page through setResponseFile whenever a valid name is entered.
	 */
	private String responseFile;
	protected IStatus generationResult = Status.OK_STATUS;

	protected abstract void addContentPages();

	@Override
	public void addPages() {
		addContentPages();
		// Added after the content pages, so choosing the output file is always the final step.
		addPage(new ResponseFileGenResponseFilePage(toolkit, this));
	}

	@Override
	public IWizardPage getCompletionPage(IStatus completionStatus) {
		setAllowExit(true);

		// Receives the status and path recorded by performFinish.
		ResponseFileGenCompletionPage page = new ResponseFileGenCompletionPage(toolkit,
				Messages.InstallCompletionPage_title, null, generationResult, responseFile);
		page.setWizard(this);
		return page;
	}

	void setResponseFile(String fileName) {
		this.responseFile = fileName;
	}

	/**
	 * Generates the response file at the given path.
	 * 
	 * @throws CoreException if the generation fails
	 */
	protected abstract void doGen(String responseFile) throws CoreException;

	@Override
	public boolean performFinish() {
		// Reset first so that a failure from an earlier finish does not carry over.
		generationResult = Status.OK_STATUS;
		try {
			doGen(responseFile);
		} catch (CoreException e) {
			generationResult = e.getStatus();
			// A failure is logged and kept, not rethrown, so the completion page can show it.
			Agent.getLogger().status(generationResult);
		}

		// Returns true even when generation failed; the failure reaches the user through
		// generationResult on the completion page.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard#getFinishLabel()
	 */
	public String getFinishLabel() {
		return Messages.ResponseFileGenerator_Wizard_Action;
	}

}
