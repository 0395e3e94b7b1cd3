package com.ibm.cic.common.ui.internal.preferences;

import com.ibm.cic.common.ui.internal.Messages;

import org.eclipse.swt.widgets.Composite;

/**
 * A text field for a TCP port number, from 1 to 65535. Anything else is refused while the
 * field is enabled.
 */
public class PortFieldEditor extends ValidatedFieldEditor {

	public static final int MIN_PORT = 1;
	public static final int MAX_PORT = 65535;

	public PortFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, 6, parent, Messages.PortFieldEditor_invalidPort);
		setTextLimit(5);
	}

	@Override
	protected boolean isValidValue(String value) {
		return isValidPort(value);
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
}
