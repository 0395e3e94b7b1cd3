/*
 * Asks the user, through a Yes/No warning dialog that can have custom button labels, whether to go
 * on. If they agree, it asks the agent whether it meets the offering's requirements. run replaces
 * status with the outcome: a cancel status with code -50 when the user declines, a cancel status
 * after an error dialog when the requirement check fails, and an empty multi-status on success.
 * Callers read the outcome with getStatus after running it.
 */
package com.ibm.cic.agent.internal.ui;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;
import com.ibm.cic.common.ui.internal.dialogs.YesNoErrorDialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;

/**
 * Interaction that check if agent is out of date for the offering
 * 
 * 
 */

public class CheckAgentRequirementInteraction implements Runnable {

	/**
	 * Holds the status shown in the dialog on the way in and the outcome after run.
	 */
	private CicMultiStatus status;
	private final IOffering offering;
	private String buttonLabel1 = null;
	private String buttonLabel2 = null;

	public CheckAgentRequirementInteraction(IOffering offering, CicMultiStatus status) {
		this.offering = offering;
		this.status = status;
	}

	public CheckAgentRequirementInteraction(IOffering offering, CicMultiStatus status , String buttonLabel1 , String buttonLabel2){
		this(offering, status);
		this.buttonLabel1 = buttonLabel1;
		this.buttonLabel2 = buttonLabel2;
	}

	public void run() {
		ErrorDialog dialog = null;
		// Yes/No dialog
		if (buttonLabel1 == null && buttonLabel2 == null) {
			dialog = new YesNoErrorDialog(CicCommonUiPlugin.getDefault().getTimeTriggeredProgressDlgShell(),Messages.AgentUIWorkbenchWindowAdvisor_windowTitle, null, status,
					IStatus.WARNING);
		} else {
			dialog = new YesNoErrorDialog(CicCommonUiPlugin.getDefault().getTimeTriggeredProgressDlgShell(),Messages.AgentUIWorkbenchWindowAdvisor_windowTitle, null, status,
					IStatus.WARNING, buttonLabel1, buttonLabel2);
		}

		int rc = dialog.open();

		// Any answer other than YES, such as No or closing the dialog, counts as declining. The
		// -50 code separates this from the requirement-failure cancel, which keeps its default
		// code.
		if (rc != IDialogConstants.YES_ID) {
			status = Statuses.ST.createMultiStatusWithChild(Status.CANCEL_STATUS,
					"", new Object[0]); //$NON-NLS-1$
			status.setCode(-50);
			return;
		}

		// The DISPLAY_INTERNAL_VERSION preference is passed on to the requirement check.
		IStatus agentUpdateStatus = Agent.getInstance().checkAgentRequirement(offering, AgentUI.getDefault().getAgentPreferenceStore().getBoolean(ICicPreferenceConstants.DISPLAY_INTERNAL_VERSION.key()));
		if (!agentUpdateStatus.isOK()) {
			/*
			 * change the installer status to be able to display with WrapDetailUIDErrorDialog
			 */
			CicMultiStatus displayStatus = Statuses.ST.createMultiStatus(agentUpdateStatus.getPlugin(), agentUpdateStatus.getSeverity(), 
					agentUpdateStatus.getCode(), null, null , agentUpdateStatus.getMessage());
			displayStatus.add(new Status(IStatus.ERROR, "com.ibm.cic.agent.ui", 0, //$NON-NLS-1$
					com.ibm.cic.agent.core.sharedUI.Messages.AgentUIAction_agentUpdateNotPossible, null));
			new WrapDetailUIDErrorDialog(CicCommonUiPlugin.getDefault().getTimeTriggeredProgressDlgShell(),Messages.AgentUIWorkbenchWindowAdvisor_windowTitle, null, displayStatus,
					IStatus.ERROR).open();
			
			status = Statuses.ST.createMultiStatusWithChild(Status.CANCEL_STATUS,
					"", new Object[0]); //$NON-NLS-1$
			
			return;
		}
		
		// An empty multi-status means the user agreed and the requirement check passed.
		status = Statuses.ST.createMultiStatus();
	}

	public CicMultiStatus getStatus() {
		return status;
	}
}
