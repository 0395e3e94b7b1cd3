/*
 * Drives the installation history dialog outside a workbench: ViewsTestSupport.start prepares the
 * data location and UI plug-in object, LicenseTestSupport records one successful and one failing
 * install, and the dialog's tree is read back. A second test checks how a fresh dialog sorts.
 */
package com.ibm.cic.agent.internal.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.internal.core.history.IActivity;
import com.ibm.cic.agent.internal.ui.dialogs.ViewInstallHistoryDialog;
import com.ibm.cic.agent.internal.ui.wizards.LicenseTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The installation history dialog lists what the installs recorded, with their status and logs. */
class InstallHistorySectionTest {

	@TempDir
	Path data;

	@Test
	void oneRowPerActivityWithItsStatusAndLog() throws Exception {
		ViewsTestSupport.start(data);
		assertTrue(LicenseTestSupport.install("com.example.editor", data.resolve("editor")).isOK());
		// A plain file at blocker means blocker/viewer cannot become a directory, so this install
		// fails yet still leaves an activity behind.
		Files.writeString(data.resolve("blocker"), "a file where the viewer's folder should go");
		assertFalse(LicenseTestSupport.install("com.example.viewer", data.resolve("blocker/viewer")).isOK());

		ViewInstallHistoryDialog dialog = new ViewInstallHistoryDialog(null);
		dialog.create();
		try {
			Tree tree = ViewsTestSupport.tree(dialog);
			Map<String, TreeItem> rows = new HashMap<String, TreeItem>(); // by package group
			for (TreeItem item : tree.getItems()) {
				// A duplicate group name would overwrite an entry and make the size check below
				// fail.
				rows.put(item.getText(2), item);
			}
			assertEquals(2, rows.size());
			TreeItem editor = rows.get("Example Editor");
			// Columns 1, 3 and 4 are the operation, the status and the package with its version,
			// joined so that one assertion checks all three.
			assertEquals("Install|Succeeded|Example Editor 1.0.0", editor.getText(1) + '|' + editor.getText(3) + '|' + editor.getText(4));
			TreeItem viewer = rows.get("Example Viewer");
			// Only the prefix is fixed; the second argument shows the whole text when the check
			// fails.
			assertTrue(viewer.getText(3).startsWith("Failed: "), viewer.getText(3));
			assertEquals("Example Viewer 2.0.0", viewer.getText(4));
			// View Log opens the log the activity was written to
			assertTrue(((IActivity) editor.getData()).getLogFile().isFile());
		} finally {
			dialog.close();
		}
	}

	@Test
	void withFreshSettingsTheDateColumnShowsTheSortArrow() {
		ViewsTestSupport.start(data);
		ViewInstallHistoryDialog dialog = new ViewInstallHistoryDialog(null);
		dialog.create();
		try {
			Tree tree = ViewsTestSupport.tree(dialog);
			// Without saved settings, column 0 is the sort column, descending.
			assertSame(tree.getColumn(0), tree.getSortColumn(), "the date column");
			assertEquals("Date", tree.getColumn(0).getText());
			assertEquals(SWT.DOWN, tree.getSortDirection());
		} finally {
			dialog.close();
		}
	}
}
