/*
 * Tests the prompts AgentUI registers for the engine. Each test runs the engine call on a worker
 * thread while the test thread dispatches SWT events. A timer polls for the expected dialog and
 * answers it by filling its text fields and firing its OK button, and the answer records the
 * messages the dialog showed. The order matters: the prompts are registered first, the answer is
 * scheduled with whenShown, and only then does runDispatching start the work. The app data
 * location property is process-wide, so each test that needs it sets it to its own temporary
 * folder.
 */
package com.ibm.cic.agent.internal.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.wizards.ModifyJob;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.ui.internal.dialogs.InsertDiskDialog;
import com.ibm.cic.common.ui.internal.dialogs.OpenRepositoryDialog;
import com.ibm.cic.common.ui.internal.dialogs.UserPasswordDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The prompts AgentUI registers for the engine. A repository whose descriptor asks for a user
 * name and password is opened only after the user/password dialog gave the right ones, and a
 * repository spread over disks asks for the next disk, and one that moved is asked for again (when
 * a job reads it, or when Modify prepares a package installed from it); a wrong answer is refused
 * in the dialog.
 */
class AgentUIPromptsTest {

	/**
	 * JUnit gives each test a fresh folder, which holds the app data, the install folders and the
	 * repository that gets moved.
	 */
	@TempDir
	Path data;

	@Test
	void theProtectedRepositoryOpensOnlyAfterTheDialogRefusedAWrongPasswordAndTookTheRightOne() throws Exception {
		// The prompts are registered before anything is opened, so the worker meets these dialogs.
		new AgentUI().initializeDiskPrompterAndAuthenticationDialog();
		final Display display = Display.getDefault();
		final String location = new File(getClass().getResource("/prompts/protected/repository.xml").toURI()).getParent();
		final IStatus[] opened = new IStatus[1];
		final List<String> seen = new ArrayList<String>();
		// The timer behind whenShown only fires while runDispatching runs the event loop, so the
		// answer runs on the user-interface thread.
		whenShown(display, UserPasswordDialog.class, dialog -> {
			Shell shell = dialog.getShell();
			// The wrong password comes first; the error text and the shell's disposed flag are
			// taken before the right answer is typed.
			answer(shell, "tester", "wrong");
			seen.add(dialog.getErrorMessage());
			seen.add(String.valueOf(shell.isDisposed()));
			answer(shell, "tester", "secret");
		});
		runDispatching(display, () -> opened[0] = new RepositoryGroup("prompt test").addExistingRepository(location, null));
		assertEquals("The user name or the password is wrong.", seen.get(0));
		// seen holds strings, so "false" is parsed back; the dialog must still be open after the
		// refusal.
		assertFalse(Boolean.parseBoolean(seen.get(1)));
		assertTrue(opened[0].isOK(), opened[0].getMessage());
	}

	@Test
	void aFileOnTheSecondDiskIsInstalledAfterTheDiskDialogRefusedAnotherDiskAndTookTheRightOne() throws Exception {
		System.setProperty(CicCommonSettings.APP_DATA_LOCATION_PROPERTY, data.toString());
		AgentUI ui = new AgentUI();
		ui.initializeDiskPrompterAndAuthenticationDialog();
		final Display display = Display.getDefault();
		final File disk1 = new File(getClass().getResource("/prompts/disk1/repository.xml").toURI()).getParentFile();
		// disk2 is a sibling of the disk1 resource folder.
		final File disk2 = new File(disk1.getParentFile(), "disk2");
		RepositoryGroup group = new RepositoryGroup("disk test");
		assertTrue(group.addExistingRepository(disk1.getPath(), null).isOK());
		IOfferingOrFix offering = (IOfferingOrFix) group.getRepositories().get(0).getAllOfferings(null).get(0);
		final Path installed = data.resolve("install");
		final AgentJob[] jobs = { new AgentJob(AgentJob.AgentJobType.INSTALL_JOB, offering, new Profile("Disks", "product", installed.toString())) };
		final IStatus[] result = new IStatus[1];
		final List<String> seen = new ArrayList<String>();
		whenShown(display, InsertDiskDialog.class, dialog -> {
			Shell shell = dialog.getShell();
			seen.add(dialog.getMessage());
			// disk1 is refused because the dialog asked for disk 2; its error is recorded before
			// disk2 is entered.
			enterFolder(shell, disk1);
			seen.add(dialog.getErrorMessage());
			enterFolder(shell, disk2);
		});
		runDispatching(display, () -> result[0] = ui.getAgent().install(jobs, null));
		assertTrue(seen.get(0).contains("Test disk 2"), seen.get(0));
		assertTrue(seen.get(1).contains("is not Test disk 2"), seen.get(1));
		assertTrue(result[0].isOK(), result[0].getMessage());
		// two.txt can only have come from disk 2, which was reached through the dialog.
		assertEquals("two", Files.readString(installed.resolve("two.txt")).trim());
	}

	@Test
	void aRepositoryThatMovedIsAskedForAgainAndTheFilesAreReadWhereTheUserPointed() throws Exception {
		System.setProperty(CicCommonSettings.APP_DATA_LOCATION_PROPERTY, data.toString());
		AgentUI ui = new AgentUI();
		ui.initializeDiskPrompterAndAuthenticationDialog();
		final Display display = Display.getDefault();
		// The agent's repository group is swapped for one in the temp folder; the finally block
		// below puts the previous one back.
		final Agent.SetRestoreExternalAgentGroup agentGroup = movableRepository(ui);
		IOfferingOrFix offering = (IOfferingOrFix) ui.getAgent().getRepositoryGroup().getRepositories().get(0).getAllOfferings(null).get(0);
		// The offering is read before the move, so the install looks for the old location and
		// finds it gone.
		final File moved = Files.move(data.resolve("repository"), data.resolve("moved")).toFile();
		final Path installed = data.resolve("install");
		final AgentJob[] jobs = { new AgentJob(AgentJob.AgentJobType.INSTALL_JOB, offering, new Profile("Moved", "product", installed.toString())) };
		final IStatus[] result = new IStatus[1];
		// nothing-here is never created, so the first answer fails with "does not exist" and the
		// moved folder is given next.
		List<String> seen = answerOpenRepository(display, data.resolve("nothing-here").toFile(), moved);
		try {
			runDispatching(display, () -> result[0] = ui.getAgent().install(jobs, null));
		} finally {
			agentGroup.restorePreviousAgentGroup();
		}
		assertTrue(seen.get(0).contains("does not exist"), seen.get(0));
		assertTrue(result[0].isOK(), result[0].getMessage());
		assertEquals("one", Files.readString(installed.resolve("one.txt")).trim());
	}

	@Test
	void aPackageWhoseRepositoryMovedAfterItsInstallIsAskedForOnModifyAndItsAddedFeatureComesFromTheNewFolder() throws Exception {
		System.setProperty(CicCommonSettings.APP_DATA_LOCATION_PROPERTY, data.toString());
		AgentUI ui = new AgentUI();
		ui.initializeDiskPrompterAndAuthenticationDialog();
		final Display display = Display.getDefault();
		final Agent.SetRestoreExternalAgentGroup agentGroup = movableRepository(ui);
		final Path installed = data.resolve("install");
		Profile profile = new Profile("Moved", "product", installed.toString());
		// Slot 0 takes the preparation status and slot 1 the install status.
		final IStatus[] result = new IStatus[2];
		List<String> seen;
		try {
			IOfferingOrFix offering = (IOfferingOrFix) ui.getAgent().getRepositoryGroup().getRepositories().get(0).getAllOfferings(null).get(0);
			assertTrue(ui.getAgent().install(new AgentJob[] { new AgentJob(AgentJob.AgentJobType.INSTALL_JOB, offering, profile) }, null).isOK());
			// other is a real repository, but it lacks com.example.moved, so it is refused with
			// "does not hold com.example.moved".
			File other = new File(getClass().getResource("/prompts/disk1/repository.xml").toURI()).getParentFile();
			// The move happens after the install, so the installed package still points at the old
			// folder.
			seen = answerOpenRepository(display, other, Files.move(data.resolve("repository"), data.resolve("moved")).toFile());
			final IOffering modified = ui.getAgent().getInstalledOfferings(profile)[0];
			final ModifyJob add = new ModifyJob(profile, modified, AgentJob.AgentJobType.INSTALL_JOB);
			// docs is not selected by default, so adding it is what lays docs/one.txt.
			add.setFeatureIds("docs");
			// as Next on ModifyProfileSelectionPage prepares the installed packages, then ModifyWizard runs the job
			runDispatching(display, () -> {
				result[0] = SharedUIUtils.prepareAndResolveOfferingsAndFixes(Arrays.asList(modified), false, null);
				result[1] = ui.getAgent().install(new AgentJob[] { add }, null);
			});
		} finally {
			agentGroup.restorePreviousAgentGroup();
		}
		assertTrue(seen.get(0).contains("does not hold com.example.moved"), seen.get(0));
		assertTrue(result[0].isOK(), result[0].getMessage());
		assertTrue(result[1].isOK(), result[1].getMessage());
		// Both features copy the same source file, so docs/one.txt also reads "one".
		assertEquals("one", Files.readString(installed.resolve("docs/one.txt")).trim());
	}

	/**
	 * Makes the agent's group a repository in data/repository whose package lays one.txt (feature
	 * core) and docs/one.txt (feature docs, not selected by default).
	 */
	private Agent.SetRestoreExternalAgentGroup movableRepository(AgentUI ui) throws Exception {
		Path original = data.resolve("repository");
		Files.createDirectories(original.resolve("files"));
		// The copied one.txt serves as the source for both features' files.
		Files.copy(Path.of(getClass().getResource("/prompts/disk1/files/one.txt").toURI()), original.resolve("files/one.txt"));
		Files.writeString(original.resolve("repository.xml"), "<repository name='Moved'><offering id='com.example.moved' version='1.0.0'>"
				+ "<feature id='core' required='true'><file path='one.txt' source='files/one.txt'/></feature>"
				+ "<feature id='docs' selected='false'><file path='docs/one.txt' source='files/one.txt'/></feature></offering></repository>");
		RepositoryGroup group = new RepositoryGroup("reopen test");
		assertTrue(group.addExistingRepository(original.toString(), null).isOK());
		// The caller owns the returned object and must call restorePreviousAgentGroup, as the
		// tests do in finally blocks.
		return new Agent.SetRestoreExternalAgentGroup(ui.getAgent(), group);
	}

	/** Answers the Open Repository dialog with the refused folder, then with the moved one; the messages it showed. */
	private static List<String> answerOpenRepository(Display display, final File refused, final File moved) {
		// The list is filled on the user-interface thread and read only after runDispatching has
		// returned.
		final List<String> seen = new ArrayList<String>();
		whenShown(display, OpenRepositoryDialog.class, dialog -> {
			enterFolder(dialog.getShell(), refused);
			seen.add(dialog.getErrorMessage());
			enterFolder(dialog.getShell(), moved);
		});
		return seen;
	}

	/** Runs the work on a worker thread and dispatches events until the worker has ended. */
	private static void runDispatching(final Display display, final Runnable work) {
		// display.wake ends a pending display.sleep, so the loop checks isAlive again instead of
		// waiting for some unrelated event.
		Thread worker = new Thread(() -> {
			work.run();
			display.wake();
		});
		worker.start();
		// The loop keeps pumping events, timers included, until the worker has ended; that is what
		// lets whenShown answer dialogs the worker opens.
		while (worker.isAlive()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/** Looks every 100 ms for a visible dialog of the type and hands the first one found to the answer. */
	private static <T> void whenShown(final Display display, final Class<T> type, final Consumer<T> answer) {
		// The runnable reschedules itself every 100 ms until a matching dialog is visible, then
		// stops.
		display.timerExec(100, new Runnable() {
			public void run() {
				T dialog = null;
				for (Shell shell : display.getShells()) {
					// A JFace window stores itself as its shell's data, which is how a shell is
					// matched to the dialog class. When several shells match, the last one in
					// getShells order is kept.
					if (type.isInstance(shell.getData()) && shell.isVisible()) {
						dialog = type.cast(shell.getData());
					}
				}
				if (dialog == null) {
					display.timerExec(100, this);
					return;
				}
				// The answer runs once, and it may press OK several times within that one call.
				answer.accept(dialog);
			}
		});
	}

	/** Types the folder and presses OK. */
	private static void enterFolder(Shell shell, File folder) {
		Button ok = null;
		// Every Text gets the path, so the dialog is expected to have a single text field; the OK
		// button is found by its label.
		for (Control control : all(shell)) {
			if (control instanceof Text) {
				((Text) control).setText(folder.getPath());
			} else if (control instanceof Button && "OK".equals(((Button) control).getText())) {
				ok = (Button) control;
			}
		}
		// notifyListeners runs the Selection listeners as a click would, with no real mouse event.
		ok.notifyListeners(SWT.Selection, null);
	}

	/** Types the user name and password and presses OK. */
	private static void answer(Shell shell, String user, String password) {
		List<Text> texts = new ArrayList<Text>();
		Button ok = null;
		for (Control control : all(shell)) {
			if (control instanceof Text) {
				texts.add((Text) control);
			} else if (control instanceof Button && "OK".equals(((Button) control).getText())) {
				ok = (Button) control;
			}
		}
		// all lists controls in tree order, so the first field takes the user name and the second
		// takes the password.
		texts.get(0).setText(user);
		texts.get(1).setText(password);
		ok.notifyListeners(SWT.Selection, null);
	}

	/**
	 * Depth first, with each parent before its children, which fixes the order answer relies on.
	 */
	private static List<Control> all(Composite parent) {
		List<Control> result = new ArrayList<Control>();
		for (Control child : parent.getChildren()) {
			result.add(child);
			if (child instanceof Composite) {
				result.addAll(all((Composite) child));
			}
		}
		return result;
	}
}
