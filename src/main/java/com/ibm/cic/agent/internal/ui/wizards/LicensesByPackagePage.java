/*
 * Wizard page where the user picks a package feature in a tree section and chooses how to license
 * it. The section's selection and chosen option drive the page. Those answers decide whether the
 * page can advance, which inner wizard is created, and whether the details pane is used. Moving
 * forward first runs the agent's prepare step on the selected offering under a progress monitor.
 * An error or cancel from that step keeps the wizard on this page.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.licenses.Messages;
import com.ibm.cic.agent.internal.ui.utils.DefaultLicenseSelection;
import com.ibm.cic.agent.internal.ui.utils.ProfileOfferingFeature;
import com.ibm.cic.agent.internal.ui.views.PreviewTaskDetailsPage;
import com.ibm.cic.common.core.model.ExtensionCategory;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.parts.TreeSection;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IDetailsPage;

public class LicensesByPackagePage extends AbstractAgentUIPrimaryPage {

	/**
	 * Set in createTreeSection; the other methods read the selection and option from it, so they
	 * need the tree created first.
	 */
	private LicensesByPackageSection packageSection;

	private PreviewTaskDetailsPage detailsPage;

	/**
	 * Stays null when the one-argument constructor is used; the import wizard then gets no preset
	 * offering.
	 */
	private DefaultLicenseSelection defaultSelection;

	public LicensesByPackagePage(PrimaryWizard wizard) {
		super(
				Messages.ManageLicanseWizardTitle,
				com.ibm.cic.agent.internal.ui.Messages.LicenseManagementWizard_packagesDescription,
				wizard);
		super.setHelpRef("com.ibm.cic.agent.ui.LicensesByPackagePage");
	}

	public LicensesByPackagePage(DefaultLicenseSelection defaultSelection, PrimaryWizard wizard) {
		this(wizard);
		this.defaultSelection = defaultSelection;
	}

	@Override
	protected TreeSection createTreeSection(IFormContext context, Composite parent) {
		packageSection = new LicensesByPackageSection(context, parent, defaultSelection, this);
		return packageSection;
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			packageSection.setFocus();
		}
		super.setVisible(visible);
	}

	@Override
	public boolean canFlipToNextPage() {
		// True only when a feature is selected and the import or license-server option is chosen.
		// The team-product option, or no selection, leaves the page unable to advance.
		boolean result = false;
		String errorMessage = null;
		ProfileOfferingFeature selectedProfileOfferingFeature = packageSection
				.getSelectedProfileOfferingFeature();
		if (selectedProfileOfferingFeature != null) {
			if (packageSection.importLicense()) {
				result = true;
			} else if (packageSection.configLicenseServer()) {
				result = true;
			} else if (packageSection.configureTeamProductLicense()) {
				result = false;
			}
		}

		// errorMessage is always null here, so this clears any earlier error.
		setErrorMessage(errorMessage);
		return result;
	}

	/**
	 * True only for the team-product option.
	 */
	protected boolean isExternalToolInvoked() {
		if (packageSection.configureTeamProductLicense()) {
			return true;
		}
		return false;
	}

	@Override
	protected IDetailsPage createDetailsSection() {
		detailsPage = new PreviewTaskDetailsPage();
		return detailsPage;
	}

	@Override
	public IWizardPage getNextPage() {
		ProfileOfferingFeature profileOffering = packageSection.getSelectedProfileOfferingFeature();
		final IOffering selectedOffering = profileOffering.getProfileOffering().getOffering();
		// single-element holder so the runnable can hand back its status
		final IStatus[] prepareStatus = new IStatus[] { Status.OK_STATUS };
		if (selectedOffering != null) {

			try {
				// On success the runnable overwrites the OK default with the prepare result.
				CicCommonUiPlugin.getDefault().runWithSocketMonitor(true,
						new IRunnableWithProgress() {

							@Override
							public void run(IProgressMonitor monitor) {
								prepareStatus[0] = Agent.getInstance().prepare(selectedOffering,
										ExtensionCategory.ALL, monitor);
							}
						});

			} catch (InvocationTargetException e) {
				AgentUI.reportException(e);
				// Wraps the thrown cause in an ERROR status so the check below keeps the user on
				// this page.
				prepareStatus[0] = new Status(IStatus.ERROR, "com.ibm.cic.agent.ui", //$NON-NLS-1$
						String.valueOf(e.getTargetException()), e.getTargetException());
			} catch (InterruptedException e) {
				AgentUI.reportException(e);
				prepareStatus[0] = Status.CANCEL_STATUS;
			}

		}
		// Returning this keeps the wizard here. If the offering is null, prepare is skipped, the
		// status stays OK and the wizard moves on.
		if (prepareStatus[0].matches(IStatus.ERROR)) {
			setErrorMessageWithStatus(prepareStatus[0]);
			return this;
		}
		if (prepareStatus[0].matches(IStatus.CANCEL)) {
			setErrorMessage(null);
			setMessage(com.ibm.cic.agent.internal.ui.Messages.LicenseManagementPage_prepareCanceled,
					IMessageProvider.WARNING);
			return this;
		}

		setErrorMessage(null);
		setMessage(null, IMessageProvider.WARNING);
		return super.getNextPage();
	}

	@Override
	protected AgentUIWizard createInnerWizard() {
		ProfileOfferingFeature pof = packageSection.getSelectedProfileOfferingFeature();
		// Import is checked before license server, in the same order as canFlipToNextPage.
		if (packageSection.importLicense()) {
			if (defaultSelection != null) {
				return new LicenseImportWizard(pof, defaultSelection.getPekOffering());
			}

			return new LicenseImportWizard(pof, null);
		} else if (packageSection.configLicenseServer()) {
			return new LicenseFlexWizard(pof);
		}
		packageSection.configureTeamProductLicense();

		// No inner wizard for the team-product option or when no option is chosen.
		return null;
	}

	@Override
	public boolean isPageComplete() {
		// Completeness follows the same rule as canFlipToNextPage, so a page that cannot advance
		// is never complete.
		return canFlipToNextPage();
	}

	@Override
	protected int[] getWeights() {
		return new int[] { 70, 30 };
	}

}
