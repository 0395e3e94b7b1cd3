/*
 * Fix-selection page for an update that keeps one profile and an update-all flag and hands job
 * creation to the owning PrimaryUpdateWizard. setProfile must precede createJob, because jobs are
 * built for the stored profile. Each new inner UpdateWizard receives the flag's current value.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.licenses.Messages;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.parts.TreeSection;

import org.eclipse.swt.widgets.Composite;

/**
 * Fixes under an update.
 * 
 */
public class UpdateFixPage extends AvailableFixPage {

	private final PrimaryUpdateWizard wizard;
	private Profile profile;
	private boolean isUpdateAll = false;
	
	public UpdateFixPage(PrimaryUpdateWizard wizard) {
		super(wizard, Messages.UpdateWizard_updatesTitle, "com.ibm.cic.agent.ui.AvailableUpdatePage"); //$NON-NLS-1$
		this.wizard = wizard;
	}
	
	protected TreeSection createTreeSection(IFormContext context, Composite parent) {
		// The section is also kept in the inherited fixSection field.
		fixSection = new UpdateFixSection(context, parent, this);
		return fixSection;
	}

	protected AgentUIWizard createInnerWizard() {
		UpdateWizard innerWizard = new UpdateWizard();
		innerWizard.setUpdateAll(isUpdateAll);
		return innerWizard;
	}

	protected void setProfile(Profile profile) {
		this.profile = profile;
	}

	protected Profile getSelectedProfile() {
		return profile;
	}

	protected AbstractJob createJob(IFix fix) {
		return wizard.createJob(profile, fix);
	}
	
	protected void setIsUpdateAll(boolean isUpdateAll) {
		this.isUpdateAll = isUpdateAll;
	}

}
