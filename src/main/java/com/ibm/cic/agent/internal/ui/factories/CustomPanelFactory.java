/*
 * Builds the custom wizard panels that offerings contribute for a given wizard type, and pairs
 * each panel with the job it belongs to. createCustomizedPanels collects every panel element from
 * the customPanels extension point. It then asks CustomPanelOrderFactory which panel ids each job
 * wants, and in what order, and creates each matching panel through the Panel wrapper. Each
 * created panel is initialized twice: first with an IAdaptable that answers adapter lookups for
 * the agent, UI, event manager and profile jobs, then with an ICustomPanelData view of the same
 * objects. The Class fields the adapter caches are static and shared by every panel it
 * initializes.
 */
package com.ibm.cic.agent.internal.ui.factories;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.utils.CustomPanelJobPair;
import com.ibm.cic.agent.ui.api.IAgentUI;
import com.ibm.cic.agent.ui.extensions.CustomPanel;
import com.ibm.cic.agent.ui.extensions.ICustomPanelData;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * 
 * This class is a factory for getting the customized panels of offerings
 * 
 */
public final class CustomPanelFactory {


    /**
     * Extension point in the com.ibm.cic.agent.ui namespace that declares panel classes; the panel
     * order comes from a separate point read by CustomPanelOrderFactory.
     */
    private static final String TAG_CUSTOMIZED_PANELS = "customPanels"; //$NON-NLS-1$
    
    /**
     * Element and attribute names read from each customPanels contribution: a panel element
     * carries its id and the class that is created as the CustomPanel.
     */
    private final static String TAG_PANEL = "panel"; //$NON-NLS-1$
    private final static String PAGE_ATT_CLASS = "class"; //$NON-NLS-1$
    private final static String TAG_PANEL_ID = "id"; //$NON-NLS-1$
    
    /**
     * Created eagerly when the class loads; the factory has no instance fields, so one shared
     * instance serves every caller.
     */
    private static CustomPanelFactory instance = new CustomPanelFactory(); 

    // adapter types, resolved lazily on first use
    static Class agentClassRef;
    /**
     * Written from inside the anonymous adapter in createPanel, so a type loaded for one panel is
     * reused by all later panels.
     */
    static Class iAgentJobArrayClassRef;
    static Class agentJobArrayClassRef;
    static Class iAgentUIClassRef;
    static Class agentObserverRegistrarClassRef;

    public static CustomPanelFactory getInstance() {
        return instance;
    }

    
    /**
     * This method will return all customized panels that need to be added to the wizard of the given type.
     * 
     * @return array of panel and job pairs
     */
    public CustomPanelJobPair[] createCustomizedPanels(BoundToOfferingExtensionFactory.WizardType type, AgentJob[] allProductJobs) throws CoreException {
        
        // Collects CustomPanelJobPair entries in the order the order extensions list the panel
        // ids.
        List return_result = new ArrayList();
        IExtension[] extensions = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.cic.agent.ui",TAG_CUSTOMIZED_PANELS).getExtensions(); //$NON-NLS-1$
        List panelExtensions = new ArrayList();
        
        // Pools panel definitions from all contributing plug-ins into one list, so any order
        // contribution can refer to a panel by id.
        for (int i = 0; i < extensions.length; i++) {
            IExtension extension = extensions[i];
            parseDefinitions(extension,panelExtensions);
        }

        // short cut for no panel extensions
        if(panelExtensions.isEmpty()){
            return new CustomPanelJobPair[0];
        }
        
        // Each entry is a JobPanelList: one job, the panel ids bound to its offering for this
        // wizard type, and all jobs that share its profile.
        List jobPanels = CustomPanelOrderFactory.getInstance().createCustomizedPanelOrder(type, allProductJobs);
        
        // short cut for no panel ordering
        if( jobPanels.isEmpty()) {
            return new CustomPanelJobPair[0];
        }
        
        // Order the panels according to the extensions
        for (int i = 0; i < jobPanels.size(); i++) {
            
            CustomPanelOrderFactory.JobPanelList jobPanelOrder = (CustomPanelOrderFactory.JobPanelList)jobPanels.get(i);
            
            AgentJob job = jobPanelOrder.getJob();
            List panelIds = jobPanelOrder.getPanelIds();
            AgentJob[] jobsInOneProfile = jobPanelOrder.getProfileJobs();
            // Output order follows these ids, not the declaration order. For example, ids [p2, p1]
            // with definitions declared p1 then p2 give pairs for p2 and then p1, both with this
            // job.
            for (int j = 0; j < panelIds.size(); j++) {
                
                String id = (String)panelIds.get(j);
                Panel panelEx =  getPanelExtensionWithId(id,panelExtensions); 
                // Ids named in the order but never declared as panels are skipped without any
                // error.
                if (panelEx != null) {
                    // A new panel instance is created for each occurrence, so the same id listed
                    // for two jobs gives two separate panels.
                    CustomPanel customPanel = createPanel(panelEx, jobsInOneProfile, allProductJobs);
                    // A panel that declines through canAddPanelToWizardPage is dropped, even
                    // though it has already been initialized.
                    if( customPanel != null && customPanel.canAddPanelToWizardPage() ) {
                        CustomPanelJobPair panelJob = new CustomPanelJobPair(customPanel,job);
                        return_result.add(panelJob);
                    }
                }
            }
        }  
        
        // Returns an empty array rather than null when no panel qualifies, the same as the early
        // exits.
        return (CustomPanelJobPair[])return_result.toArray(new CustomPanelJobPair[return_result.size()]);
    }
    
    /**
     * This method searches the extension list for the panel with the desired id
     * @param id 
     * @param panelExt  list of extensions
     * @return the panel extension with the desired id or null if nothing was found
     */
    private Panel getPanelExtensionWithId(String id, List panelExt) {
        Panel panelExtension = null;
        for (int i = 0; i < panelExt.size(); i++) {
            Panel panel = (Panel)panelExt.get(i);
            // With duplicate ids the first declared panel wins. A definition without an id
            // attribute never matches, because the non-null requested id is the receiver of
            // equals.
            if( id.equals(panel.getPanelId())) {
                panelExtension = panel;
                break;
            }
        }
        return panelExtension; 
    }



    /**
     * Appends a Panel wrapper for each top-level panel element of one extension; other element
     * names are ignored, and no class is loaded yet.
     */
    private void parseDefinitions(IExtension extension,List panelExt) {        
        IConfigurationElement[] elements = extension.getConfigurationElements();
        if (elements == null || elements.length <= 0) {
            return;
        }  
        
        // Extract panel extensions elements
        for (int i = 0; i < elements.length; i++) {
            if (elements[i].getName().equals(TAG_PANEL)) {
                panelExt.add(new Panel(elements[i]));
            } 
        }
        
    }

    /**
     * Creates the panel class and gives it its context. The anonymous classes capture
     * jobsInOneProfile and allProductJobs and return those same array references.
     */
    private CustomPanel createPanel(Panel panelExtension, final AgentJob[] jobsInOneProfile, final AgentJob[] allProductJobs) throws CoreException {
        CustomPanel panel = panelExtension.getPanel();
        panel.init(new IAdaptable() {      
            public Object getAdapter(Class adapter) {
                       
                // Each type is resolved by name with Class.forName on first request and kept in
                // the static field; a missing class is rethrown as NoClassDefFoundError.
                Class agentType = agentClassRef;
                if (agentType == null) {
                    try {
                        agentType = Class.forName("com.ibm.cic.agent.core.api.IAgent"); //$NON-NLS-1$
                    } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                    agentClassRef = agentType;
                }
                if (agentType.equals(adapter)) {
                    return AgentUI.getDefault().getAgent();
                }
                
                Class iAgentJobArrayType = iAgentJobArrayClassRef;
                if (iAgentJobArrayType == null) {
                        try {
                            // Binary name of the array class IAgentJob[], the form Class.forName
                            // expects for arrays.
                            iAgentJobArrayType = Class.forName("[Lcom.ibm.cic.agent.core.api.IAgentJob;"); //$NON-NLS-1$ 
                        } catch (ClassNotFoundException e) {
                                throw new NoClassDefFoundError(e.getMessage());
                        }
                        iAgentJobArrayClassRef = iAgentJobArrayType;
                }
                // Requests for IAgentJob[] or AgentJob[] both skip to the final return of
                // jobsInOneProfile. Every other type goes on to the IAgentUI and
                // observer-registrar checks, and an unmatched type gets null.
                if (!iAgentJobArrayType.equals(adapter)) {
                    Class agentJobArrayType = agentJobArrayClassRef;
                    if (agentJobArrayType == null) {
                            try {
                                    agentJobArrayType = Class.forName("[Lcom.ibm.cic.agent.core.AgentJob;"); //$NON-NLS-1$
                            } catch (ClassNotFoundException e) {
                                    throw new NoClassDefFoundError(e.getMessage());
                            }
                            agentJobArrayClassRef = agentJobArrayType;
                    }
                    if (!agentJobArrayType.equals(adapter)) {
                        
                        Class iAgentUiType = iAgentUIClassRef;
                        if (iAgentUiType == null) {
                            try {
                                iAgentUiType = Class.forName("com.ibm.cic.agent.ui.api.IAgentUI");  //$NON-NLS-1$
                            } catch (ClassNotFoundException e) {
                                throw new NoClassDefFoundError(e.getMessage());
                            }
                            iAgentUIClassRef = iAgentUiType;
                        }
                        if (iAgentUiType.equals(adapter)) {
                            return AgentUI.getDefault();
                        }
                        
                        Class registrarType = agentObserverRegistrarClassRef;
                        if (registrarType == null) {
                            try {
                                registrarType = Class.forName("com.ibm.cic.agent.core.IAgentObserverRegistrar");  //$NON-NLS-1$
                            } catch (ClassNotFoundException e) {
                                throw new NoClassDefFoundError(e.getMessage());
                            }
                            agentObserverRegistrarClassRef = registrarType;
                        }
                        if (registrarType.equals(adapter)) {
                            // Requests for the observer registrar are answered with the agent's
                            // event manager.
                            return AgentUI.getDefault().getAgent().getEventManager();
                        }
                        return null;
                    }
                }
                return jobsInOneProfile;
                
            }
        });
        
        panel.initCustomPanelData(new ICustomPanelData() {          
            public IAgent getAgent() {
                return AgentUI.getDefault().getAgent();
            }
            
            public IAgentUI getAgentUI() {
                return AgentUI.getDefault();
            }
            
            public IAgentJob[] getAllJobs() {
                // array of all jobs that are going to be modified
                return allProductJobs;
            }
            
            public IAgentJob[] getProfileJobs() {
                // array of the jobs that target the same profile as the main job in the panel 
                return jobsInOneProfile;    
            }
            
            public IProfile getProfile() {
                // The associated profile
                IAgentJob[] jobs = getProfileJobs();
                // Uses the profile of the first profile job. A profile of kind "self" is reported
                // as null, as is a null or empty job array.
                if( jobs != null && jobs.length > 0 ) {
                    IProfile profileInJob =jobs[0].getAssociatedProfile();
                    if( profileInJob.getProfileKind().equals("self")){ //$NON-NLS-1$
                        return null;
                    } 
                    return profileInJob; 
                }
                return null;
            }
        });   
        return panel;
    }
    
    /**
     * Wraps one panel configuration element and delays loading the panel class until getPanel is
     * called.
     */
    private class Panel {
        
        private IConfigurationElement element;
        
        public Panel(IConfigurationElement element) {
            this.element = element;
        }

        public String getPanelId() {
            return element.getAttribute(TAG_PANEL_ID);
        }
        
        /**
         * Each call makes a new instance through createExecutableExtension, so callers get a
         * different panel object every time.
         */
        public CustomPanel getPanel() throws CoreException {
            return createPanel();  
        }
        
        private CustomPanel createPanel() throws CoreException {
            Object obj = element.createExecutableExtension(PAGE_ATT_CLASS);
            if( !(obj instanceof CustomPanel) ) {
                // A class that is not a CustomPanel is rejected with an error status that carries
                // the contributing plug-in's namespace.
                throw new CoreException( new Status( IStatus.ERROR, element.getNamespaceIdentifier(), 0, "class specified by panel element must be an instance of CustomizedPanel", null));  // $NON-NLS-1$                   
            }
            return (CustomPanel)obj;
        }
               
    }

}
