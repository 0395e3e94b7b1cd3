package com.ibm.cic.common.ui.internal.preferences;

import com.ibm.cic.common.ui.internal.Messages;

import java.util.regex.Pattern;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A text field for a host name or address, as used for proxy servers. A blank value or one
 * that is no host name, IPv4 or IPv6 address is refused while the field is enabled; a disabled
 * field is always valid, since its value is not used.
 */
public class HostFieldEditor extends StringFieldEditor {

	/** Labels of letters, digits, '-' and '_', separated by dots. */
	private static final Pattern HOST_NAME = Pattern.compile("[A-Za-z0-9_](?:[A-Za-z0-9_-]*[A-Za-z0-9_])?(?:\\.[A-Za-z0-9_](?:[A-Za-z0-9_-]*[A-Za-z0-9_])?)*\\.?"); //$NON-NLS-1$
	/** Hexadecimal groups with colons, possibly ending in a dotted IPv4 part, optionally in brackets. */
	private static final Pattern IPV6 = Pattern.compile("\\[?[0-9A-Fa-f:]*:[0-9A-Fa-f:.]*(%[A-Za-z0-9]+)?\\]?"); //$NON-NLS-1$

	public HostFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
		setEmptyStringAllowed(false);
		setErrorMessage(Messages.HostFieldEditor_invalidHost);
	}

	/**
	 * @return true when the field is disabled or holds a valid host; otherwise the error message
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
		return isValidHost(getStringValue());
	}

	/**
	 * @return true for a host name, an IPv4 address or an IPv6 address, without blanks
	 */
	public static boolean isValidHost(String value) {
		if (value == null) {
			return false;
		}
		String host = value.trim();
		if (host.length() == 0 || host.length() > 255) {
			return false;
		}
		return HOST_NAME.matcher(host).matches() || IPV6.matcher(host).matches();
	}

	@Override
	public void setEnabled(boolean enabled, Composite parent) {
		super.setEnabled(enabled, parent);
		refreshValidState();
	}
}
