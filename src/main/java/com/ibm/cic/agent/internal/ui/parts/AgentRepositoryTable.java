/*
 * Refills the inherited repository table collections (locations, per-location properties, open
 * flags, status) from preferences. The three-argument loadRepositorySettings wraps the
 * four-argument one in a runnable and runs it through the common UI plugin's socket monitor. The
 * four-argument one reads the location list from either the default or the current preferences and
 * clears all four collections. For each location it then reads that location's special settings
 * and open flag while reporting progress. Per-location keys come from composed tags whose slot 1
 * is replaced by the location string.
 */
package com.ibm.cic.agent.internal.ui.parts;

import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.core.downloads.RememberDownloadUserPrompts;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.viewers.RepositoryTable;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;

public class AgentRepositoryTable extends RepositoryTable {	
	private static final Logger logger = Logger.getLogger(AgentRepositoryTable.class);
		
	
	public static final ICicPreferenceConstants.PreferenceTag prefTag = ICicPreferenceConstants.REPOSITORY_LOCATIONS;
	/**
	 * Slot 1 is left empty here and filled per repository through replaceKey(1, loc).
	 */
	public static final ICicPreferenceConstants.ComposedPreferenceTag repoSpecialSettingsTag = new ICicPreferenceConstants.ComposedPreferenceTag(ICicPreferenceConstants.REPOSITORY_LOCATIONS, "", ICicPreferenceConstants.REPOSITORY_SPECIAL_SETTINGS);
	public static final ICicPreferenceConstants.ComposedPreferenceTag repoIsOpenTag = new ICicPreferenceConstants.ComposedPreferenceTag(ICicPreferenceConstants.REPOSITORY_LOCATIONS, "", ICicPreferenceConstants.REPOSITORY_IS_OPEN);	
	
	
	public AgentRepositoryTable(List locations, Map locProperties, Map locOpen, Map locStatus, int col1_width, int col2_width) {
		super(locations, locProperties, locOpen, locStatus, col1_width, col2_width);
	}
	
	/**
	 * Exceptions from the load and interruptions are only logged, not passed on to the caller.
	 */
	public void loadRepositorySettings(final IPreferenceStore prefStore, final CicPreferenceManager prefMan,	final boolean useDefaultPreferences) {
		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				loadRepositorySettings(prefStore, prefMan, useDefaultPreferences, monitor);
			}
		};
		try {
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, r);
		} catch (InvocationTargetException e) {
			logger.error(e);
		} catch (InterruptedException e) {
			logger.error(e);
		}
	}
	
	/**
	 * The monitor must be non-null; it is used without a check.
	 */
	public void loadRepositorySettings(final IPreferenceStore prefStore, final CicPreferenceManager prefMan, boolean useDefaultPreferences, IProgressMonitor monitor) {
		
		String[] locs;
		if (useDefaultPreferences) {
			locs = prefMan.getDefaultsPreferenceHandler().getStringArray(prefTag.key());
		} else {
			locs = prefMan.getStringArray(prefTag.key());
		}
		
		// Clearing first makes a repeated call replace the table contents rather than append to
		// them.
		repLocations.clear();
		locationProperties.clear();
		repOpen.clear();
		repStatus.clear();
		
		RememberDownloadUserPrompts userPrompts = new RememberDownloadUserPrompts();
		// Total work is locs.length + 2: one tick before the loop, one per location through its
		// sub-monitor, and one after, so 3 locations give 5 units.
		monitor.beginTask(Messages.ProgressDialog_Loading_Repositories, locs.length + 2);
		try {
			monitor.worked(1);
			for (String loc : locs) {
				String monMessage = NLS.bind(Messages.AgentMainPreferencePage_Checking_Repository, loc);
				IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1);
				subMonitor.beginTask(monMessage, 1);
				subMonitor.setTaskName(monMessage);
				try {
					// Special settings always come from prefStore, even when defaults are
					// requested; a blank value leaves properties null.
					String settings = prefStore.getString(repoSpecialSettingsTag.replaceKey(1, loc).key()).trim();
	
					repLocations.add(loc);
					
					List properties = null;
					if (settings != null && settings.length() > 0) {
						properties = loadSettings(settings);
					}
					// Every loaded location gets a properties entry, null when it has no special
					// settings.
					locationProperties.put(loc, properties);
					
					boolean open;
					// Defaults are read through the tag object and current values through its key
					// string.
					if (useDefaultPreferences) {
						open = prefMan.getDefaultsPreferenceHandler().getBoolean(repoIsOpenTag.replaceKey(1, loc));
					} else {
						open = prefMan.getBoolean(repoIsOpenTag.replaceKey(1, loc).key());
					}
					
					repOpen.put(loc, Boolean.valueOf(open));
				} finally {
					// Done in finally, so the parent monitor advances even if reading one location
					// throws.
					subMonitor.done();
				}
			}
			monitor.worked(1);
		} finally {
			// The prompts object created before the loop is forgotten however the loop ends.
			userPrompts.forget();
			monitor.done();
		}
	}
}
