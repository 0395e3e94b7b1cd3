/*
 * Shows and edits the agent's repository preferences: the list of repository locations, each with
 * a settings string and an open flag, plus a checkbox for using service repositories.
 * createContents reads saved column and shell sizes from dialog settings, builds a RepositoryTable
 * over four shared collections, and fills those collections from the current preferences.
 * performDefaults refills them from the defaults handler, and performOk writes them to the current
 * handler only when they differ from the defaults. dispose stores the table's column widths and
 * the shell size so the next open can reuse them.
 */
package com.ibm.cic.agent.internal.ui.preferences;

import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.core.notify.EnableImportEventManager;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.core.downloads.RememberDownloadUserPrompts;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.preferences.ICicPreferenceHandler;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.viewers.RepositoryTable;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class AgentMainPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Receives the exceptions thrown while repositories are loaded under the socket monitor.
     */
    private static final Logger logger = Logger.getLogger(AgentMainPreferencePage.class);

    
    /**
     * The key of this tag holds the list of repository locations; the two composed tags below
     * build per-location keys from it.
     */
    private ICicPreferenceConstants.PreferenceTag prefTag = ICicPreferenceConstants.REPOSITORY_LOCATIONS;
    /**
     * replaceKey(1, location) puts a location into slot 1, giving the key of that location's
     * settings string.
     */
    ICicPreferenceConstants.ComposedPreferenceTag           repoSpecialSettingsTag = new ICicPreferenceConstants.ComposedPreferenceTag(ICicPreferenceConstants.REPOSITORY_LOCATIONS, "", ICicPreferenceConstants.REPOSITORY_SPECIAL_SETTINGS); //$NON-NLS-1$
    /**
     * Built the same way, keyed per location, for the boolean open flag.
     */
    ICicPreferenceConstants.ComposedPreferenceTag           repoIsOpenTag = new ICicPreferenceConstants.ComposedPreferenceTag(ICicPreferenceConstants.REPOSITORY_LOCATIONS, "", ICicPreferenceConstants.REPOSITORY_IS_OPEN); //$NON-NLS-1$

    /**
     * Ordered location list, passed by reference to the RepositoryTable, so clearing and refilling
     * it in loadRepositorySettings changes what the table shows; isDifferentFromdefault compares
     * it by position.
     */
    private List repLocations = new ArrayList();
    /**
     * Maps each location to the property list parsed by repositoryTable.loadSettings, or to null
     * when that location has no stored settings.
     */
    private Map locationProperties = new HashMap();
    /**
     * Maps each location to a Boolean open flag; performOk and isDifferentFromdefault unbox these
     * values.
     */
    private Map locationOpen = new HashMap();
    /**
     * Cleared on every load and handed to the table; nothing on this page puts entries into it.
     */
    private Map locationStatus = new HashMap();

    private RepositoryTable repositoryTable;

    private CicPreferenceManager prefMan;
    private ICicPreferenceHandler 	prefDefaultHandler, prefCurrentHandler;
    
    private Button useServiceRepButton;
    
    /**
     * Mirrors the checkbox: loaded from preferences, updated by its listener, and written only in
     * performOk.
     */
    private boolean useServiceRep = true;
    
    private IDialogSettings dialogSettings;

    /**
     * Keys in the dialog-settings section where sizes are kept between openings of the page.
     */
    private static final String col1_width = "rep_col_width"; // for repoId //$NON-NLS-1$
    private static final String col2_width = "connectioin_col_width"; // for connection setting //$NON-NLS-1$
    private static final String shell_width = "shell_width"; //$NON-NLS-1$
    private static final String shell_height = "shell_height"; //$NON-NLS-1$
    public static final String PREFERENCE_DLG_SETTINGS = "com.ibm.cic.agent.ui.preferenceDlg.settings"; //$NON-NLS-1$

    /**
     * Sizes read by readConfiguration; 0 means nothing usable was saved.
     */
    private int rep_col_width;
    private int connect_col_width;
    private int preference_dlg_width;
    private int preference_dlg_height;

    /**
     * @see PreferencePage#PreferencePage()
     */
    public AgentMainPreferencePage() {
        super();
        // Settings strings are read through this store in loadRepositorySettings, while locations
        // and open flags go through prefMan.
        setPreferenceStore(AgentUI.getDefault().getAgentPreferenceStore());
        prefMan = CicPreferenceManager.getInstance();
        prefCurrentHandler = prefMan.getCurrentPreferenceHandler();
        prefDefaultHandler = prefMan.getDefaultsPreferenceHandler();
    }


    public void createControl(Composite parent) {
        super.createControl(parent);
        
        // super.createControl has already run createContents, and with it readConfiguration, so
        // the saved shell size is known here; zeros keep the default shell size.
        if (preference_dlg_width > 0 && preference_dlg_height > 0) {
            this.getShell().setSize(preference_dlg_width, preference_dlg_height);
        }
        
        // Both settings may be locked, in which case restoring defaults would change nothing on
        // this page.
        boolean editable_useServiceRep = SharedUIUtils.isPreferenceEditable(ICicPreferenceConstants.USE_SERVICE_REPOSITORIES);
        boolean editable_repositoryLocations = SharedUIUtils.isPreferenceEditable(ICicPreferenceConstants.REPOSITORY_LOCATIONS);
        //disable restore default button if neither setting on this page is editable
        if (!editable_repositoryLocations && !editable_useServiceRep) {
            Button restoreDefaultButton = getDefaultsButton();
            if (restoreDefaultButton != null)
                restoreDefaultButton.setEnabled(false);
        }
    }

	protected Control createContents(Composite parent) {
        
        // Links the page to its help context so help requests open the matching topic.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.cic.agent.ui.AgentMainPreferencePage");  //$NON-NLS-1$

        initializeDialogUnits(parent);

        // main composite that will be used to layout the page.
        Composite result = new Composite(parent, SWT.NONE);
        // Zero margins let the page composite use the full area given by the dialog.
        GridLayout layout = new GridLayout();

        layout.marginHeight = 0;
        layout.marginWidth = 0;
        result.setLayout(layout);
        result.setLayoutData(new GridData(GridData.FILL_BOTH));

        // 1. Load Repository Locations preference
        readConfiguration();

        // The table is created before loading because loadRepositorySettings calls
        // repositoryTable.loadSettings to parse each settings string; the collections start empty
        // and are filled in place.
        repositoryTable = new RepositoryTable(repLocations, locationProperties, locationOpen, locationStatus,
            rep_col_width, connect_col_width);
        // Loads current, not default, values, so the table shows what is in effect now.
        loadRepositorySettings(false);
        repositoryTable.createControl(result, false, null, 1);

        if (!SharedUIUtils.isPreferenceEditable(ICicPreferenceConstants.REPOSITORY_LOCATIONS)) {
            repositoryTable.setEnabled(false);
        }

        // Empty label used as vertical spacing between the table and the service repository
        // section.
        new Label(result, SWT.NONE);
        // 2. Create Use Service Repository option

        loadServiceRepositorySettings(false);

        Label serviceRepLabel = new Label(result, SWT.WRAP);
        serviceRepLabel.setFont(parent.getFont());
        serviceRepLabel.setText(Messages.ServiceRepository_useServiceRepLabel);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);

        // Wraps the label to the combined saved column widths, e.g. 200 + 300 gives 500, falling
        // back to 500 when none were saved.
        if (rep_col_width > 0 && connect_col_width > 0) {
            gd.widthHint = rep_col_width + connect_col_width;
        } else {
            gd.widthHint = 500;
        }

        serviceRepLabel.setLayoutData(gd);

        useServiceRepButton = new Button(result, SWT.CHECK | SWT.WRAP);
        useServiceRepButton.setFont(parent.getFont());
        useServiceRepButton.setText(Messages.ServiceRepository_useServiceRepository);

        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
        useServiceRepButton.setLayoutData(data);
        useServiceRepButton.setSelection(useServiceRep);
        // The listener only updates the field; nothing is stored until performOk.
        useServiceRepButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                useServiceRep = useServiceRepButton.getSelection();
            }
        });

        if (!SharedUIUtils.isPreferenceEditable(ICicPreferenceConstants.USE_SERVICE_REPOSITORIES)) {
            useServiceRepButton.setEnabled(false);
        }

        new Label(result, SWT.NONE);

        return result;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench) {
    	// do nothing
    }
    
    /**
     * Reset image for preference accessibility setting 
     */
    public void resetAccessibility() {
    	// The table is null until createContents has run.
    	if (repositoryTable != null) {
    		repositoryTable.resetRepositoryStatus();
    	}
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.preference.IPreferencePage#performOk()
     */
    public boolean performOk() {

    	// Clearing the location list key first means that when the page matches the defaults, no
    	// explicit list is written for the current handler.
    	prefCurrentHandler.remove(prefTag);

    	if (isDifferentFromdefault()) {

    		// An empty list that differs from the defaults is stored as a single empty value
    		// rather than leaving the key unset.
    		if (!repLocations.isEmpty()) {

    			// Read once; the loop sets it at most once, so the import flag and its event
    			// happen for the first qualifying location only.
    			boolean isImportEnabledSet = prefMan.isSet(ICicPreferenceConstants.IMPORT_ENABLED.key());
    			
    			Iterator it = repLocations.iterator();
    			while (it.hasNext()) {
    				String location = (String)it.next();
    				prefCurrentHandler.addValue(prefTag.key(), location);

                    // May be null for a location without settings; an empty string from
                    // constructSettings removes the key instead of storing it.
                    List nameValueMaps = (List) locationProperties.get(location);

                    String settings = repositoryTable.constructSettings(nameValueMaps);
                    
                    if (settings.isEmpty()) {
                        prefCurrentHandler.remove(repoSpecialSettingsTag.replaceKey(1, location).key());
                    } else {
    				    prefCurrentHandler.setValue(repoSpecialSettingsTag.replaceKey(1, location).key(), settings);
                    }
    				
                    Boolean open = (Boolean) locationOpen.get(location);
    				prefCurrentHandler.setValue(repoIsOpenTag.replaceKey(1, location).key(), open.booleanValue());
                    // Import is enabled only when it is not yet set, the location is open, and the
                    // table lists the location as import-enabled; then the event fires and the
                    // flag stops repeats.
                    if (!isImportEnabledSet && open) {
                    	// enable import if this open repository is one of the repository table's import-enabled locations;
                    	// if isImportEnabledSet is true, the preference is already set, there's no need to check
                    	// any further
                    	List importEnabledRepLocations = repositoryTable.getImportEnabledRepLocations();
        				if (importEnabledRepLocations.contains(location)) {
        				    prefMan.setBoolean(ICicPreferenceConstants.IMPORT_ENABLED, true);
                            EnableImportEventManager.getInstance().fireEnableImportEvent(null);
                            isImportEnabledSet = true;
        				}
                    }
    			}

    		} else {
    			prefCurrentHandler.addValue(prefTag.key(), ""); //$NON-NLS-1$
    		}
    	}

    	// The service repository flag is written on every OK, whether or not the locations differ
    	// from the defaults.
    	prefMan.setBoolean(ICicPreferenceConstants.USE_SERVICE_REPOSITORIES, useServiceRep);
    	// After saving, a property change is fired and the agent's repository group is reset, so
    	// the new locations take effect.
    	prefCurrentHandler.save();
        AgentUI.getDefault().firePropertyChange("PreferenceChange", null, null); //$NON-NLS-1$
        AgentUI.getDefault().getAgent().resetRepositoryGroup();
    	return true;
    }



    /**
     * Reports a difference when the sizes differ, when a location differs at the same position, or
     * when its settings string or open flag differs from the default. For example, defaults [A, B]
     * against page [B, A] differ at index 0, so the result is true; the loop stops at the first
     * difference.
     */
    boolean isDifferentFromdefault() {
        boolean return_value = false;

        String[] defPrefs = prefDefaultHandler.getStringArray(prefTag.key());
        int i = 0;

        if (defPrefs.length != repLocations.size()) {
            return_value = true;
        } else {

            Iterator it = repLocations.iterator();
            while (it.hasNext() && !return_value) {
                String location = (String) it.next();

                if (location.equals(defPrefs[i++])) {
                    List nameValueMaps = (List) locationProperties.get(location);

                    String settings = repositoryTable.constructSettings(nameValueMaps);

                    // The page's properties are turned back into a string so they can be compared
                    // with the stored default string.
                    if (!prefDefaultHandler.getString(repoSpecialSettingsTag.replaceKey(1, location).key()).equals(settings))
                        return_value = true;
                    else {
                        Boolean open = (Boolean) locationOpen.get(location);
                        if (prefDefaultHandler.getBoolean(repoIsOpenTag.replaceKey(1, location).key()) != open.booleanValue()) {
                            return_value = true;
                        }
                    }
                } else {
                    return_value = true;
                }
            }
        }

        return return_value;

    }

    /**
     * Runs the load under the common UI socket monitor; failures are logged and the collections
     * keep whatever the load reached.
     */
    private void loadRepositorySettings(final boolean useDefaultPreferences) {
        try {
            CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {

                public void run(IProgressMonitor monitor) {
                    loadRepositorySettings(useDefaultPreferences, monitor);
                }
            });
        } catch (InvocationTargetException e) {
            logger.error(e);
        } catch (InterruptedException e) {
            logger.error(e);
        }
    }

    /**
     * Clears all four collections, then refills them from either the defaults handler or prefMan.
     * Progress uses locations.length + 2 units: 1 at the start, 1 per location through a
     * sub-monitor, and 1 at the end, so 3 locations give 5 units.
     */
    public void loadRepositorySettings(boolean useDefaultPreferences, IProgressMonitor monitor) {
        
        IPreferenceStore prefStore = this.getPreferenceStore();
        String[] locations;
    	if (useDefaultPreferences) {
    		locations = prefDefaultHandler.getStringArray(prefTag.key());
    	} else {
    		locations = prefMan.getStringArray(prefTag.key());
    	}

    	repLocations.clear();
    	locationProperties.clear();
    	locationOpen.clear();
    	locationStatus.clear();
        RememberDownloadUserPrompts rememberPrompts = new RememberDownloadUserPrompts();
        monitor.beginTask(Messages.ProgressDialog_Loading_Repositories, locations.length + 2);
        try {
            monitor.worked(1);
            for (int i = 0; i < locations.length; i++) {
                String location = locations[i];
                String msg = NLS.bind(Messages.AgentMainPreferencePage_Checking_Repository, location);
                SubProgressMonitor partMonitor = new SubProgressMonitor(monitor, 1);
                partMonitor.beginTask(msg, 1); 
                partMonitor.setTaskName(msg);
                try {
                    
                    // Only a non-empty trimmed settings string is parsed; otherwise the location
                    // maps to null.
                    String settings = prefStore.getString(repoSpecialSettingsTag.replaceKey(1, location).key()).trim();
                    repLocations.add(location);


                    List properties = null;
                    if (settings != null && settings.length() > 0) {
                        properties = repositoryTable.loadSettings(settings);
                    }
                    
                    locationProperties.put(location, properties);

                    boolean open;
                    if (useDefaultPreferences) {
                        // The defaults handler is queried with the tag itself, whereas prefMan
                        // takes the tag's key string.
                        open = prefDefaultHandler.getBoolean(repoIsOpenTag.replaceKey(1, location));
                    } else {
                        open = prefMan.getBoolean(repoIsOpenTag.replaceKey(1, location).key());
                    }
                    
                    // Stored boxed because the map holds objects that later code casts to Boolean.
                    locationOpen.put(location, new Boolean(open));
                    
                } finally {
                    partMonitor.done();
                }
            }
            monitor.worked(1);
        } finally {
            // The prompts object is created before the loop and forgotten in finally, so it covers
            // exactly this load even when loading throws.
            rememberPrompts.forget();
            monitor.done();
        }
    }

    /**
     * Load USE_SERVICE_REPOSITORY preference
     */
    private void loadServiceRepositorySettings(boolean useDefaultPreferences) {
        // The source is chosen the same way as for repository settings: defaults for restore,
        // current values otherwise.
        if (useDefaultPreferences) {
            useServiceRep = prefDefaultHandler.getBoolean(ICicPreferenceConstants.USE_SERVICE_REPOSITORIES.key());
        } else {
            useServiceRep = prefMan.getBoolean(ICicPreferenceConstants.USE_SERVICE_REPOSITORIES.key());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
     */
    protected void performDefaults() {
    	
    	// Each section is reset only when editable, so locked settings keep their values.
    	if (SharedUIUtils.isPreferenceEditable(ICicPreferenceConstants.REPOSITORY_LOCATIONS)) {
    		loadRepositorySettings(true);
    		// The viewer is given the reloaded list again and its checked items are rebuilt from
    		// the open flags.
    		repositoryTable.getRepositoriesViewer().setInput(repLocations);
        	Object[] openReps = repositoryTable.getOpenRepositories(locationOpen);
            repositoryTable.getRepositoriesViewer().setCheckedElements(openReps);
    	}
    	
    	if (SharedUIUtils.isPreferenceEditable(ICicPreferenceConstants.USE_SERVICE_REPOSITORIES)) {
    		loadServiceRepositorySettings(true);
        	useServiceRepButton.setSelection(useServiceRep);
    	}

        // Called last, after both sections have been reset.
        super.performDefaults();
    }

    /*
    * (non-Javadoc)
    *
    * @see org.eclipse.jface.preference.PreferencePage#dispose()
    */
   public void dispose() {
       // Sizes must be written before the table is disposed, because writeConfiguration reads its
       // columns and the shell.
       writeConfiguration(repositoryTable.getTable());
       repositoryTable.dispose();
       
   }

   /**
    * Returns the page's section, creating it on first use, and caches it in dialogSettings.
    */
   private IDialogSettings getDialogSettings() {
       IDialogSettings settings = AgentUI.getDefault().getDialogSettings();
       dialogSettings = settings.getSection(PREFERENCE_DLG_SETTINGS);

       if (dialogSettings == null) {
           dialogSettings = settings.addNewSection(PREFERENCE_DLG_SETTINGS);
       }
       return dialogSettings;
   }

   /**
    * getInt throws NumberFormatException for a missing or non-numeric entry; then all four sizes
    * drop to 0, including those already read.
    */
   private void readConfiguration() {
       IDialogSettings s = getDialogSettings();

       try {

           rep_col_width = s.getInt(col1_width);
           connect_col_width = s.getInt(col2_width);
           preference_dlg_height = s.getInt(shell_height);
           preference_dlg_width = s.getInt(shell_width);

       } catch (NumberFormatException e) {
           // Use default value
           rep_col_width = 0;
           connect_col_width = 0;
           preference_dlg_height = 0;
           preference_dlg_width = 0;
       }
   }

   private void writeConfiguration(Table table) {
       IDialogSettings s = getDialogSettings();


       // The first column's width is saved as it is.
       s.put(col1_width, table.getColumn(0).getWidth());

       // only save the width of the second column if the column width is no
       // larger than the width on the next open
       // this is to avoid the problem of an unusually long string spoiling the
       // usage of the dialog
       int col2Width = table.getColumn(1).getWidth();
       // Caps the second column at its header width plus 15; for example, a header 80 wide gives
       // 95, so a 300-wide column is saved as 95.
       int maxCol2Width = calculateMaxCol2Width(table);
       if (col2Width > maxCol2Width)
           col2Width = maxCol2Width;
       s.put(col2_width, col2Width);
       // Shell size is saved so createControl can restore it next time.
       s.put(shell_height, this.getShell().getSize().y);
       s.put(shell_width, this.getShell().getSize().x);

   }

   private int calculateMaxCol2Width(Table table) {
       // Measures the header text in the table's own font; the GC is disposed right after.
       GC gc = new GC(table);
       gc.setFont(table.getFont());
       String colText = table.getColumn(1).getText();
       int width  = gc.textExtent(colText).x + 15;
       gc.dispose();

       return width;
   }

   
   
   /**
    * update repositories table content and status if user is changing
    * the preference page
    */
   public void updateRepositoryTableViewer() {
	   // Null until createContents has run, so calls before that do nothing.
	   if (repositoryTable != null) {
		   repositoryTable.updateRepositoryTableViewer();
	   }
   }
   
   public void setVisible(boolean visible) {
	   super.setVisible(visible);
	   // Runs each time the page is shown, after the superclass has made it visible.
	   if (visible && repositoryTable != null) {
		   repositoryTable.updateClearCredentialButton();
	   }
   }
}
