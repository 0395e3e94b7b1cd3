/*
 * Opens the HTTP proxy preference page on a plain JFace PreferenceStore, turns the proxy on, types
 * a host and port, and presses OK. It then opens a second page on the same store and checks the
 * values and enabled states it shows. The store is the only thing the two page instances share, so
 * what the second page shows must have come through it.
 */
package com.ibm.cic.agent.internal.ui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.common.downloads.ProxyProtocol;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** The HTTP proxy page keeps what the user sets and shows it when it opens again. */
class ProxyPreferencePageTest {

	@Test
	void aProxySetAndOkedIsShownWhenThePageOpensAgain() {
		PreferenceStore store = new PreferenceStore();
		Shell shell = new Shell(Display.getDefault());
		try {
			AbstractProxyPreferencePage page = open(shell, store);
			// The enabling control is the first check-style button. Selection is notified after
			// setSelection, because setSelection sends no event and the page enables its fields
			// from the listener.
			Button enable = find(page.getControl(), Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).findFirst().get();
			enable.setSelection(true);
			enable.notifyListeners(SWT.Selection, null);
			// In tree order the texts are the host, the port and then the SOCKS host.
			List<Text> texts = find(page.getControl(), Text.class);
			texts.get(0).setText("proxy.example.org");
			texts.get(1).setText("8080");
			assertTrue(page.performOk());

			List<Text> again = find(open(shell, store).getControl(), Text.class);
			assertEquals("proxy.example.org", again.get(0).getText());
			assertEquals("8080", again.get(1).getText());
			assertTrue(again.get(0).isEnabled());
			assertFalse(again.get(2).isEnabled(), "SOCKS host is off while the HTTP proxy is used");
		} finally {
			// Disposing the shell also disposes the controls of both pages, which were created on
			// it.
			shell.dispose();
		}
	}

	private static AbstractProxyPreferencePage open(Shell shell, PreferenceStore store) {
		AbstractProxyPreferencePage page = new AbstractProxyPreferencePage(store, "http", ProxyProtocol.HTTP, "HTTP") { //$NON-NLS-1$ //$NON-NLS-2$
		};
		page.createControl(shell);
		return page;
	}

	/**
	 * The result holds the control itself first, then its descendants depth-first.
	 */
	private static <T> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}
}
