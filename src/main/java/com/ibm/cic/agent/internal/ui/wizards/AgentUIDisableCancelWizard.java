package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.common.ui.listeners.CancelButtonStateEvent;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * An agent wizard that can disable and restore the cancel button
 *
 */
public abstract class AgentUIDisableCancelWizard extends AgentUIWizard implements Agent.IDisableCancel{

	public AgentUIDisableCancelWizard(String finishReturnViewId,
			String mergedWarningMsg, ImageDescriptor imd) {
		super(finishReturnViewId, mergedWarningMsg, imd);
	}

	
	/**
	 * Disable the cancel button to prevent users from canceling this operation
	 * 
	 * @return Object
	 * 				previous state of the cancel button 
	 */
	public Object disableCancel() {
		// fire the event
		CancelButtonStateEvent cbse = new CancelButtonStateEvent(false);
		// Returns the state before the change, which callers pass back to restoreCancel.
		Boolean prevCancelState = notifyCancelButtonStateChanged(cbse);		
		return prevCancelState;
	}
	
	/**
	 * Restore the cancel button state to what it was before calling disableCancel()
	 * 
	 * @param data Object
	 * 				previous state of the cancel button 
	 */
	public void restoreCancel(Object data) {
		// Anything that is not a Boolean, including null, is ignored and the button is left as it
		// is.
		if(data instanceof Boolean){
			CancelButtonStateEvent cbse = new CancelButtonStateEvent(((Boolean)data).booleanValue());		
			notifyCancelButtonStateChanged(cbse);		
		}
	}
}
