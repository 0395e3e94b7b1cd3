/*
 * Runs ExportDataAction on a real SWT display and checks the zip file it writes. A task queued
 * with asyncExec plays the user: it finds the action's dialog, types a name into its first text
 * field and fires OK. The workbench window is a dynamic proxy that answers only getShell and
 * returns null for every other method. One test installs an offering first, so that history, a
 * profile and a log exist to be exported. The other test checks that spaces typed after the name
 * are dropped.
 */
package com.ibm.cic.agent.internal.ui.actions;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.dialogs.ZipFilesDialog;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositorySearch;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Help ▸ Export Data writes the agent's data into the zip file the user names. */
class ExportDataActionTest {

	@TempDir
	Path data;

	@Test
	void theZipHoldsTheGroupsTheHistoryAndTheLogs() throws Exception {
		// Agent data goes to the temp dir, so the install and the export read and write only
		// there.
		System.setProperty(CicCommonSettings.APP_DATA_LOCATION_PROPERTY, data.resolve("agent").toString());
		installEditor();
		final String zip = data.resolve("export.zip").toString();
		export(zip);

		List<String> names = new ArrayList<String>();
		try (ZipFile file = new ZipFile(zip)) {
			names.addAll(Collections.list(file.entries()).stream().map(e -> e.getName()).toList());
		}
		assertTrue(names.contains("history.xml"), names.toString());
		// The profile named "Example Editor" is expected as an entry with its space written as
		// '+'.
		assertTrue(names.contains("profiles/Example+Editor.xml"), names.toString());
		assertTrue(names.stream().anyMatch(n -> n.startsWith("logs/") && n.endsWith(".xml")), names.toString());
	}

	@Test
	void aNameTypedWithTrailingSpacesIsWrittenWithoutThem() throws Exception {
		System.setProperty(CicCommonSettings.APP_DATA_LOCATION_PROPERTY, data.resolve("agent").toString());
		Path zip = data.resolve("export.zip");
		// Two trailing spaces are typed, and the assertion looks for the file at the path without
		// them.
		export(zip + "  ");
		assertTrue(Files.isRegularFile(zip), Arrays.toString(data.toFile().list()));
	}

	/** Runs the action, the user typing the given file name and pressing OK. */
	private void export(final String typed) {
		final Display display = Display.getDefault();
		final Shell shell = new Shell(display);
		// the user types the file name and presses OK
		display.asyncExec(() -> {
			for (Shell open : display.getShells()) {
				// The dialog's shell is recognised by its data being the ZipFilesDialog.
				if (open.getData() instanceof ZipFilesDialog) {
					find(open, Text.class).setText(typed);
					for (Control button : all(open, Button.class)) {
						// OK is picked by its label, not its position, and notifying Selection
						// runs its listeners as a click would.
						if (IDialogConstants.OK_LABEL.equals(((Button) button).getText())) {
							button.notifyListeners(SWT.Selection, new Event());
						}
					}
				}
			}
		});
		// The action gets its parent shell from the window, so getShell is the only method the
		// proxy has to answer.
		IWorkbenchWindow window = (IWorkbenchWindow) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWorkbenchWindow.class }, (proxy, method, args) -> "getShell".equals(method.getName()) ? shell : null);
		new ExportDataAction(window).run();
		shell.dispose();
	}

	private void installEditor() {
		RepositoryGroup group = new RepositoryGroup("test");
		// The repository path comes from the example.repository system property, with
		// examples/repository relative to the working directory as the default.
		assertTrue(group.addExistingRepository(System.getProperty("example.repository", "examples/repository"), null).isOK());
		for (IOffering offering : RepositorySearch.getAllOfferings(group, null)) {
			if (offering.getIdentity().getId().equals("com.example.editor")) {
				Profile profile = new Profile("Example Editor", Profile.KIND_PRODUCT, data.resolve("editor").toString());
				profile.setShadow(true);
				assertTrue(Agent.getInstance().install(new AgentJob[] { new AgentJob(AgentJob.AgentJobType.INSTALL_JOB, offering, profile) }, null).isOK());
			}
		}
	}

	private static <T extends Control> T find(Composite parent, Class<T> type) {
		// This returns the first match in depth-first order and throws IndexOutOfBoundsException
		// when there is no control of that type.
		return type.cast(all(parent, type).get(0));
	}

	/**
	 * The walk is pre-order: a matching child is added before its descendants, so index 0 is the
	 * first match from the top down.
	 */
	private static List<Control> all(Composite parent, Class<? extends Control> type) {
		List<Control> found = new ArrayList<Control>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(child);
			}
			if (child instanceof Composite) {
				found.addAll(all((Composite) child, type));
			}
		}
		return found;
	}
}
