/*
 * Installs two packages into separate folders and reads the installed-packages dialog's tree back
 * as text: one line per package group, followed by its packages.
 */
package com.ibm.cic.agent.internal.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.internal.ui.dialogs.ViewInstalledOfferingsDialog;
import com.ibm.cic.agent.internal.ui.wizards.LicenseTestSupport;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The installed-packages dialog shows each package group with the packages installed in it. */
class ViewInstalledOfferingsSectionTest {

	@TempDir
	Path data;

	@Test
	void groupsWithTheirPackagesNameVersionAndVendor() {
		ViewsTestSupport.start(data);
		assertTrue(LicenseTestSupport.install("com.example.viewer", data.resolve("viewer")).isOK());
		// The viewer is installed first, yet the expected text lists the editor group first, so
		// rows do not follow install order.
		assertTrue(LicenseTestSupport.install("com.example.editor", data.resolve("editor")).isOK());

		ViewInstalledOfferingsDialog dialog = new ViewInstalledOfferingsDialog(null);
		dialog.create();
		try {
			Tree tree = ViewsTestSupport.tree(dialog);
			StringBuilder shown = new StringBuilder();
			for (TreeItem group : tree.getItems()) {
				shown.append(group.getText(0)).append(':');
				for (TreeItem offering : group.getItems()) {
					// Column 0 of a package row gives its name and version; column 1 gives its
					// vendor.
					shown.append(' ').append(offering.getText(0)).append(" (").append(offering.getText(1)).append(')');
				}
				shown.append('\n');
			}
			assertEquals("Example Editor: Example Editor 1.0.0 (Example Co.)\nExample Viewer: Example Viewer 2.0.0 (Example Co.)\n",
					shown.toString());
		} finally {
			dialog.close();
		}
	}
}
