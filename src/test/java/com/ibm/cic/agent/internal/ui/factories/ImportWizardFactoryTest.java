/*
 * Reads the import wizards contributed through the registry that ExtensionFixture installs before
 * the tests run. It checks the one contribution's id, labels, start-page flag and action object.
 */
package com.ibm.cic.agent.internal.ui.factories;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.ui.extensions.AbstractAgentUIAction;
import com.ibm.cic.agent.ui.extensions.AbstractAgentUIWizard;

import org.eclipse.core.runtime.IProgressMonitor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The import wizard an offering's plug-in contributes, as the File menu and the start page read it. */
class ImportWizardFactoryTest {

	/** The contributed action class. */
	public static class ExampleImportAction extends AbstractAgentUIAction {
		/**
		 * This never builds a wizard; the test only needs the factory to produce an instance of
		 * this type.
		 */
		@Override
		protected AbstractAgentUIWizard getWizard(IProgressMonitor monitor) {
			return null;
		}
	}

	@BeforeAll
	static void registry() throws Exception {
		// install returns at once if a registry already exists, so test classes that call it all
		// share one registry.
		ExtensionFixture.install();
	}

	@Test
	void theContributedImportWizardIsReadWithItsStartPageLinkAndItsActionMadeOnce() {
		ImportWizardFactory.ImportWizardExtension[] wizards = ImportWizardFactory.getInstance().createImportWizards();
		assertEquals(1, wizards.length);
		ImportWizardFactory.ImportWizardExtension wizard = wizards[0];
		assertEquals("example.import", wizard.getActionId());
		assertEquals("Import Example Settings", wizard.getActionLabel());
		assertTrue(wizard.getAddToStartPage());
		assertEquals("Import", wizard.getLinkLabel());
		AbstractAgentUIAction action = wizard.getImportWizard();
		assertTrue(action instanceof ExampleImportAction);
		// A second call returns the same object, so the action is created once and then kept.
		assertSame(action, wizard.getImportWizard());
	}
}
