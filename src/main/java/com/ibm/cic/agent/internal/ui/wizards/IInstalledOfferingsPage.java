package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.utils.InstalledOfferingTreeProfileNode;

import java.util.Map;

/**
 * A page whose InstalledOfferingSection lists the installed packages, and fixes, of each profile
 * with check boxes.
 */
public interface IInstalledOfferingsPage {

	/**
	 * @return the tree input: one node per profile, holding its installed packages
	 */
	public Map<Profile, InstalledOfferingTreeProfileNode> generateInput();

	/**
	 * Checks the items that start checked.
	 */
	public void defaultChecked();

	/**
	 * @return true when a fix is checked and unchecked together with its offering
	 */
	public boolean fixDependOnOffering();

	/**
	 * @param checked the new check state of an item
	 */
	public void checkStatusChanged(boolean checked);
}
