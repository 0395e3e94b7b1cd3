/*
 * Checks that WizardPageFactory builds the pages an offering's plug-in contributes, from the
 * extension registry that ExtensionFixture installs once before the tests. Each test passes
 * install or modify jobs, made from offerings of the test repository, to createExtensionPages. It
 * then counts the pages returned and reads back, through ExamplePage.jobs, the jobs each page was
 * given.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.internal.ui.factories.ExtensionFixture;
import com.ibm.cic.agent.ui.extensions.AbstractAgentWizardPage;
import com.ibm.cic.common.core.model.IOfferingOrFix;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Composite;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The pages an offering's plug-in adds to the agent wizards, picked by wizard type and offering binding. */
class WizardPageFactoryTest {

	/** The contributed page class. */
	public static class ExamplePage extends AbstractAgentWizardPage {
		public ExamplePage() {
			super("example");
		}

		@Override
		public void createControl(Composite parent) {
		}

		@Override
		public IStatus performFinish(IProgressMonitor monitor) {
			return Status.OK_STATUS;
		}

		/**
		 * Reads the jobs handed to the page by asking its initialization data for an AgentJob
		 * array, so the tests can see which jobs reached which page.
		 */
		AgentJob[] jobs() {
			return getInitializationData().getAdapter(AgentJob[].class);
		}
	}

	/**
	 * Runs once for the whole class, so every test shares the same installed registry.
	 */
	@BeforeAll
	static void registry() throws Exception {
		ExtensionFixture.install();
	}

	@Test
	void onlyTheInstallPagesBoundToTheJobsOfferingAreAddedAndGivenItsJob() throws Exception {
		AgentJob contributed = job("com.example.contributed");
		// One install job of the bound offering gives exactly one page, and that page receives
		// only this job.
		AbstractAgentWizardPage[] pages = WizardPageFactory.getInstance().createExtensionPages(WizardPageFactory.WizardType.INSTALL,
				new AgentJob[] { contributed });
		assertEquals(1, pages.length);
		assertArrayEquals(new AgentJob[] { contributed }, ((ExamplePage) pages[0]).jobs());

		AgentJob ordered = job("com.example.ordered");
		// Adding a job of a second offering adds a second page; that page holds only the ordered
		// job, not the contributed one, so jobs are split by binding rather than all passed to
		// every page.
		pages = WizardPageFactory.getInstance().createExtensionPages(WizardPageFactory.WizardType.INSTALL, new AgentJob[] { contributed, ordered });
		assertEquals(2, pages.length);
		assertArrayEquals(new AgentJob[] { ordered }, ((ExamplePage) pages[1]).jobs());
	}

	@Test
	void aJobMatchedByTwoBindingsOfOneExtensionIsGivenToItsPageOnce() throws Exception {
		// example.modify is bound to com.example.contributed by any version and by [1.0.0,2.0.0)
		AgentJob modify = new AgentJob(AgentJob.AgentJobType.MODIFY_JOB, ExtensionFixture.fromTestRepository("com.example.contributed"), null);
		// The two bindings both match this job, yet the single page lists it once rather than
		// twice.
		AbstractAgentWizardPage[] pages = WizardPageFactory.getInstance().createExtensionPages(WizardPageFactory.WizardType.MODIFY,
				new AgentJob[] { modify });
		assertEquals(1, pages.length);
		assertArrayEquals(new AgentJob[] { modify }, ((ExamplePage) pages[0]).jobs());
	}

	/**
	 * Makes an install job with a null profile; the factory needs only the job's offering.
	 */
	private static AgentJob job(String offeringId) throws Exception {
		IOfferingOrFix offering = ExtensionFixture.fromTestRepository(offeringId);
		return new AgentJob(AgentJob.AgentJobType.INSTALL_JOB, offering, null);
	}
}
