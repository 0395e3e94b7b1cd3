/*
 * A top-level wizard that hosts primary pages and forwards finish, cancel, can-finish and
 * completion-page requests to an inner wizard supplied through setConstructedWizard. Finish and
 * cancel first look for a visible primary page; if none is showing, they return true without
 * further work. If no inner wizard has been set, both pass the result of the agent's
 * restoreOriginalIM to the global logger's statusNotOK. They then run the product-restart check
 * and unload agent bundles. Agent bundles are also unloaded when the wizard is constructed.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.ui.extensions.AbstractAgentUIWizard;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.ui.CICImages;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;

/**
 *	A wizard that provides a list of options based on the input object.  The
 *  constructed wizard performs the operation for the option selected.
 */
public class PrimaryWizard extends AbstractAgentUIWizard {

	/**
	 * The list of primary pages.
	 */
	private AbstractAgentUIPrimaryPage[] primaryPages;
	/**
	 * Fixed at construction and returned by getFinishLabel.
	 */
	private final String finishButtonLabel;
	/**
	 * Inner wizard that receives finish, cancel and completion requests; while it is null,
	 * canFinish stays false.
	 */
	private IWizard constructedWizard;

	public PrimaryWizard(String windowTitle, String finishButtonLabel) {
		this(windowTitle, finishButtonLabel, CICImages.WIZ_INSTALL);
	}

	public PrimaryWizard(String windowTitle, String finishButtonLabel, ImageDescriptor imageDes) {
		super(null/* We have no parent wizard */, windowTitle, imageDes);
		this.finishButtonLabel = finishButtonLabel;
		// Unloads bundles as the wizard is built; a non-OK status is only logged, so construction
		// still completes.
		unloadAgentBundles();
	}
	
	/**
	 * Whether the user may suspend the task of this wizard while it runs; the uninstall wizard
	 * turns it off.
	 */
	private boolean displaySuspend = true;

	public void setDisplaySuspend(boolean displaySuspend) {
		this.displaySuspend = displaySuspend;
	}

	public void setPrimaryPages(AbstractAgentUIPrimaryPage[] pages) {
		this.primaryPages = pages;
	}
	
	public IWizardPage[] getPrimaryPages() {
		return this.primaryPages;
	}
		
	public void addPages() {
		if (primaryPages != null) {
			for (AbstractAgentUIPrimaryPage primaryPage : primaryPages) {
				addPage(primaryPage);
			}
		}
	}

	public boolean performCancel() {
		boolean isPrimaryPageActive = false;
		// Needs primaryPages set, and the control of each page checked so far already created.
		for (AbstractAgentUIPrimaryPage primaryPage : primaryPages) {
			if (primaryPage.getControl().isVisible()) {
				isPrimaryPageActive = true;
				break;
			}
		}
		// With no primary page showing, cancel is accepted without consulting the inner wizard.
		if (!isPrimaryPageActive) {
			return true;
		}
		IWizard wizard = constructedWizard;
		// With no inner wizard chosen, this wizard does the cleanup itself, in this order:
		// restore, restart check, bundle unload.
		if (wizard == null) {
			Logger.getGlobalLogger().statusNotOK(Agent.getInstance().restoreOriginalIM());
			checkForProductRestart();
			unloadAgentBundles();
			return true;
		}
		return wizard.performCancel();
	}

	public boolean performFinish() {
		boolean isPrimaryPageActive = false;
		// Same visibility test as performCancel; finish is delegated only while a primary page is
		// showing.
		for (AbstractAgentUIPrimaryPage primaryPage : primaryPages) {
			if (primaryPage.getControl().isVisible()) {
				isPrimaryPageActive = true;
				break;
			}
		}
		if (!isPrimaryPageActive) {
			return true;
		}
		IWizard wizard = constructedWizard;
		if (wizard == null) {
			Logger.getGlobalLogger().statusNotOK(Agent.getInstance().restoreOriginalIM());
			checkForProductRestart();
			unloadAgentBundles();
			return true;
		}
		return wizard.performFinish();
	}

	protected void setConstructedWizard(IWizard wizard) {
		this.constructedWizard = wizard;
	}
	
	protected IWizard getConstructedWizard() {
		return this.constructedWizard;
	}

	public IWizardPage getCompletionPage(IStatus completionStatus) {
		// Only an AbstractCicWizard can supply a completion page; any other inner wizard, or none,
		// yields null.
		if (constructedWizard instanceof AbstractCicWizard) {
			return ((AbstractCicWizard) constructedWizard).getCompletionPage(completionStatus);
		}
		return null;
	}
	
	public String getFinishLabel() {
		return this.finishButtonLabel;
	}
	
	public void setInput(Object[] inputElements) {
		// Input goes only to the first primary page, so at least one page must be set.
		primaryPages[0].setInput(inputElements);
	}
	
	public boolean canFinish() {
		IWizard wizard = constructedWizard;
		if (wizard == null) {
			return false;
		}
		// Finishing requires both this wizard's own pages and the inner wizard to allow it.
		if (super.canFinish() && wizard.canFinish()) {
			return true;
		}
		return false;
	}	
	/**
	 * Unloads all agent bundles and logs the status if it is not OK.
	 */
	private void unloadAgentBundles() {
		IStatus status = Agent.getInstance().unloadAgentBundles(new NullProgressMonitor());
		if (!status.isOK()) {
			AgentUI.getDefault().getLog().log(status);
		}
	}
	
	/**
	 * verify if product restart option is being used
	 * if yes, check if need to restart product
	 */
	private void checkForProductRestart() {
		// Uses only the first selection of the first primary page, and returns early at each point
		// where no profile can be found.
		if (primaryPages == null || primaryPages.length == 0) {
			return;
		}
		
		Object[] selections = primaryPages[0].getSelections();
		if (selections == null || selections.length == 0) {
			return;
		}
		Profile profile = null;
		// These instanceof tests check the array's runtime type, so an Object[] holding jobs or
		// profiles matches neither branch and returns with no profile.
		if (selections instanceof AbstractJob[]) {
			AbstractJob job = (AbstractJob)selections[0];
			profile = job.getProfile();
		} else if (selections instanceof Profile[]) {
			profile = (Profile)selections[0];
		}
		if (profile == null) {
			return;
		}
		// The restart check runs only when the -restartPackage command is on the command line.
		if (!CmdLine.CL.containsCommand("-restartPackage")) { //$NON-NLS-1$
			return;
		}
		IOffering[] offerings = Agent.getInstance().getInstalledOfferings(profile);
		// The profile's installed offerings are prepared before AgentUIUtils decides whether to
		// restart.
		AgentUI.getDefault().prepareOfferings(offerings);
		AgentUIUtils.checkForProductRestart(getShell(), profile);
	}

}
