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

	/**
	 * @return an unselected job rolling the profile back to the given earlier version
	 */
	protected AbstractJob createJob(Profile profile, IOfferingOrFix offering) {
		RollbackJob job = new RollbackJob(profile, offering);
		job.setSelected(false);
		return job;
	}
}
