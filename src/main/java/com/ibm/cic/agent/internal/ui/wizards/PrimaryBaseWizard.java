package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.utils.UpdateAgentUtils;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 *	A base wizard that keeps the list of jobs associated with the wizard.
 */
public class PrimaryBaseWizard extends PrimaryWizard {
	
	/**
	 * getJobs hands out this list itself, not a copy, so whatever a caller adds or removes changes
	 * the wizard's job set.
	 */
	private final ArrayList jobs = new ArrayList();
	
	public PrimaryBaseWizard(String windowTitle, String finishButtonLabel, ImageDescriptor imageDes) {
		super(windowTitle, finishButtonLabel, imageDes);
	}

	protected List getJobs() {
		return jobs;
	}

	/**
	 * Builds a new list on every call, in the order of the jobs list. Every element must be an
	 * AbstractJob or the cast fails.
	 */
	protected List getSelectedJobs() {
		List selectedJobs = new ArrayList();
		for (Iterator it = jobs.iterator(); it.hasNext();) {
			AbstractJob job = (AbstractJob) it.next();
			if (job.isSelected()) {
				selectedJobs.add(job);
			}
		}
		return selectedJobs;
	}

	/**
         * checks if it has any selected jobs
         */
	protected boolean hasSelectedJob() {
		List selectedJobs = getSelectedJobs();
		if (selectedJobs.size() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	* create a job with the offering and profile
	* @param profile
	* @param offering
	* @return the created job
	*/
	protected AbstractJob createJob(Profile profile, IOfferingOrFix offering) {
		// The base version creates nothing and returns null. Subclasses override this to build
		// real jobs.
		return null;
	}

	/**
         * checks for agent update
         */
	protected void checkForAgentUpdate() {
		// A one-element array lets the anonymous runnable write its status back to this frame.
		final IStatus[] status = new IStatus[] { Status.OK_STATUS };

		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				// mandatoryUpdate is true, so a cancelled check counts as an update possibly being
				// needed.
				checkForAgentUpdate(status, true, monitor);
			}
		};

		try {
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, runnable);
		} catch (InvocationTargetException e) {
			AgentUI.reportException(e);
		} catch (InterruptedException e) {
			AgentUI.reportException(e);
		}
	}

	/**
	 * @return mandatoryUpdate if the check was canceled, false if no agent update
	 *         is available, true otherwise
	 */
	protected boolean checkForAgentUpdate(IStatus[] status, boolean mandatoryUpdate, IProgressMonitor monitor) {
		status[0] = UpdateAgentUtils.checkForAgentUpdateNDisplayServiceRepStatus(monitor);
		if (StatusUtil.isCancel(status[0])) {
			return mandatoryUpdate;
		} else {
			// Only a non-error status whose code is -51 means no update is available. Errors and
			// any other code return true.
			if (!StatusUtil.isError(status[0]) && status[0].getCode() == -51) {
				return false;
			} else {
				// we can't be sure, continue
				return true;
			}
		}
	}

}
