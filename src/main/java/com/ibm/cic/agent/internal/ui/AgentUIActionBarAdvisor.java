/*
 * Builds the installer window's actions and lays them out in a File menu and a Help menu.
 * makeActions creates and registers every action first, and fillMenuBar then adds the actions held
 * in the fields, so the two must run in that order. Preferences, About and Quit get different IDs
 * and visibility on Mac and when the web platform is active. The package actions are built only in
 * AgentInput mode 0. After the menus are built, agent job listeners and a preference listener show
 * or hide the license and import items in the Open submenu, and disposeActions removes the
 * preference listener.
 */
package com.ibm.cic.agent.internal.ui;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.IAgentEventManager;
import com.ibm.cic.agent.core.IAgentEventManager.AgentJobEvent;
import com.ibm.cic.agent.core.IAgentEventManager.AgentJobListener;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.internal.ui.actions.ExportDataAction;
import com.ibm.cic.agent.internal.ui.actions.IMAboutAction;
import com.ibm.cic.agent.internal.ui.actions.InstallAction;
import com.ibm.cic.agent.internal.ui.actions.LicenseManagementAction;
import com.ibm.cic.agent.internal.ui.actions.ModifyAction;
import com.ibm.cic.agent.internal.ui.actions.OpenPreferenceDlgAction;
import com.ibm.cic.agent.internal.ui.actions.RollbackAction;
import com.ibm.cic.agent.internal.ui.actions.StopServerAction;
import com.ibm.cic.agent.internal.ui.actions.UninstallAction;
import com.ibm.cic.agent.internal.ui.actions.UpdateAction;
import com.ibm.cic.agent.internal.ui.factories.ImportWizardFactory;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.ui.extensions.AbstractAgentUIAction;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.ui.CICImages;
import com.ibm.cic.common.ui.services.UiServices;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.util.Util;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of
 * the actions added to a workbench window. Each window will be populated with
 * new actions.
 */
public class AgentUIActionBarAdvisor extends ActionBarAdvisor {
	
	// Actions for the menus
	private ActionFactory.IWorkbenchAction quitAction;
	private ActionFactory.IWorkbenchAction helpContentsAction;
	private ActionFactory.IWorkbenchAction searchHelpAction;
	/**
	 * Typed as IAction because the custom preference and about actions replace the workbench
	 * factory versions; their IDs are chosen in makeEclipseActions.
	 */
	private IAction aboutAction;
	private IAction preferencesAction;

	/**
	 * Created in every mode and always placed in the Help menu, unlike the package actions below.
	 */
	private ExportDataAction exportAction;
	
	// Actions on menu bar
	private IAction installAction;
	private IAction updateAction;
	private IAction modifyAction;
	private IAction licenseAction;
	private IAction importAction;
	private IAction rollbackAction;
	private IAction uninstallAction;
	/**
	 * Created only when the web platform is active; it takes its ID and definition ID from
	 * quitAction.
	 */
	private IAction stopServerAction;
	
	// Listener on the import preference, removed when the actions are disposed
	private IPropertyChangeListener importPreferenceListener;
	
	// Command IDs
	private static final String COM_IBM_CIC_AGENT_UI_ABOUT = "com.ibm.cic.agent.ui.about"; //$NON-NLS-1$
	/**
	 * Used as the preferences action ID only off Mac; on Mac the workbench's standard preferences
	 * IDs are used instead.
	 */
	private static final String COM_IBM_CIC_AGENT_UI_MENU_OPEN_PREFERENCES = "com.ibm.cic.agent.ui.menu.openPreferences"; //$NON-NLS-1$
	
	// Reserved group marker ID's
	private static final String ViewLogsGroupMarker = "ViewLogsGroup"; //$NON-NLS-1$
	
	// Action IDs
	private static final String InstallActionId = "com.ibm.cic.agent.ui.menu.installpkg"; //$NON-NLS-1$
	/**
	 * Besides naming the actions, these IDs are the anchors used to place items at runtime: the
	 * license item goes after the modify ID and the import item goes before the rollback ID.
	 */
	private static final String ModifyActionId = "com.ibm.cic.agent.ui.menu.modifyPkg"; //$NON-NLS-1$
	private static final String UpdateActionId = "com.ibm.cic.agent.ui.menu.updatepkg"; //$NON-NLS-1$
	private static final String RollbackActionId = "com.ibm.cic.agent.ui.menu.rollbackPkg"; //$NON-NLS-1$
	private static final String UninstallActionId = "com.ibm.cic.agent.ui.menu.uninstallPkg"; //$NON-NLS-1$
	private static final String ManangeLicenseActionId = "com.ibm.cic.agent.ui.menu.manageLicense"; //$NON-NLS-1$
	
	public AgentUIActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	
	/**
	 * Creates the preferences, about and quit actions, which every mode needs. The platform and
	 * web-platform checks decide each action's IDs and whether Quit exists at all.
	 */
	private void makeEclipseActions(IWorkbenchWindow window) {
	    
	    preferencesAction = new OpenPreferenceDlgAction(window);
        // On Mac the action takes the workbench's standard preferences ID and command ID;
        // fillMenuBar then hides its File menu item there.
        if(Util.isMac()){
            preferencesAction.setId(ActionFactory.PREFERENCES.getId());
            preferencesAction.setActionDefinitionId(ActionFactory.PREFERENCES.getCommandId());
        } else {
            preferencesAction.setId(COM_IBM_CIC_AGENT_UI_MENU_OPEN_PREFERENCES);
        }
        preferencesAction.setText(Messages.MenuItem_OpenPreferences);
        preferencesAction.setToolTipText(Messages.MenuItem_Tooltip_OpenPreferences);
        register(preferencesAction);
	        
		
		aboutAction = new IMAboutAction(window);
		// On Mac with the web platform active, no ID is set here, so the action keeps whatever ID
		// it was built with.
		if(Util.isMac() ){
		    if (!UiServices.getInstance().isWebPlatformActive()) {
    			aboutAction.setId(ActionFactory.ABOUT.getId());
    			aboutAction.setActionDefinitionId(ActionFactory.ABOUT.getCommandId());
		    }
		} else {
			aboutAction.setId(COM_IBM_CIC_AGENT_UI_ABOUT);
		}
		// Platform.getProduct() can return null, and then an empty name is bound into the label
		// and tooltip. With a product named "X", NLS.bind places "X" in the message's first
		// placeholder.
		IProduct product = Platform.getProduct();
		String productName = ""; //$NON-NLS-1$
		if (product != null)
			productName = product.getName();
		aboutAction.setText(NLS.bind(Messages.Agent_AboutMenu, productName));
		aboutAction.setToolTipText(NLS.bind(com.ibm.cic.agent.core.sharedUI.Messages.Agent_AboutDlgTitle, productName));
		register(aboutAction);
        
        // On Mac without the web platform no Quit action is created
        if (Util.isMac() && !UiServices.getInstance().isWebPlatformActive()) {
            // Returning here leaves quitAction null. fillMenuBar adds quitAction only off Mac, and
            // on every non-Mac path execution reaches the creation below.
            return;
        }
		
        quitAction = ActionFactory.QUIT.create(window);
        register(quitAction);
        
        // If WP, we want to replace quit with stop web server
        if (UiServices.getInstance().isWebPlatformActive()) {
            // The quit action stays in the File menu and now carries the stop-server label;
            // stopServerAction copies its ID and command ID, which is why quitAction must already
            // exist here.
            quitAction.setText(Messages.AgentUIActionBarAdvisor_StopServerLabel);
            stopServerAction = new StopServerAction(window);
            stopServerAction.setId(quitAction.getId());
            stopServerAction.setActionDefinitionId(quitAction.getActionDefinitionId());
            register(stopServerAction);
        }
	}
	
	
	/* (non-Javadoc)
	 * Method declared on ActionBarAdvisor
	 */
	protected void makeActions(final IWorkbenchWindow window) {		
		// Menu actions
		makeEclipseActions(window);
		
		// These two help actions come from the workbench factories and are added unchanged to the
		// Help menu.
		helpContentsAction = ActionFactory.HELP_CONTENTS.create(window);
		searchHelpAction = ActionFactory.HELP_SEARCH.create(window);

		register(helpContentsAction);
		register(searchHelpAction);
		
		exportAction = new ExportDataAction(window);
		exportAction.setText(Messages.ExportDataMenuItem);
		exportAction.setToolTipText(Messages.LogSection_zip_tooltip);
		exportAction.setImageDescriptor(CICImages.LOG_ZIP_FILE);
		exportAction.setDisabledImageDescriptor(CICImages.LOG_ZIP_FILE_DISABLED);
		// A fixed ID, set in the same way on every platform.
		exportAction.setId("com.ibm.cic.agent.ui.exportData"); //$NON-NLS-1$
		register(exportAction);

		// fillMenuBar tests the same mode. This keeps every package-action field set whenever
		// fillMenuBar reads it; in any other mode those fields stay null.
		if(AgentInput.getInstance().getMode() == 0) {
			installAction = new InstallAction(window);
			installAction.setId(InstallActionId);
			installAction.setText(Messages.MenuItem_InstallPackages);
			installAction.setToolTipText(Messages.MenuItem_Tooltip_InstallPackages);
			installAction.setImageDescriptor(CICImages.MENU_INSTALL);
			installAction.setDisabledImageDescriptor(CICImages.MENU_INSTALL_DISABLED);
			register(installAction);
			
			updateAction = new UpdateAction(window);
			updateAction.setId(UpdateActionId);
			updateAction.setText(Messages.MenuItem_CheckForUpdates);
			updateAction.setToolTipText(Messages.MenuItem_Tooltip_CheckForUpdates);
			updateAction.setImageDescriptor(CICImages.MENU_UPDATE);
			updateAction.setDisabledImageDescriptor(CICImages.MENU_UPDATE_DISABLED);
			register(updateAction);
			
			modifyAction = new ModifyAction(window);
			modifyAction.setId(ModifyActionId);
			modifyAction.setText(Messages.MenuItem_ModifyPackages);
			modifyAction.setToolTipText(Messages.MenuItem_Tooltip_ModifyPackages);
			modifyAction.setImageDescriptor(CICImages.MENU_MODIFY);
			modifyAction.setDisabledImageDescriptor(CICImages.MENU_MODIFY_DISABLED);
			register(modifyAction);
			
	
			licenseAction = new LicenseManagementAction(window);
			licenseAction.setId(ManangeLicenseActionId);
			licenseAction.setText(Messages.MenuItem_LicenseManagement);
			licenseAction.setToolTipText(Messages.MenuItem_Tooltip_LicenseManagement);
			licenseAction.setImageDescriptor(CICImages.MENU_LICENSE);
			licenseAction.setDisabledImageDescriptor(CICImages.MENU_LICENSE_DISABLED);
			register(licenseAction);
	
			rollbackAction = new RollbackAction(window);
			rollbackAction.setId(RollbackActionId);
			rollbackAction.setText(Messages.MenuItem_Rollback);
			rollbackAction.setToolTipText(Messages.MenuItem_Tooltip_Rollback);
			rollbackAction.setImageDescriptor(CICImages.MENU_ROLLBACK);
			rollbackAction.setDisabledImageDescriptor(CICImages.MENU_ROLLBACK_DISABLED);
			register(rollbackAction);
	
			uninstallAction = new UninstallAction(window);
			uninstallAction.setId(UninstallActionId);
			uninstallAction.setText(Messages.MenuItem_Uninstall);
			uninstallAction.setToolTipText(Messages.MenuItem_Tooltip_Uninstall);
			uninstallAction.setImageDescriptor(CICImages.MENU_UNINSTALL);
			uninstallAction.setDisabledImageDescriptor(CICImages.MENU_UNINSTALL_DISABLED);
			register(uninstallAction);
			
			// If the factory returns no wizards, or the first one has no action, importAction
			// stays null and fillMenuBar skips all import handling.
			ImportWizardFactory.ImportWizardExtension[] importWizard = ImportWizardFactory.getInstance().createImportWizards();
			// Only the first import wizard is used.
			if (importWizard.length > 0) {
				importAction = importWizard[0].getImportWizard();
				if (importAction != null) {
					importAction.setId(importWizard[0].getActionId());
					importAction.setText(importWizard[0].getActionLabel());
					importAction.setToolTipText(importWizard[0].getActionTooltip());
					importAction.setImageDescriptor(importWizard[0].getActionImage());
					importAction.setDisabledImageDescriptor(importWizard[0].getActionDisableImage());
					
					((AbstractAgentUIAction)importAction).setWorkbenchWindow(window);
					
					// Just before this, the window is passed through AbstractAgentUIAction, so the
					// wizard's action must be of that type.
					register(importAction);
				}
			}
		}
	}


	    /*
	     * The main menu bar definitions
	     */
	    protected void fillMenuBar(IMenuManager menuBar) {
	        
	        // File menu
	        MenuManager fileMenu = new MenuManager(Messages.AgentUIActionBarAdvisor_menubar_file, "file"); //$NON-NLS-1$
	        
	        // Must match the mode test in makeActions, because the actions added below exist only
	        // in that mode.
	        if(AgentInput.getInstance().getMode() == 0) {
	            // The submenu has no ID, so the listeners below hold a reference to it rather than
	            // finding it in the menu bar.
	            MenuManager openMenu = new MenuManager(Messages.MenuOpenLabel, null);
	            fileMenu.add(openMenu);
	            openMenu.add(installAction);
	            openMenu.add(updateAction);
	            openMenu.add(modifyAction);
	            // If no installed offering needs the license menu, the item is left out for now
	            // and showOrHideLicenseMenu may insert it later.
	            if(AgentUIUtils.containUseIMManageLicenseOffering())
	                openMenu.add(licenseAction);
	            
	            // Two listeners are added, one through each add method. Both send every install or
	            // uninstall completion to showOrHideLicenseMenu, and their before-hooks return
	            // null without acting.
	            IAgentEventManager eventManager = Agent.getInstance().getEventManager();
	            eventManager.addInstallOfferingOrFixListener(new AgentJobListener() {

	                // Recomputes the license item after an install, since a new offering may need
	                // the menu.
	                public void afterInstallOfferingOrFix(AgentJobEvent event) {
	                    showOrHideLicenseMenu(openMenu);
	                }

	                public void afterUninstallOfferingOrFix(AgentJobEvent event) {
	                    /*
	                     * If IM manage license offering gets uninstalled, and also all
	                     * other products use IM managed license get uninstalled at same
	                     * time, the License Menu is hidden.
	                     */
	                    showOrHideLicenseMenu(openMenu);
	                }

	                // Returns null and does nothing before the job runs.
	                public IStatus beforeInstallOfferingOrFix(AgentJobEvent event) {
	                    return null;
	                }

	                public IStatus beforeUninstallOfferingOrFix(AgentJobEvent event) {
	                    return null;
	                }
	            });
	            // Same behaviour as the listener above, registered through the uninstall method.
	            eventManager.addUninstallOfferingOrFixListener(new AgentJobListener() {

	                public void afterInstallOfferingOrFix(AgentJobEvent event) {
	                    showOrHideLicenseMenu(openMenu);
	                }

	                public void afterUninstallOfferingOrFix(AgentJobEvent event) {
	                    showOrHideLicenseMenu(openMenu);
	                }

	                public IStatus beforeInstallOfferingOrFix(AgentJobEvent event) {
	                    return null;
	                }

	                public IStatus beforeUninstallOfferingOrFix(AgentJobEvent event) {
	                    return null;
	                }
	            });
	            
	            // Import handling exists only when makeActions found a wizard action.
	            if (importAction != null) {
		            importPreferenceListener = new IPropertyChangeListener() {
						public void propertyChange(PropertyChangeEvent event) {
							// Show or hide the import item when the import preference changes
							String propertyName = event.getProperty();
							// Other preference changes are ignored.
							if (propertyName.equals(ICicPreferenceConstants.IMPORT_ENABLED.key())) {
								IContributionItem importItem = openMenu.find(importAction.getId());
								// The new value is read via toString and Boolean.valueOf, so
								// "TRUE" or "true" gives true and any other text, such as "yes",
								// gives false.
								if(Boolean.valueOf(event.getNewValue().toString())){
									if (importItem == null) {
										// Inserting before the rollback item puts import in the
										// same place the initial build gives it, just ahead of
										// rollback.
										openMenu.insertBefore(rollbackAction.getId(), importAction);
									} else {
										importItem.setVisible(true);
									}
								}else if(importItem!=null){
									// The item is hidden, not removed, so a later enable finds it
									// and only makes it visible again.
									importItem.setVisible(false);
								}
								
								// Marks the submenu dirty so the item changes appear when it is
								// next shown.
								openMenu.markDirty();
							}
						}
					};
		            // The listener watches the agent preference store, while the starting state
		            // below is read from CicPreferenceManager.
		            AgentUI.getDefault().getAgentPreferenceStore().addPropertyChangeListener(importPreferenceListener);
	            
	            	// The starting state: when import is disabled, the item is left out until the
	            	// listener inserts it.
	            	if (CicPreferenceManager.getInstance().getBoolean(ICicPreferenceConstants.IMPORT_ENABLED.key())) {
	            		openMenu.add(importAction);
	            	}
	            }
	            
	            // Rollback and uninstall are added after import, so the rollback anchor used by
	            // the listener always follows the import item.
	            openMenu.add(rollbackAction);
	            openMenu.add(uninstallAction);
	        }
	        
	        // Add Menu Group markers here.  These will allow product extensions to add groups.
	        fileMenu.add(new Separator());
	        fileMenu.add(new GroupMarker(ViewLogsGroupMarker));
	        fileMenu.add(new Separator());
	        
	        // Wrapped in a contribution item so its visibility can be set; on Mac the item is
	        // hidden because the preferences action uses the standard IDs there.
	        ActionContributionItem preferencesActionItem =new ActionContributionItem(preferencesAction);
	        fileMenu.add(preferencesActionItem);
	        fileMenu.add(new Separator());
            preferencesActionItem.setVisible(!Util.isMac());
	        // The Quit item is added to the File menu except on Mac.
	        if(!Util.isMac()) {
	            // Off Mac, makeEclipseActions always creates quitAction, so it is never null here.
	            fileMenu.add(quitAction);
	        }
	        
	        menuBar.add(fileMenu);

	        // Help menu
	        MenuManager helpMenu = new MenuManager(Messages.AgentUIActionBarAdvisor_menubar_help, "help"); //$NON-NLS-1$
	        helpMenu.add(helpContentsAction);		// Help Contents.... action
	        helpMenu.add(searchHelpAction);
	        helpMenu.add(new Separator());
	        // Export is available in every mode, not just mode 0.
	        helpMenu.add(exportAction);				// Export data action
	        // Wrapped in a contribution item like preferences, so it can be hidden on Mac.
	        ActionContributionItem aboutActionItem =new ActionContributionItem(aboutAction);
	        helpMenu.add(new Separator());
	        helpMenu.add(aboutActionItem);
	        aboutActionItem.setVisible(!Util.isMac());		// About action
	        menuBar.add(helpMenu);
	    }
	    
	    /**
	     * Removes the import preference listener before the superclass disposes the registered
	     * actions. Setting the field to null makes a second call skip the removal.
	     */
	    protected void disposeActions() {
	    	if (importPreferenceListener != null) {
	    		AgentUI.getDefault().getAgentPreferenceStore().removePropertyChangeListener(importPreferenceListener);
	    		importPreferenceListener = null;
	    	}
	    	super.disposeActions();
		}
	    
	    /**
	     * Finds the license item by ID. If an installed offering uses the license menu, it inserts
	     * the item after modify or makes it visible again; otherwise it hides the item, and it
	     * never removes it. Example: the item starts absent; after an install it is inserted after
	     * modify; after an uninstall it is hidden; after a reinstall it is found and shown again.
	     */
	    private void showOrHideLicenseMenu(MenuManager openMenu) {
	        // licenseAction and modifyAction are non-null here, because the only callers are the
	        // listeners registered in mode 0, where makeActions created both.
	        IContributionItem licenseItem = openMenu.find(licenseAction.getId());
	        if (AgentUIUtils.containUseIMManageLicenseOffering()) {
	            if (licenseItem == null)
	                openMenu.insertAfter(modifyAction.getId(), licenseAction);
	            else
	                licenseItem.setVisible(true);
	        } else {
	            if (licenseItem != null)
	                licenseItem.setVisible(false);
	        }

	        // Marks the submenu dirty so the change appears the next time it opens.
	        openMenu.markDirty();
	    }

}
