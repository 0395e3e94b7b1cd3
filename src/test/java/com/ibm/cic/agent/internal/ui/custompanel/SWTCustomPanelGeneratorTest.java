/*
 * Builds the custom panel for the first offering in custompanel/repository.xml, places it on a
 * shell, and checks validation, enabling, the values stored in the profile, Finish handling in a
 * wizard and layout indents. The before-each step makes an install job with a profile for that
 * offering. The extension parser and the template factory turn that job into exactly one panel,
 * whose controls are then created and filled with initial data. Tests find widgets by their
 * position in a depth-first walk: text 0 is the host, text 1 the port, text 2 the URL, and button
 * 0 the secure check box.
 */
package com.ibm.cic.agent.internal.ui.custompanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.sharedUI.CustomPanelJobPair;
import com.ibm.cic.agent.core.sharedUI.TemplateOfferingCustomPanelFactory;
import com.ibm.cic.agent.core.sharedUI.WizardType;
import com.ibm.cic.agent.core.userdata.parser.OfferingUserDataExtParser;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.wizards.AbstractJob;
import com.ibm.cic.agent.internal.ui.wizards.InstallJob;
import com.ibm.cic.agent.internal.ui.wizards.InstallWizard;
import com.ibm.cic.agent.ui.extensions.CustomPanel;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.ModelReader;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** A panel template an offering carries, built by the template factory and rendered by SWTCustomPanelGenerator. */
class SWTCustomPanelGeneratorTest {

	private Shell shell;
	private Profile profile;
	private IOfferingOrFix server;
	private GeneratedSWTCustomPanel panel;

	@BeforeEach
	void panel() throws Exception {
		new AgentUI();
		shell = new Shell(Display.getDefault());
		File repository = new File(getClass().getResource("/custompanel/repository.xml").toURI());
		Element offering = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(repository).getDocumentElement()
				.getElementsByTagName("offering").item(0);
		server = ModelReader.read(offering, repository.getParentFile());
		profile = new Profile("Example", "product", new File(repository.getParentFile(), "install").getPath());
		AgentJob[] jobs = { new AgentJob(AgentJob.AgentJobType.INSTALL_JOB, server, profile) };

		OfferingUserDataExtParser.getInstance().initializeOfferingUserDataExtensions(jobs);
		CustomPanelJobPair[] pairs = TemplateOfferingCustomPanelFactory.getInstance().createCustomPanels(CustomPanel.class,
				SWTCustomPanelGenerator.getInstance(), WizardType.INSTALL, jobs, false);
		// Exactly one panel is expected, and the cast below depends on the SWT generator having
		// produced it.
		assertEquals(1, pairs.length);
		panel = (GeneratedSWTCustomPanel) pairs[0].getPanel();
		panel.createControl(shell);
		// This fills the widgets made by createControl from the profile's data; the Modify case
		// below calls it again to reload stored values.
		panel.setInitialData();
	}

	@AfterEach
	void dispose() {
		// The parser is a shared singleton, so the extensions set up for this job are cleared
		// before the next test initializes its own.
		OfferingUserDataExtParser.getInstance().reset();
		shell.dispose();
	}

	@Test
	void anEmptyRequiredFieldFailsValidationUntilItIsFilledThenTheValuesGoToThePackageGroup() {
		assertEquals("Server settings", panel.getPanelId());
		// Before any input the required host is empty, so the page is incomplete and the message
		// names the Host name field.
		assertFalse(panel.isPageComplete());
		assertTrue(panel.getErrorStatus().getMessage().contains("Host name"), panel.getErrorStatus().getMessage());

		texts(shell).get(0).setText("example.org");
		assertTrue(panel.validateCustomPanel(false, false));
		assertTrue(panel.isPageComplete());
		assertNull(panel.getErrorStatus());
		assertEquals("example.org", profile.getData("user.host"));
		assertEquals("https://example.org:8443/", profile.getData("user.url"));
	}

	@Test
	void aDisabledFieldIsNotCheckedAndTheStoredValuesAreShownAgainWithTheirRules() {
		Text host = texts(shell).get(0);
		Text port = texts(shell).get(1);
		host.setText("example.org");
		port.setText("not a port");
		// The port is disabled while secure is off, so its bad value does not make the validation
		// below fail.
		assertFalse(port.getEnabled());
		assertTrue(panel.validateCustomPanel(false, false));

		Button secure = buttons(shell).get(0);
		secure.setSelection(true);
		// setSelection alone sends no event. Notifying Selection runs the panel's listener, which
		// enables the port and rebuilds the URL with the raw port text.
		secure.notifyListeners(SWT.Selection, null);
		assertTrue(port.getEnabled());
		assertEquals("https://example.org:not a port/", texts(shell).get(2).getText());

		// as a later wizard (Modify) finds the package group
		profile.setData("user.secure", "true");
		// Reloading with user.secure set to true brings back the host and the checked box. The
		// port is enabled again, so its number rule applies and the page reports the port's
		// message.
		panel.setInitialData();
		assertEquals("example.org", host.getText());
		assertTrue(secure.getSelection());
		assertTrue(port.getEnabled());
		assertFalse(panel.isPageComplete());
		assertEquals("The port is a number.", panel.getErrorStatus().getMessage());
	}

	/** Install pressed on the panel page checks the panel shown as Next does: a value failing its pattern refuses it. */
	@Test
	void aValueFailingItsPatternRefusesFinishOnThePanelPage() throws Exception {
		// A separate shell stands in for the workbench window, so the error dialog opens as its
		// child and can be found through window.getShells().
		final Shell window = new Shell(shell.getDisplay());
		new AgentUI() { // the error dialog's parent: the workbench window
			@Override
			public IWorkbench getWorkbench() {
				// The chain is getWorkbench, then getActiveWorkbenchWindow, then getShell, ending
				// at the window shell made above.
				return stub(IWorkbench.class, "getActiveWorkbenchWindow", stub(IWorkbenchWindow.class, "getShell", window));
			}
		};
		AbstractJob job = new InstallJob(profile, server);
		// The job is selected so that the wizard takes it as work for the page.
		job.setSelected(true);
		final boolean[] finished = new boolean[1];
		final InstallWizard wizard = new InstallWizard() {
			@Override
			public void addPages() {
				getProductProfileList().add(profile); // as the location page does
				addSingleConfigurationPage("Settings", null);
			}

			@Override
			public boolean performFinish() {
				// This records that finish was reached and returns false to keep the wizard open;
				// the test expects it never to run.
				finished[0] = true;
				return false;
			}
		};
		wizard.setInput(new Object[] { job });
		final FormToolkit toolkit = new FormToolkit(shell.getDisplay());
		wizard.init(toolkit);
		AbstractCicWizardView view = new AbstractCicWizardView() {
			protected AbstractCicWizard getWizard() {
				return wizard;
			}

			protected FormToolkit getToolkit() {
				return toolkit;
			}
		};
		// The site answers getPage with a page stub and getShell with the window; every other
		// method gets null, or false if it returns boolean.
		view.init(stub(IViewSite.class, "getPage", stub(IWorkbenchPage.class), "getShell", window));
		view.createPartControl(window);

		texts(window).get(0).setText("example.org");
		buttons(window).get(0).setSelection(true);
		buttons(window).get(0).notifyListeners(SWT.Selection, null);
		texts(window).get(1).setText("not a port");
		final boolean[] dialogShown = new boolean[1];
		// The timer can fire only while the dialog's own event loop runs inside the Finish
		// listener. It re-arms every 100 ms until a child shell appears or the window is disposed.
		window.getDisplay().timerExec(100, new Runnable() { // the user reads the panel's message and presses OK
			public void run() {
				for (Shell dialog : window.getShells()) {
					dialogShown[0] = true;
					dialog.close();
				}
				if (!dialogShown[0] && !window.isDisposed()) {
					window.getDisplay().timerExec(100, this);
				}
			}
		});
		for (Button button : buttons(window)) {
			if (IDialogConstants.FINISH_LABEL.equals(button.getText())) {
				// Finish is enabled before the press and disabled after it, because the panel page
				// refused the bad port.
				assertTrue(button.getEnabled());
				button.notifyListeners(SWT.Selection, null);
				assertFalse(button.getEnabled());
			}
		}
		assertTrue(dialogShown[0]);
		assertFalse(finished[0]);
		assertEquals("The port is a number.", view.getCurrentPage().getErrorMessage());
		view.dispose();
		window.dispose();
	}

	@Test
	void anIndentedTextIsIndentedOnceOnItsCompositeNotAgainOnTheTextInside() {
		// the template's text has indent="10"; its composite also gets the 8 pixels of decoration space
		Text url = texts(shell).get(2);
		// The template's indent of 10 plus 8 for decoration gives 18 on the composite's GridData.
		// The Text's own GridData stays at 0, so the total indent is not doubled to 28.
		assertEquals(18, ((GridData) url.getParent().getLayoutData()).horizontalIndent);
		assertEquals(0, ((GridData) url.getLayoutData()).horizontalIndent);
	}

	private static List<Text> texts(Composite parent) {
		List<Text> result = new ArrayList<Text>();
		collect(parent, Text.class, result);
		return result;
	}

	private static List<Button> buttons(Composite parent) {
		List<Button> result = new ArrayList<Button>();
		collect(parent, Button.class, result);
		return result;
	}

	/** A workbench interface for the test: the named methods answer the values given, the others nothing. */
	private static <T> T stub(Class<T> type, final Object... answers) {
		// answers holds name/value pairs: each even index is a method name and the next index its
		// value. The first matching name wins.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (proxy, method, args) -> {
			for (int i = 0; i < answers.length; i += 2) {
				if (method.getName().equals(answers[i])) {
					return answers[i + 1];
				}
			}
			// Boolean methods get false instead of null, because unboxing a null to a primitive
			// boolean would throw NullPointerException.
			return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
		}));
	}

	/**
	 * The walk is depth-first with the parent before its children, which is the order the texts()
	 * and buttons() indexes follow.
	 */
	private static <C extends Control> void collect(Composite parent, Class<C> type, List<C> result) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				result.add(type.cast(child));
			}
			if (child instanceof Composite) {
				collect((Composite) child, type, result);
			}
		}
	}
}
