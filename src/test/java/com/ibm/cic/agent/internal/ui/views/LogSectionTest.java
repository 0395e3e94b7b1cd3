/*
 * Tests the log viewer dialog on a log file copied from test resources into the data location's
 * logs folder before each test. The helper rows stores a source filter where LogSection reads it,
 * opens a ViewLogDialog on that file and joins the rows' message column with '|'. The information
 * filter is a shared preference, so it is switched back on after each test. The last test instead
 * watches the default log file while Logger writes to it.
 */
package com.ibm.cic.agent.internal.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.dialogs.ViewLogDialog;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.logging.LogManager;
import com.ibm.cic.common.logging.Logger;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The log viewer shows the entries of a log file of the data location, filtered as the user asks. */
class LogSectionTest {

	@TempDir
	Path data;

	private Path log;

	@BeforeEach
	void logWithAnInformationAndAnError() throws Exception {
		ViewsTestSupport.start(data);
		log = data.resolve("agent/logs/20260105_100000.xml");
		Files.createDirectories(log.getParent());
		try (InputStream in = getClass().getResourceAsStream("/logs/two-levels.xml")) {
			Files.copy(in, log);
		}
	}

	@AfterEach
	void showEverything() {
		// CicPreferenceManager is a shared instance, so a false left here would hide information
		// entries in later tests.
		CicPreferenceManager.getInstance().setBoolean(ICicPreferenceConstants.ShowInformationLog, true);
	}

	@Test
	void theEntriesOfTheChosenFileAndTheFilterOnInformation() {
		// Both entries are shown, the error first because it is the newer one.
		assertEquals("Error|Installing Example Editor.", rows(null));
		CicPreferenceManager.getInstance().setBoolean(ICicPreferenceConstants.ShowInformationLog, false);
		assertEquals("Error", rows(null));
	}

	@Test
	void theSourceFilterKeepsEntriesWhoseClassOrMethodHoldsIt() {
		assertEquals("Error", rows("Copier"));
		assertEquals("Installing Example Editor.", rows("run"));
		assertEquals("", rows("Nowhere"));
	}

	@Test
	void entriesMonthsApartAreShownNewestFirst() throws Exception {
		try (InputStream in = getClass().getResourceAsStream("/logs/far-apart.xml")) {
			// REPLACE_EXISTING is needed because the before-each method already copied
			// two-levels.xml to this path.
			Files.copy(in, log, StandardCopyOption.REPLACE_EXISTING);
		}
		assertEquals("Updated in April.|Installed in January.", rows(null));
	}

	@Test
	void entriesWrittenWhileTheCurrentLogIsShownAppear() {
		ViewLogDialog dialog = new ViewLogDialog(null, LogManager.getDefaultLogFile());
		dialog.create();
		try {
			Tree tree = ViewsTestSupport.tree(dialog);
			int before = tree.getItemCount();
			Logger.getLogger(LogSectionTest.class).warning("The disk is nearly full.");
			// readAndDispatch returns false once no event is waiting, so the loop runs until the
			// queue is empty.
			while (Display.getCurrent().readAndDispatch()) {
				// the entry reaches the tree through the display
			}
			assertEquals(before + 1, tree.getItemCount());
			// Row 0 holds the new entry, since the newest entry is listed first.
			assertEquals("The disk is nearly full.", tree.getItem(0).getText(1));
		} finally {
			dialog.close();
		}
	}

	/**
	 * Opens the viewer on the log with the source filter as the Filters dialog leaves it, and gives
	 * its rows in date order, newest first: "Error" for the error (its message starts so), else the message.
	 */
	private String rows(String source) {
		IDialogSettings settings = AgentUI.getDefault().getDialogSettings();
		IDialogSettings section = settings.getSection(LogSection.class.getName()); // where the section keeps its filter
		if (section == null) {
			section = settings.addNewSection(LogSection.class.getName());
		}
		// A null source leaves all entries, as the tests above show.
		section.put(LogSection.P_LOG_MESSAGE_ID, source);
		ViewLogDialog dialog = new ViewLogDialog(null, log.toFile());
		dialog.create();
		try {
			Tree tree = ViewsTestSupport.tree(dialog);
			StringBuilder rows = new StringBuilder();
			for (int i = 0; i < tree.getItemCount(); i++) {
				String message = tree.getItem(i).getText(1);
				// The error's message is reduced to Error so the expected strings need not spell
				// it out.
				rows.append(i > 0 ? "|" : "").append(message.startsWith("The file bin/editor.txt") ? "Error" : message);
			}
			return rows.toString();
		} finally {
			dialog.close();
		}
	}
}
