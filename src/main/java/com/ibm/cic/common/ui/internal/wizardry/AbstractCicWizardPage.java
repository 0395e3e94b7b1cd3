package com.ibm.cic.common.ui.internal.wizardry;

import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.wizards.SkippableContainerWizardPage;

import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Base of the wizard pages built with a form toolkit. The page gets the focus hook
 * {@link #setFocus()} each time it is shown, and may refuse to be left through
 * {@link #validatePage()}.
 */
public abstract class AbstractCicWizardPage extends SkippableContainerWizardPage {

	/**
	 * Thrown by {@link AbstractCicWizardPage#validatePage()} when the page's input does not allow
	 * moving on. The message says why.
	 */
	public static class ValidationFailed extends Exception {
		private static final long serialVersionUID = 1L;

		public ValidationFailed(String message) {
			super(message);
		}
	}

	/**
	 * The toolkit the page's controls are made with. May be null, in which case
	 * {@link #getToolkit()} returns the shared toolkit.
	 */
	protected FormToolkit toolkit;

	/**
	 * @param pageName the page name, also used as the title
	 * @param toolkit the form toolkit
	 * @param description the page description
	 */
	public AbstractCicWizardPage(String pageName, FormToolkit toolkit, String description) {
		this(pageName, toolkit, pageName, description);
	}

	/**
	 * @param pageName the page name
	 * @param toolkit the form toolkit
	 * @param title the page title
	 * @param description the page description
	 */
	public AbstractCicWizardPage(String pageName, FormToolkit toolkit, String title, String description) {
		super(pageName, title, null);
		this.toolkit = toolkit;
		setDescription(description);
	}

	/**
	 * @return the page's toolkit, or the shared toolkit when the page was given none
	 */
	protected FormToolkit getToolkit() {
		if (toolkit == null) {
			toolkit = CicCommonUiPlugin.getDefault().getFormToolkit();
		}
		return toolkit;
	}

	/**
	 * Calls {@link #setFocus()} each time the page is shown.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			setFocus();
		}
	}

	/**
	 * Called by the wizard view when Back leaves this page for its previous page.
	 */
	public void previousPage() {
	}

	/**
	 * Called by the wizard view when Next leaves this page, and before Finish runs the wizard's work
	 * from it, once the page is valid: the page keeps its input here.
	 */
	public void nextPage() {
	}

	/**
	 * Called each time the page is shown, after its control became visible. Pages refresh their
	 * state and give the focus to their first control here.
	 */
	protected abstract void setFocus();

	/**
	 * Checks the page's input before the wizard leaves the page forward. The default accepts any
	 * input.
	 * 
	 * @throws ValidationFailed if the page must not be left
	 */
	public void validatePage() throws ValidationFailed {
		// nothing to check by default
	}
}
