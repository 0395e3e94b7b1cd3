package com.ibm.cic.common.ui.listeners;

/**
 * Asks the wizard container to enable or disable its Cancel button.
 */
public class CancelButtonStateEvent {

	private final boolean cancelEnabled;

	/**
	 * @param cancelEnabled true to enable the Cancel button, false to disable it
	 */
	public CancelButtonStateEvent(boolean cancelEnabled) {
		this.cancelEnabled = cancelEnabled;
	}

	/**
	 * @return true if the Cancel button is to be enabled
	 */
	public boolean isCancelEnabled() {
		return cancelEnabled;
	}
}
