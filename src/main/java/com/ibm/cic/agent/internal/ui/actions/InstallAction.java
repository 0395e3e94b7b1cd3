/*
 * Starts an install with a user-feedback provider set, going through the inherited repository and
 * agent-update checks. Its wizard has two pages, an offering wrapper page and a fix page.
 * getWizard fills the wizard's input from getOfferings, which splits its monitor in half. The
 * first half goes to getAllOfferingsAndUpdates, which takes the repository group's offerings and
 * their updates. The second half goes to getOfferingFixes, which adds the fixes for each of those
 * offerings.
 */
package com.ibm.cic.agent.internal.ui.actions;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.wizards.AbstractAgentUIPrimaryPage;
import com.ibm.cic.agent.internal.ui.wizards.AvailableFixPage;
import com.ibm.cic.agent.internal.ui.wizards.AvailableOfferingPageWrapper;
import com.ibm.cic.agent.internal.ui.wizards.PrimaryInstallWizard;
import com.ibm.cic.agent.ui.extensions.AbstractAgentUIWizard;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.core.utils.UserFeedback;
import com.ibm.cic.common.core.utils.UserFeedbackProvider;
import com.ibm.cic.common.ui.CICImages;
import com.ibm.cic.common.ui.internal.misc.PaUserFeedbackProvider;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

public class InstallAction extends AgentUIAction {

	public InstallAction() {
	}

	public InstallAction(IWorkbenchWindow window) {
		super(window);
	}

	/**
	 * Uses a single work unit and passes the agent's repository group to UpdateOfferingUtils.
	 */
	private List getAllOfferingsAndUpdates(SubProgressMonitor monitor) {
		monitor.setTaskName(Messages.ProgressDialog_Obtain_offerings);
		monitor.beginTask(Messages.ProgressDialog_Obtain_offerings, 1);
		try {
			List offerings = UpdateOfferingUtils.getAllOfferingsAndTheirUpdates(true, Agent.getInstance()
					.getRepositoryGroup(), true, monitor);
			return offerings;
		} finally {
			monitor.done();
		}
	}

	/**
	 * Appends each offering's fixes in iteration order, handing the same monitor to every
	 * findFixes call. An empty offering list yields an empty list.
	 */
	private List getOfferingFixes(List offerings, SubProgressMonitor monitor) {
		monitor.setTaskName(Messages.ProgressDialog_Obtain_offerings);
		monitor.beginTask(Messages.ProgressDialog_Obtain_offerings, 1);
		List fixes = new LinkedList();
		try {
			for (Iterator iterator = offerings.iterator(); iterator.hasNext();) {
				IOffering offering = (IOffering) iterator.next();
				fixes.addAll(Agent.getInstance().findFixes(true, offering, monitor));
			}
			return fixes;
		} finally {
			monitor.done();
		}
	}

	/**
	 * Returns offerings followed by fixes. If the monitor is cancelled after the first half, fixes
	 * are not fetched and only offerings are returned.
	 */
	private Object[] getOfferings(Shell shell, IProgressMonitor monitor) {
		List result = new LinkedList();

		monitor.beginTask("", 2);
		try {
			SubProgressMonitor partMonitor = new SubProgressMonitor(monitor, 1);
			List offerings = getAllOfferingsAndUpdates(partMonitor);
			result.addAll(offerings);
			if (!monitor.isCanceled()) {
				partMonitor = new SubProgressMonitor(monitor, 1);
				result.addAll(getOfferingFixes(offerings, partMonitor));
			}
			return result.toArray();
		} finally {
			monitor.done();
		}
	}

	protected AbstractAgentUIWizard getWizard(IProgressMonitor monitor) {
		PrimaryInstallWizard wizard = new PrimaryInstallWizard(
				com.ibm.cic.agent.internal.ui.licenses.Messages.InstallWizard_installing,
				com.ibm.cic.agent.internal.ui.licenses.Messages.InstallAction_finishButtonLabel, CICImages.WIZ_INSTALL);

		AvailableOfferingPageWrapper wrapperPage = new AvailableOfferingPageWrapper(wizard);
		AvailableFixPage fixPage = new AvailableFixPage(wizard);

		wizard.setPrimaryPages(new AbstractAgentUIPrimaryPage[] { wrapperPage, fixPage });
		wizard.setHelpAvailable(true);

		Object[] offerings = getOfferings(wizard.getShell(), monitor);
		wizard.setInput(offerings);
		return wizard;
	}

	public void run() {
		UserFeedbackProvider oldProvider = null;
		try {
			// setProvider returns the previous provider, and the finally block restores it, so the
			// swap lasts only for this run. Exceptions are reported rather than thrown to the
			// caller.
			oldProvider = UserFeedback.setProvider(new PaUserFeedbackProvider());
			runChecksForRepositoriesAndAgentUpdate();
		} catch (Exception e) {
			AgentUI.reportException(e);
		} finally {
			UserFeedback.setProvider(oldProvider);
		}
	}
}
