package com.ibm.cic.common.ui.wizards;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * A wizard page that may be passed over. A page whose {@link #shouldSkip()} answers true is never
 * returned as the next page: the page after it is returned instead.
 * <p>
 * The page also carries a help reference, which the wizard container applies while the page is
 * shown.
 * </p>
 */
public abstract class SkippableWizardPage extends CustomMessageWizardPage {

	private String helpRef;

	protected SkippableWizardPage(String pageName) {
		super(pageName);
	}

	protected SkippableWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * @return true if this page should be passed over. By default a page is never skipped.
	 */
	public boolean shouldSkip() {
		return false;
	}

	/**
	 * Returns the wizard's next page, passing over every following page that should be skipped.
	 */
	public IWizardPage getNextPage() {
		IWizardPage next = super.getNextPage();
		if (next instanceof SkippableWizardPage && next != this && ((SkippableWizardPage) next).shouldSkip()) {
			// The skipped page's own getNextPage continues the walk, so a run of skipped pages is
			// passed over in one step.
			return next.getNextPage();
		}
		return next;
	}

	/**
	 * Tells the container whether the Back button is enabled. By default Back is enabled when
	 * there is a previous page.
	 */
	public boolean canFlipToPreviousPage() {
		return getPreviousPage() != null;
	}

	/**
	 * Pages that move between several inner panels on Next and Back answer true. Their
	 * getNextPage and getPreviousPage may then return the page itself.
	 */
	public boolean hasInternalNavigation() {
		return false;
	}

	/**
	 * @param helpRef the help context id of this page, or null
	 */
	public void setHelpRef(String helpRef) {
		this.helpRef = helpRef;
	}

	/**
	 * @return the help context id of this page, or null if it has none
	 */
	public String getHelpRef() {
		return helpRef;
	}

	/**
	 * Refreshes the container's buttons while this page is the one shown.
	 */
	public void updateButtons() {
		if (getContainer() != null && isCurrentPage()) {
			getContainer().updateButtons();
		}
	}
}
