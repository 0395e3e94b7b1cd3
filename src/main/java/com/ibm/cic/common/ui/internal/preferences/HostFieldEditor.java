package com.ibm.cic.common.ui.internal.preferences;

import com.ibm.cic.common.ui.internal.Messages;

import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Composite;

/**
 * A text field for a host name or address, as used for proxy servers. A blank value or one
 * that is no host name, IPv4 or IPv6 address is refused while the field is enabled.
 */
public class HostFieldEditor extends ValidatedFieldEditor {

	/** Labels of letters, digits, '-' and '_', separated by dots. */
	private static final Pattern HOST_NAME = Pattern.compile("[A-Za-z0-9_](?:[A-Za-z0-9_-]*[A-Za-z0-9_])?(?:\\.[A-Za-z0-9_](?:[A-Za-z0-9_-]*[A-Za-z0-9_])?)*\\.?"); //$NON-NLS-1$
	/** Hexadecimal groups with colons, possibly ending in a dotted IPv4 part, optionally in brackets. */
	private static final Pattern IPV6 = Pattern.compile("\\[?[0-9A-Fa-f:]*:[0-9A-Fa-f:.]*(%[A-Za-z0-9]+)?\\]?"); //$NON-NLS-1$

	public HostFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, UNLIMITED, parent, Messages.HostFieldEditor_invalidHost);
	}

	@Override
	protected boolean isValidValue(String value) {
		return isValidHost(value);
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
}
