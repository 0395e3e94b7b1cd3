/*
 * Drives ENurturePage in a real SWT shell to check that the questions of a repository's questions
 * file keep the page incomplete until answered, and that answering writes the response file. The
 * repositories helper points the application data location at a temporary folder and makes a group
 * from descriptors in the iwm test folder the agent's group. The page helper places the page in a
 * wizard, gives it the jobs and the event manager, and builds its controls. The tests then work
 * those controls, fire beforeInstallOfferingOrFix, and read answers/nurture.xml under the
 * temporary folder. restore undoes the group swap and disposes the shell after each test.
 */
package com.ibm.cic.agent.iwm.internal.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.IAgentEventManager;
import com.ibm.cic.agent.core.IAgentObserverRegistrar;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.repository.RepositoryGroup;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The nurture questions of a repository that names a questions file, and the answers written where it says. */
class ENurturePageTest {

	/**
	 * Serves as the application data location, the parent of every install location and the folder
	 * that holds answers/nurture.xml.
	 */
	@TempDir
	Path data;

	private Shell shell;
	private Agent.SetRestoreExternalAgentGroup group;

	/**
	 * The null checks are needed because a test can fail before the group or the shell is set;
	 * restoring the group keeps later tests from seeing this test's repositories.
	 */
	@AfterEach
	void restore() {
		if (group != null) {
			group.restorePreviousAgentGroup();
		}
		if (shell != null) {
			shell.dispose();
		}
	}

	@Test
	void theQuestionsAreAskedUntilAnsweredAndTheAnswersGoToTheFileTheRepositoryNames() throws Exception {
		RepositoryGroup repositories = repositories("repository.xml");
		IOffering asked = (IOffering) repositories.getRepositories().get(0).getAllOfferings(null).get(0);
		final AgentJob[] jobs = { new AgentJob(AgentJob.AgentJobType.INSTALL_JOB, asked, new Profile("Asked", "product", data.resolve("install").toString())) };

		ENurturePage page = page(jobs);
		// No choice is selected yet, so the page must not let the wizard go on.
		assertFalse(page.isPageComplete());

		Button other = button("Something else:");
		other.setSelection(true);
		// setSelection alone fires no event, so the Selection listener is called by hand so that
		// the page sees the choice.
		other.notifyListeners(SWT.Selection, null);
		// The free-text choice counts only once its text field holds an answer, so the page stays
		// incomplete until the text is set.
		assertFalse(page.isPageComplete());
		Text text = texts().get(0);
		text.setText("A demo");
		assertTrue(page.isPageComplete());

		// The install event is what makes the page write its answers, into the file the repository
		// names under the data folder.
		page.beforeInstallOfferingOrFix(new IAgentEventManager.AgentJobEvent(jobs[0]));
		String answers = Files.readString(data.resolve("answers/nurture.xml"));
		assertTrue(answers.startsWith("<response source=\"nurture-test\""), answers);
		assertTrue(answers.contains("<mcq name=\"purpose\">"), answers);
		assertTrue(answers.contains("<answer><![CDATA[A demo]]></answer>"), answers);
		// Nothing named "unused" from the questions file may appear in the written response.
		assertEquals(-1, answers.indexOf("unused"));
		page.dispose();
	}

	@Test
	void aSourceTheSharedQuestionsFileLeavesOutIsInstalledWithoutAnswers() throws Exception {
		// The second descriptor's offering is one that the shared questions file leaves out.
		RepositoryGroup repositories = repositories("repository.xml", "unasked.xml");
		IOffering asked = (IOffering) repositories.getRepositories().get(0).getAllOfferings(null).get(0);
		IOffering unasked = (IOffering) repositories.getRepositories().get(1).getAllOfferings(null).get(0);
		final AgentJob[] jobs = { new AgentJob(AgentJob.AgentJobType.INSTALL_JOB, asked, new Profile("Asked", "product", data.resolve("install").toString())),
				new AgentJob(AgentJob.AgentJobType.INSTALL_JOB, unasked, new Profile("Unasked", "product", data.resolve("unasked").toString())) };

		ENurturePage page = page(jobs);
		Button testing = button("Testing");
		testing.setSelection(true);
		testing.notifyListeners(SWT.Selection, null);
		assertTrue(page.isPageComplete());

		assertTrue(page.beforeInstallOfferingOrFix(new IAgentEventManager.AgentJobEvent(jobs[0])).isOK());
		// The job that has no questions must still be let through with an OK status.
		assertTrue(page.beforeInstallOfferingOrFix(new IAgentEventManager.AgentJobEvent(jobs[1])).isOK());
		String answers = Files.readString(data.resolve("answers/nurture.xml"));
		assertTrue(answers.startsWith("<response source=\"nurture-test\""), answers);
		// The first and last "<response " are at the same index, which proves that only the asked
		// offering wrote a response element.
		assertEquals(answers.indexOf("<response "), answers.lastIndexOf("<response "), answers);
		page.dispose();
	}

	/** The agent's group, of the repositories of the descriptors in the iwm test folder. */
	private RepositoryGroup repositories(String... descriptors) throws Exception {
		// The property is set before AgentUI is made, so that the data the tests read back lands
		// under the temporary folder.
		System.setProperty(CicCommonSettings.APP_DATA_LOCATION_PROPERTY, data.toString());
		new AgentUI();
		RepositoryGroup repositories = new RepositoryGroup("nurture test");
		// The descriptors are found beside repository.xml on the test class path; each must open
		// with an OK status, or the test fails here.
		File folder = new File(getClass().getResource("/iwm/repository.xml").toURI()).getParentFile();
		for (String descriptor : descriptors) {
			assertTrue(repositories.addExistingRepository(new File(folder, descriptor).getPath(), null).isOK());
		}
		// Keeps the swap object so that restore can put the agent's previous group back.
		group = new Agent.SetRestoreExternalAgentGroup(Agent.getInstance(), repositories);
		return repositories;
	}

	/** The page of the jobs in a wizard, as the install wizard adds it, with its controls. */
	private ENurturePage page(final AgentJob[] jobs) {
		shell = new Shell(Display.getDefault());
		ENurturePage page = new ENurturePage(AgentUI.getDefault().getFormToolkit(), null);
		// The anonymous wizard only exists to own the page and give it a Container; it is never
		// opened, and performFinish just returns true.
		new Wizard() {
			{
				addPage(page);
				setContainer(new Container());
			}

			@Override
			public boolean performFinish() {
				return true;
			}
		};
		page.init(new IAdaptable() {
			public <T> T getAdapter(Class<T> adapter) {
				// Only the jobs and the agent's event manager are served; any other adapter gets
				// null, which cast passes through.
				Object result = adapter == AgentJob[].class ? jobs
						: adapter == IAgentObserverRegistrar.class ? AgentUI.getDefault().getAgent().getEventManager() : null;
				return adapter.cast(result);
			}
		});
		// The page must agree that it belongs in the wizard for these jobs before its controls are
		// built.
		assertTrue(page.canAddPageToWizard());
		page.createControl(shell);
		return page;
	}

	/**
	 * Searches every control under the shell; a missing label fails the test with an
	 * AssertionError naming that label.
	 */
	private Button button(String label) {
		for (Control control : all(shell)) {
			if (control instanceof Button && label.equals(((Button) control).getText())) {
				return (Button) control;
			}
		}
		throw new AssertionError(label);
	}

	private List<Text> texts() {
		List<Text> result = new ArrayList<Text>();
		for (Control control : all(shell)) {
			if (control instanceof Text) {
				result.add((Text) control);
			}
		}
		return result;
	}

	/**
	 * Collects the controls depth-first, each parent before its children, so texts().get(0) is the
	 * first text field in that order.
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

	/** The wizard container the page updates. */
	private final class Container implements IWizardContainer {
		public IWizardPage getCurrentPage() {
			return null;
		}

		public Shell getShell() {
			return shell;
		}

		public void showPage(IWizardPage page) {
		}

		public void updateButtons() {
		}

		public void updateMessage() {
		}

		public void updateTitleBar() {
		}

		public void updateWindowTitle() {
		}

		/**
		 * Runs the operation at once on the calling thread with a null monitor, whatever fork and
		 * cancelable ask for.
		 */
		public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {
			runnable.run(null);
		}
	}
}
