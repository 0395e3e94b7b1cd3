/*
 * Holds one panel that a SkippableContainerWizardPage hosts. The panel keeps its own description,
 * messages and completion flag. Setters push a change to the container only while this panel's
 * control is the container's current panel control; at other times the value is only stored for
 * the getters. A subclass provides the control through setControl, and setContainer links the host
 * page.
 */
package com.ibm.cic.agent.ui.extensions;

import com.ibm.cic.common.ui.wizards.SkippableContainerWizardPage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Control;

public abstract class BaseWizardPanel {
	
	private Control panelControl;
	private boolean isPanelComplete;
	private SkippableContainerWizardPage container;
	private String errorMessage;


	/**
	 * Null until setDescription is called.
	 */
	private String description = null;

	private boolean isDisposed = false;

	private String message = null;
	/**
	 * NONE until setMessage is called; it is always stored together with message.
	 */
	private int messageType = IMessageProvider.NONE;

	public void setDescription(String description) {
		this.description = description;
		if (isCurrentPanel()) {
			container.setDescription(description);
		}
	}

	public String getDescription() {
		return description;
	}

	/**
	 * isPageComplete reads this flag; the container's buttons are refreshed only when this panel
	 * is current.
	 */
	public void setPageComplete(boolean complete) {
		this.isPanelComplete = complete;
		if (isCurrentPanel()) {
			container.updateButtons();
		}
	}

	public void setErrorMessage(String newMessage) {
		this.errorMessage = newMessage;
		if (isCurrentPanel()) {
			container.setErrorMessage(newMessage);
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setMessage(String newMessage, int newType) {
		this.message = newMessage;
		this.messageType = newType;
		if (isCurrentPanel()) {
			container.setMessage(message, messageType);
		}
	}

	public String getMessage() {
		return message;
	}

	public int getMessageType() {
		return messageType;
	}
	
	public abstract IStatus performFinish(IProgressMonitor monitor);

	/**
	 * Panel to be added to wizard page.
	 * Default implementation returns true
	 * @return
	 */
	public boolean canAddPanelToWizardPage() {
		return true;
	}
	
	protected void setControl(Control newControl) {
		this.panelControl = newControl;
	}

	public Control getControl() {
		return this.panelControl;
	}

	/**
	 * Does nothing before setControl has been called.
	 */
	public void setVisible(boolean b) {
		if (panelControl != null) {
			panelControl.setVisible(b);
		}
	}

	public boolean isPageComplete() {
		return this.isPanelComplete;
	}

	public void setContainer(SkippableContainerWizardPage container) {
		this.container = container;
	}

	public SkippableContainerWizardPage getContainer() {
		return container;
	}

	public void updateButtons() {
		if (container != null) {
			container.updateButtons();
		}
	}

	/**
	 * Only records the state; the control itself is not disposed here.
	 */
	public void dispose() {
		isDisposed = true;
	}

	public boolean isDisposed() {
		return this.isDisposed;
	}

	protected boolean isCurrentPanel() {
		// Compares by identity, so the container must be showing the same Control object that was
		// passed to setControl.
		return container != null
			&& container.getCurrentPanelControl() == this.panelControl;
	}

	/**
	 * Perform panel logic for cancel
	 * Default implementation returns OK status
	 * @param monitor
	 * @return
	 */
	public IStatus performCancel(IProgressMonitor monitor) {
		// The default cancel does no work, unlike a page-level cancel that may delegate to
		// performFinish.
		return Status.OK_STATUS;
	}
}
