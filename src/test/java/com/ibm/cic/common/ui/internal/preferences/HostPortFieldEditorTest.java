/*
 * Checks that the proxy port and host editors reject bad input while enabled and accept good
 * input, including the port limits of 1 and 65535. It also checks that a disabled port field is
 * valid even when its value is out of range. Both editors share one shell, which the finally block
 * disposes even when an assertion fails.
 */
package com.ibm.cic.common.ui.internal.preferences;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The proxy fields refuse a bad port or host while enabled; a disabled field is not checked. */
class HostPortFieldEditorTest {

	@Test
	void badPortsAndHostsAreRefusedWhileTheFieldIsEnabled() {
		Shell shell = new Shell(Display.getDefault());
		try {
			PortFieldEditor port = new PortFieldEditor("port", "Port", shell); //$NON-NLS-1$ //$NON-NLS-2$
			HostFieldEditor host = new HostFieldEditor("host", "Host", shell); //$NON-NLS-1$ //$NON-NLS-2$
			// Covers an empty port, zero, one past the maximum, a non-digit and a negative value.
			for (String bad : new String[] { "", "0", "65536", "80a", "-1" }) {
				port.setStringValue(bad);
				assertFalse(port.isValid(), bad);
			}
			// After the last rejected value, the editor still holds an error message to show.
			assertNotNull(port.getErrorMessage());
			for (String good : new String[] { "1", "8080", "65535" }) {
				port.setStringValue(good);
				assertTrue(port.isValid(), good);
			}
			// Covers an empty host, inner whitespace, a URL scheme and an empty label between
			// dots.
			for (String bad : new String[] { "", "proxy host", "http://proxy", "a..b" }) {
				host.setStringValue(bad);
				assertFalse(host.isValid(), bad);
			}
			// A host name, an IPv4 address and an IPv6 address must all be accepted.
			for (String good : new String[] { "proxy.example.org", "10.0.0.1", "::1" }) {
				host.setStringValue(good);
				assertTrue(host.isValid(), good);
			}
			port.setStringValue("99999");
			// The value 99999 is out of range, yet disabling the field turns off the check, so it
			// reports valid.
			port.setEnabled(false, shell);
			assertTrue(port.isValid());
		} finally {
			shell.dispose();
		}
	}
}
