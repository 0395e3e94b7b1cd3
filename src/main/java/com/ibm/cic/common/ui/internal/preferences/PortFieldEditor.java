package com.ibm.cic.common.ui.internal.preferences;

import com.ibm.cic.common.ui.internal.Messages;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A text field for a TCP port number, from 1 to 65535. Anything else is refused while the
 * field is enabled; a disabled field is always valid, since its value is not used.
 */
public class PortFieldEditor extends StringFieldEditor {

	public static final int MIN_PORT = 1;
	public static final int MAX_PORT = 65535;

	public PortFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, 6, parent);
		setEmptyStringAllowed(false);
		setTextLimit(5);
		setErrorMessage(Messages.PortFieldEditor_invalidPort);
	}

	/**
	 * @return true when the field is disabled or holds a valid port number; otherwise the error
	 *         message is shown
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
		return isValidPort(getStringValue());
	}

	/**
	 * @return true for a whole number from 1 to 65535
	 */
	public static boolean isValidPort(String value) {
		if (value == null) {
			return false;
		}
		String port = value.trim();
		if (port.length() == 0 || port.length() > 5) {
			return false;
		}
		for (int i = 0; i < port.length(); i++) {
			char c = port.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		int number = Integer.parseInt(port);
		return number >= MIN_PORT && number <= MAX_PORT;
	}

	@Override
	public void setEnabled(boolean enabled, Composite parent) {
		super.setEnabled(enabled, parent);
		refreshValidState();
	}
}
