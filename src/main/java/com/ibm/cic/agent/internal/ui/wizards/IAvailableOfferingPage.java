package com.ibm.cic.agent.internal.ui.wizards;

/**
 * A page listing the offerings or fixes that can be installed, as AvailableOfferingDetailPage
 * shows their details.
 */
public interface IAvailableOfferingPage {

	/**
	 * @return true when every version is listed, false when only the recommended ones are
	 */
	public boolean isShowAllChecked();

	/**
	 * @return the message, with {0} for the offering, telling that higher versions exist that the
	 *         user is not entitled to
	 */
	public String messageHigherNotEntitledVersionsAreAvailable();
}
