package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.wizards.SkippableWizardPage;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * A wizard page that builds another {@link IWizard} and then displays it.
 * 
 * This is useful for two meta wizard to be combined into one where one wizard,
 * say for install, will construct and display another sub wizard as a
 * continuation to the current wizard.
 * 
 * Since the wizard container may not be created yet, or the information from
 * the current wizard and container are required a lazy wizard creation model
 * should be utilized.
 * 
 */
public abstract class WizardConstructionPage extends SkippableWizardPage {

	/**
	 * The constructed wizard is held by the primary wizard, not by this page.
	 */
	private final PrimaryWizard primaryWizard;

	protected WizardConstructionPage(String pageName, String title, String description, ImageDescriptor titleImage,
			PrimaryWizard primaryWizard) {
		super(pageName, title, titleImage);

		setDescription(description);
		this.primaryWizard = primaryWizard;

	}

	protected abstract IWizard createConstructedWizard();

	@Override
	public void dispose() {
		super.dispose();

		// The constructed wizard is disposed only if its starting page control was created, that
		// is, it was shown.
		if (isConstructedWizardShown()) {
			primaryWizard.getConstructedWizard().dispose();
		}
	}

	@Override
	public IWizardPage getNextPage() {
		if (primaryWizard.getConstructedWizard() == null) {
			// The constructed wizard is built lazily on the first request for the next page.
			doSetConstructedWizard(createConstructedWizard());
		}

		IWizardPage startingPage = primaryWizard.getConstructedWizard().getStartingPage();
		if (startingPage instanceof SkippableWizardPage) {
			SkippableWizardPage skipPage = (SkippableWizardPage) startingPage;

			if (skipPage.shouldSkip()) {
				// Only one level of skipping: the skipped page's own next page is returned
				// unchecked.
				return skipPage.getNextPage();
			}
		}
		return startingPage;
	}

	public IWizard getConstructedWizard() {
		return primaryWizard.getConstructedWizard();
	}

	private boolean isConstructedWizardShown() {
		if (primaryWizard.getConstructedWizard() != null && primaryWizard.getConstructedWizard().getStartingPage().getControl() != null) {
			return true;
		}
		return false;
	}

	public boolean isPageComplete() {
		// The page stays incomplete until the constructed wizard is shown; after that it follows
		// that wizard's canFinish.
		if (isConstructedWizardShown()) {
			return primaryWizard.getConstructedWizard().canFinish();
		}
		return false;
	}

	public void setConstructedWizard(IWizard constructedWizard) {
		doSetConstructedWizard(constructedWizard);
		// Buttons are refreshed only when this page is visible.
		if (isCurrentPage()) {
			getContainer().updateButtons();
		}
	}

	private void doSetConstructedWizard(IWizard wizard) {
		// Any previous constructed wizard is disposed and removed from the view before being
		// replaced.
		if (primaryWizard.getConstructedWizard() != null) {
			primaryWizard.getConstructedWizard().dispose();
			Object container = getContainer();
			if (container instanceof AbstractCicWizardView) {
				((AbstractCicWizardView) container).removeCreatedWizard(primaryWizard.getConstructedWizard());
			}
		}
		primaryWizard.setConstructedWizard(wizard);
	}
}
