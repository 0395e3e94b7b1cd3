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
import com.ibm.cic.agent.ui.extensions.CustomPanel;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.ModelReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** J33: a panel template an offering carries, built by the template factory and rendered by SWTCustomPanelGenerator. */
class SWTCustomPanelGeneratorTest {

	private Shell shell;
	private Profile profile;
	private GeneratedSWTCustomPanel panel;

	@BeforeEach
	void panel() throws Exception {
		new AgentUI();
		shell = new Shell(Display.getDefault());
		File repository = new File(getClass().getResource("/custompanel/repository.xml").toURI());
		Element offering = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(repository).getDocumentElement()
				.getElementsByTagName("offering").item(0);
		IOfferingOrFix server = ModelReader.read(offering, repository.getParentFile());
		profile = new Profile("Example", "product", new File(repository.getParentFile(), "install").getPath());
		AgentJob[] jobs = { new AgentJob(AgentJob.AgentJobType.INSTALL_JOB, server, profile) };

		OfferingUserDataExtParser.getInstance().initializeOfferingUserDataExtensions(jobs);
		CustomPanelJobPair[] pairs = TemplateOfferingCustomPanelFactory.getInstance().createCustomPanels(CustomPanel.class,
				SWTCustomPanelGenerator.getInstance(), WizardType.INSTALL, jobs, false);
		assertEquals(1, pairs.length);
		panel = (GeneratedSWTCustomPanel) pairs[0].getPanel();
		panel.createControl(shell);
		panel.setInitialData();
	}

	@AfterEach
	void dispose() {
		OfferingUserDataExtParser.getInstance().reset();
		shell.dispose();
	}

	@Test
	void anEmptyRequiredFieldFailsValidationUntilItIsFilledThenTheValuesGoToThePackageGroup() {
		assertEquals("Server settings", panel.getPanelId());
		assertFalse(panel.isPageComplete());
		assertTrue(panel.getErrorStatus().getMessage().contains("Host name"), panel.getErrorStatus().getMessage());

		texts().get(0).setText("example.org");
		assertTrue(panel.validateCustomPanel(false, false));
		assertTrue(panel.isPageComplete());
		assertNull(panel.getErrorStatus());
		assertEquals("example.org", profile.getData("user.host"));
		assertEquals("https://example.org:8443/", profile.getData("user.url"));
	}

	@Test
	void aDisabledFieldIsNotCheckedAndTheStoredValuesAreShownAgainWithTheirRules() {
		Text host = texts().get(0);
		Text port = texts().get(1);
		host.setText("example.org");
		port.setText("not a port");
		assertFalse(port.getEnabled());
		assertTrue(panel.validateCustomPanel(false, false));

		Button secure = buttons().get(0);
		secure.setSelection(true);
		secure.notifyListeners(SWT.Selection, null);
		assertTrue(port.getEnabled());
		assertEquals("https://example.org:not a port/", texts().get(2).getText());

		// as a later wizard (Modify) finds the package group
		profile.setData("user.secure", "true");
		panel.setInitialData();
		assertEquals("example.org", host.getText());
		assertTrue(secure.getSelection());
		assertTrue(port.getEnabled());
		assertFalse(panel.isPageComplete());
		assertEquals("The port is a number.", panel.getErrorStatus().getMessage());
	}

	private List<Text> texts() {
		List<Text> result = new ArrayList<Text>();
		collect(shell, Text.class, result);
		return result;
	}

	private List<Button> buttons() {
		List<Button> result = new ArrayList<Button>();
		collect(shell, Button.class, result);
		return result;
	}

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
