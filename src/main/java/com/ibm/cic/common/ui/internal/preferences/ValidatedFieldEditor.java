package com.ibm.cic.common.ui.internal.preferences;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A text field whose value must pass a check while the field is enabled; a disabled field is
 * always valid, since its value is not used. A blank value is refused.
 */
public abstract class ValidatedFieldEditor extends StringFieldEditor {

	/**
	 * @param width the width of the text field in characters, or {@link #UNLIMITED}
	 * @param errorMessage the message shown for a value that fails the check
	 */
	protected ValidatedFieldEditor(String name, String labelText, int width, Composite parent, String errorMessage) {
		super(name, labelText, width, parent);
		setEmptyStringAllowed(false);
		setErrorMessage(errorMessage);
	}

	/**
	 * @return true when the field is disabled or holds a valid value; otherwise the error message
	 *         is shown
	 */
	@Override
	public boolean checkState() {
		Text text = getTextControl();
		if (text != null && !text.isDisposed() && !text.isEnabled()) {
			clearErrorMessage();
			return true;
		}
		return super.checkState();
	}

	@Override
	protected boolean doCheckState() {
		return isValidValue(getStringValue());
	}

	/**
	 * @return whether the text is a valid value of the field
	 */
	protected abstract boolean isValidValue(String value);

	@Override
	public void setEnabled(boolean enabled, Composite parent) {
		super.setEnabled(enabled, parent);
		refreshValidState();
	}
}
