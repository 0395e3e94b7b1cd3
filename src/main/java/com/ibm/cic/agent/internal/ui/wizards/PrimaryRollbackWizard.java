package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IOfferingOrFix;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * The primary wizard of a rollback: a profile page, then the page listing the earlier versions
 * of the packages installed in the chosen profiles.
 */
public class PrimaryRollbackWizard extends PrimaryProfileBaseWizard {

	public PrimaryRollbackWizard(String windowTitle, String finishButtonLabel, ImageDescriptor imageDes) {
		super(windowTitle, finishButtonLabel, imageDes);
	}

	/** The jobs of the input (a response file): the versions it names start selected; none without one. */
	private Object[] input = new Object[0];

	public void setInput(Object[] inputElements) {
		super.setInput(inputElements);
		input = inputElements == null ? new Object[0] : inputElements;
	}

	/**
	 * @return a job rolling the profile back to the given earlier version, selected only when
	 *         the input names that version for the profile
	 */
	protected AbstractJob createJob(Profile profile, IOfferingOrFix offering) {
		RollbackJob job = new RollbackJob(profile, offering);
		job.setSelected(false);
		for (Object named : input) {
			if (named instanceof RollbackJob && profile.equals(((RollbackJob) named).getProfile())
					&& offering.equals(((RollbackJob) named).getOfferingOrFix()))
				job.setSelected(true);
		}
		return job;
	}
}
