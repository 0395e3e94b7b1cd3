/*
 * Exercises installing through the install wizard outside a workbench. Before each test the data
 * location is set, the example group plus a repository from test resources becomes the agent's
 * external group, and a PrimaryInstallWizard is built; after each test the group, event manager
 * and cache location are reset and any shell is disposed. The check helpers make a selected job,
 * plus a new package group when given a folder, as the pages do, and install runs one job through
 * performTask. host puts a real InstallWizard into an AbstractCicWizardView behind a proxy view
 * site so nextPressed can walk its pages.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.CacheLocationManager;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUIBufferedEventManager;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.factories.ExtensionFixture;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.ui.CICImages;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Installing what was selected in the install wizard; the rules these rest on. */
class InstallWizardTest {

	/**
	 * Offering of the two wizard view tests, whose pages run from the shared resources page to the
	 * install location page and then the Eclipse page.
	 */
	private static final String PLUGIN = "com.example.plugin";

	@TempDir
	Path data;

	private Agent agent;
	private Agent.SetRestoreExternalAgentGroup group;
	private PrimaryInstallWizard primary;
	private Shell shell;

	@BeforeEach
	void openWizard() throws Exception {
		UpdateTestSupport.useDataLocation(data);
		agent = Agent.getInstance();
		RepositoryGroup repositories = UpdateTestSupport.exampleGroup(false);
		// The repository is the folder of install/repository.xml on the test classpath; the step
		// from URI to File needs that resource to be a plain file, not one inside a jar.
		File locked = new File(getClass().getResource("/install/repository.xml").toURI()).getParentFile();
		assertTrue(repositories.addExistingRepository(locked.getPath(), null).isOK());
		// Makes the group the agent's; restoreGroup puts the earlier one back after each test.
		group = new Agent.SetRestoreExternalAgentGroup(agent, repositories);
		org.eclipse.swt.widgets.Display.getDefault(); // the wizards' images need one
		// The instance is not kept: constructing it makes it what AgentUI.getDefault returns,
		// which host uses.
		new AgentUI() { // and the running UI, with the agent of this data location
			@Override
			public Agent getAgent() {
				return Agent.getInstance();
			}
		};
		primary = new PrimaryInstallWizard("Install", "Install", CICImages.WIZ_INSTALL);
	}

	@AfterEach
	void restoreGroup() {
		group.restorePreviousAgentGroup();
		// Drops the buffered event manager that host installs, so later tests run without it.
		agent.setEventManager(null);
		// Resets the cache location that the shared resources test sets through its page.
		CacheLocationManager.getInstance().setCacheLocation(null);
		if (shell != null) {
			shell.dispose();
		}
	}

	/** As the offering page makes a job for a checked version. */
	private AbstractJob check(String id, String version) {
		// The offering is looked up in the agent's current group, so it must be the one set in
		// openWizard.
		AbstractJob job = primary.createJob(UpdateTestSupport.offering(agent.getRepositoryGroup(), id, version));
		job.setSelected(true);
		return job;
	}

	/** Then the location page's "new package group", with the directory typed in. */
	private AbstractJob check(String id, String version, Path location) {
		AbstractJob job = check(id, version);
		// A new package group holding only this job's offering, as the location page makes for a
		// new group.
		Profile profile = AgentUtil.makeNewProfileForOfferings(new IOffering[] { job.getOffering() }, Arrays.asList(job));
		assertTrue(profile.setInstallLocation(location.toString()).isOK());
		job.setProfile(profile);
		return job;
	}

	private static IStatus install(AbstractJob job) {
		InstallWizard wizard = new InstallWizard();
		wizard.setInput(new Object[] { job });
		return wizard.performTask(new NullProgressMonitor());
	}

	@Test
	void theCheckedOfferingIsInstalledWithItsFixAndTheOptionalFeatureChosen() throws Exception {
		AbstractJob job = check(UpdateTestSupport.EDITOR, "1.0.0");
		IOffering editor = job.getOffering();
		// the fix page: a job for the checked fix, in the offering's job's package group
		AbstractJob fixJob = new InstallJob(job.getProfile(), agent.findFixes(true, editor, (IProgressMonitor) null)[0]);
		List<AbstractJob> jobs = Arrays.asList(job, fixJob);
		// the location page (InstallLocationPage.updateJobsProfile): the new group for the product jobs
		Profile profile = AgentUtil.makeNewProfileForOfferings(new IOffering[] { editor }, jobs);
		assertTrue(profile.setInstallLocation(data.resolve("editor").toString()).isOK());
		// Only the jobs that getSelectedProductAgentJobs returns are given the new group.
		for (AgentJob productJob : AgentUtil.getSelectedProductAgentJobs(jobs)) {
			productJob.setProfile(profile);
		}
		// the feature page: the recommended features first, then the user checks Documentation
		job.findClosure(editor.getFeatureGroup(), true, new HashSet(), 1);
		// docs is not among the features picked at first, so the user's check below is what adds
		// it.
		assertEquals(Arrays.asList("core", "samples"), ids(job.getFeatures()));
		job.findClosure(UpdateTestSupport.features(editor, "docs").get(0), true, new HashSet(), 0);
		// a required feature cannot be left out
		assertTrue(job.findClosure(UpdateTestSupport.features(editor, "core").get(0), false, new HashSet(), 0).isEmpty());

		InstallWizard wizard = new InstallWizard();
		wizard.setInput(jobs.toArray());
		// The agent must accept the selected jobs before performTask runs them.
		assertTrue(agent.checkInstall(AgentJob.toArray(wizard.getSelectedJobs()), null).isOK());
		assertTrue(wizard.performTask(new NullProgressMonitor()).isOK());

		for (String file : new String[] { "bin/editor.txt", "samples/hello.txt", "docs/guide.txt", "bin/fix1.txt" }) {
			// Each expected file must exist under the new group's location; the path serves as the
			// failure message.
			assertTrue(Files.isRegularFile(data.resolve("editor").resolve(file)), file);
		}
		Profile stored = agent.getProfile(profile.getProfileId());
		// Compared as sets, since only which features are installed matters, not their order.
		assertEquals(new HashSet(Arrays.asList("core", "samples", "docs")),
				new HashSet(ids(agent.getInstalledFeatures(stored, editor))));
		// getInstalledFixes reports exactly one entry, which comes from the second job.
		assertEquals(1, agent.getInstalledFixes(stored).length);
	}

	@Test
	void theAgentAloneGoesToItsOwnLocationAndIsNoLongerOfferedOnceInstalled() {
		AbstractJob job = check(Agent.PI_AGENT, "1.0.0");
		// Not hidden before the install, so the offering page can list it; after the install below
		// it is hidden.
		assertFalse(SharedUIUtils.isHiddenAgentOffering(job.getOffering(), false));
		// InstallWizard.addPages: only the agent's location page, which makes the agent's package
		// group while there is none, with the directory typed in
		assertTrue(AgentUtil.onlyInstallAgent(Collections.singletonList(job)));
		assertEquals(null, agent.getAgentProfile());
		// makeNewIMProfileForJob builds the agent's own package group for the job, which then gets
		// a directory under the temporary folder.
		Profile self = AgentUtil.makeNewIMProfileForJob(job);
		assertTrue(self.setInstallLocation(data.resolve("agent-home").toString()).isOK());
		job.setProfile(self);

		assertTrue(install(job).isOK());
		// The agent's files land in an agent folder inside the chosen directory.
		assertTrue(Files.isRegularFile(data.resolve("agent-home/agent/agent.txt")));
		assertTrue(SharedUIUtils.isHiddenAgentOffering(job.getOffering(), false));
	}

	@Test
	void afterAFailureTheUserChoosesToKeepTheDownloadedFilesForTheNextAttempt() throws Exception {
		Files.createDirectories(data.resolve("viewer-home"));
		// A file at viewer-home/viewer takes the place of the folder the install needs, so the
		// first attempt fails after the download.
		Files.writeString(data.resolve("viewer-home/viewer"), "a file where the viewer's folder must go");
		AbstractJob job = check("com.example.viewer", "2.0.0", data.resolve("viewer-home"));
		// A one-element array, since the anonymous subclass cannot assign a local variable of the
		// method.
		final int[] asked = new int[1];
		InstallWizard wizard = new InstallWizard() {
			@Override
			public boolean keepDownloadedArtifacts(IStatus status, int downloadedCount, long downloadedSize) {
				asked[0] = downloadedCount; // the question the wizard asks; the user keeps them
				return true;
			}
		};
		wizard.setInput(new Object[] { job });

		assertEquals(IStatus.ERROR, wizard.performTask(new NullProgressMonitor()).getSeverity());
		// downloadedCount was 1 when the question was asked.
		assertEquals(1, asked[0]);
		Path downloads = data.resolve("agent/downloads");
		// Keeping the artifacts leaves the downloads folder in the data location.
		assertTrue(Files.isDirectory(downloads));
		// with the obstacle gone, the next attempt installs, and the downloads are deleted
		Files.delete(data.resolve("viewer-home/viewer"));
		assertTrue(wizard.performTask(new NullProgressMonitor()).isOK());
		assertTrue(Files.isRegularFile(data.resolve("viewer-home/viewer/viewer.txt")));
		assertFalse(Files.exists(downloads));
	}

	@Test
	void anOfferingMarkedUnavailableIsNotInstalled() {
		AbstractJob job = check("com.example.locked", "1.0.0", data.resolve("locked"));
		job.findClosure(job.getOffering().getFeatureGroup(), true, new HashSet(), 1);

		assertEquals(IStatus.ERROR, agent.checkInstall(new AgentJob[] { job }, null).getSeverity());
		IStatus status = install(job);
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.toString().contains("Ask your administrator for access."), status.toString());
		assertFalse(Files.exists(data.resolve("locked/locked.txt")));
	}

	@Test
	void theInstallLocationMustBeADirectoryThatCanBeWritten() throws Exception {
		AbstractJob job = check(UpdateTestSupport.EDITOR, "1.0.0", data.resolve("new/editor"));
		Profile profile = job.getProfile();
		List<AbstractJob> jobs = Collections.singletonList(job);
		// new/editor does not exist yet, and a missing directory is accepted.
		assertTrue(AgentUtil.validateJobsInstallLocation(jobs).isOK());

		Path file = Files.writeString(data.resolve("a-file"), "not a directory");
		// The rejection checked below comes from validateJobsInstallLocation, and its message
		// names the path.
		profile.setInstallLocation(file.toString());
		IStatus status = AgentUtil.validateJobsInstallLocation(jobs);
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.getMessage().contains(file.toString()), status.getMessage());

		File readOnly = Files.createDirectory(data.resolve("read-only")).toFile();
		readOnly.setWritable(false);
		// as root every directory can be written; a folder of /proc/sys cannot
		File unwritable = readOnly.canWrite() ? new File("/proc/sys/example") : new File(readOnly, "editor");
		// assumeFalse skips the test, rather than failing it, if even that parent can be written.
		assumeFalse(unwritable.getParentFile().canWrite());
		profile.setInstallLocation(unwritable.getPath());
		status = AgentUtil.validateJobsInstallLocation(jobs);
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.getMessage().contains(unwritable.getPath()), status.getMessage());
		// Gives write permission back so the temporary folder can be deleted after the test.
		readOnly.setWritable(true);
	}

	/** The install wizard of the checked offering in the program's wizard view, on its first page. */
	private AbstractCicWizardView host(AbstractJob job) throws Exception {
		ExtensionFixture.install(); // the wizard's extension pages
		agent.setEventManager(new AgentUIBufferedEventManager()); // as the start does
		System.setProperty("osgi.nl", "en"); // the language page's, outside OSGi
		InstallWizard wizard = new InstallWizard();
		// init hands the wizard the UI plug-in's form toolkit before the wizard gets its input.
		wizard.init(AgentUI.getDefault().getFormToolkit());
		wizard.setInput(new Object[] { job });
		AbstractCicWizardView view = new AbstractCicWizardView() {
			@Override
			protected AbstractCicWizard getWizard() {
				return wizard;
			}
		};
		shell = new Shell();
		// The view site proxy answers getShell with the test shell and getPage with a page proxy
		// whose methods all return null; every other call returns null.
		InvocationHandler site = (proxy, method, args) -> method.getName().equals("getShell") ? shell
				: method.getName().equals("getPage") ? Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class[] { IWorkbenchPage.class }, (p, m, a) -> null) : null;
		view.init((IViewSite) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IViewSite.class }, site));
		// Builds the wizard's pages in the shell, after which the view shows the first page.
		view.createPartControl(shell);
		return view;
	}

	/** The wizard view lets the shared resources page keep the folder typed when Next leaves it. */
	@Test
	void nextKeepsTheSharedResourcesDirectoryTypedOnItsPage() throws Exception {
		AbstractCicWizardView view = host(check(PLUGIN, "1.0.0"));
		assertTrue(view.getCurrentPage() instanceof CommonLocationPage);
		String typed = data.resolve("typed-shared").toString();
		// Child 1 of the page's control is the location composite, and its child 1 is the text, so
		// a layout change moves these indexes.
		Composite location = (Composite) ((Composite) view.getCurrentPage().getControl()).getChildren()[1];
		((Text) location.getChildren()[1]).setText(typed); // the shared resources directory field

		view.nextPressed();
		assertTrue(view.getCurrentPage() instanceof InstallLocationPage);
		assertEquals(typed, CacheLocationManager.getInstance().getCacheLocation());
	}

	/** The Eclipse page takes a folder that holds an Eclipse installation (eclipse.ini, plugins/) and no other. */
	@Test
	void onlyAFolderWithAnEclipseCanBeExtended() throws Exception {
		AbstractJob job = check(PLUGIN, "1.0.0");
		AbstractCicWizardView view = host(job);
		view.nextPressed();
		// Two Next presses pass the shared resources and install location pages to reach the
		// Eclipse page.
		view.nextPressed();
		EclipseLocationPage page = (EclipseLocationPage) view.getCurrentPage();
		Composite eclipse = (Composite) ((Composite) page.getControl()).getChildren()[1];
		Button extend = (Button) eclipse.getChildren()[0];
		extend.setSelection(true);
		// setSelection fires no Selection event in SWT, so one is sent by hand to let the page
		// react to the checkbox.
		extend.notifyListeners(SWT.Selection, new Event());
		// Child 1 of the Eclipse composite holds the folder text at its own index 1.
		Text folder = (Text) ((Composite) eclipse.getChildren()[1]).getChildren()[1];

		folder.setText(Files.createDirectory(data.resolve("empty")).toString());
		// An empty directory holds no Eclipse, so the page stays incomplete.
		assertFalse(page.isPageComplete());
		assertEquals(Messages.EclipseLocationPage_nonExistentEclipseError, page.getErrorMessage());
		// getParent turns ide/plugins into ide, which with eclipse.ini then has both parts the
		// page looks for.
		Path ide = Files.createDirectories(data.resolve("ide/plugins")).getParent();
		Files.writeString(ide.resolve("eclipse.ini"), "-vmargs");
		folder.setText(ide.toString());
		assertTrue(page.isPageComplete(), page.getErrorMessage());

		view.nextPressed(); // the page's next page makes the package group
		assertTrue(agent.getProfile(job.getProfile().getProfileId()).isExistingEclipseProfile());
	}

	/**
	 * Returns feature ids in the collection's iteration order; one test compares them as a list,
	 * another as a set.
	 */
	private static List<String> ids(java.util.Collection features) {
		List<String> ids = new java.util.ArrayList<String>();
		for (Object feature : features) {
			ids.add(((IFeature) feature).getIdentity().getId());
		}
		return ids;
	}
}
