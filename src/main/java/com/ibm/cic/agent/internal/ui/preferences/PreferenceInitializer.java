package com.ibm.cic.agent.internal.ui.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Initialize the default preference values
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * Required by the abstract base class. No defaults are set here.
	 */
	@Override
	public void initializeDefaultPreferences() {
		// No defaults are set here
	}

}
