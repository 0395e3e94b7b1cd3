package com.ibm.cic.agent.internal.ui.factories;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;

/**
 * This class is responsible to get the order the panels are positioned in 
 * the install or modify wizard pages.
 */
public final class CustomPanelOrderFactory extends BoundToOfferingExtensionFactory {

    private static final String TAG_CUSTOMIZED_PANELS_ORDER = "customPanelsOrder"; //$NON-NLS-1$
    
    private final static String TAG_PANEL = "panel"; //$NON-NLS-1$  
    private final static String TAG_PANEL_ID = "id"; //$NON-NLS-1$
    
        
    /**
     * Created eagerly; every caller shares this one instance.
     */
    private static CustomPanelOrderFactory instance = new CustomPanelOrderFactory();

    
    public static CustomPanelOrderFactory getInstance() {
        return instance;
    }
    
    
    /**
     * This method reads the customPanelsOrder extension point and find all
     * panel ids for a specific job and returns them together with the job
     * @param type 
     */
    public List createCustomizedPanelOrder(BoundToOfferingExtensionFactory.WizardType type, AgentJob[] allProductJobs) {
        List return_result = new ArrayList();
        
        IExtension[] extensions = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.cic.agent.ui",TAG_CUSTOMIZED_PANELS_ORDER).getExtensions(); //$NON-NLS-1$

        // short cut if there are no extensions
        if (extensions == null || extensions.length == 0) {
            return return_result;
        }
        
        // Group the jobs by their associated profile
        Collection jobArrays = AgentUtil.groupByProfile(allProductJobs, false);
        
        Iterator it = jobArrays.iterator();
        while( it.hasNext() ) {
            AgentJob[] jobsInOneProfile = (AgentJob[])it.next(); 
            
            // Every extension is checked against every group. One binding can therefore produce an
            // entry for each group whose jobs match its offering.
            for (int i = 0; i < extensions.length; i++) {
                IExtension extension = extensions[i];
                parseDefinitions(extension, type, jobsInOneProfile, return_result);
            }
        }
        return return_result;

    }


    /**
     * Only wizardOfferingBinding elements count. A binding is skipped when no job in this group
     * matches its offeringId and offeringVersion.
     */
    private void parseDefinitions(IExtension extension, BoundToOfferingExtensionFactory.WizardType type, AgentJob[] jobsInOneProfile, List return_result) {
        IConfigurationElement[] elements = extension.getConfigurationElements();
        for (int j = 0; j < elements.length; j++) {
            IConfigurationElement element = elements[j];
            if (element.getName().equals("wizardOfferingBinding")) { //$NON-NLS-1$
                
                String offeringId = element.getAttribute("offeringId"); //$NON-NLS-1$
                String offeringVersion = element.getAttribute("offeringVersion"); //$NON-NLS-1$
                // Only the first matching job is bound, even if several jobs in the group match.
                AgentJob matchedJob = getJob(offeringId, offeringVersion, jobsInOneProfile);
                if( matchedJob != null ) {
                    parseWizardExtension(element.getChildren(), type, matchedJob, jobsInOneProfile, return_result);
                }
            } 
        }
                
    }


    /**
     * Panel ids from every wizardExtension of the requested wizard type go into a single list, in
     * declaration order. Duplicates are kept.
     */
    private void parseWizardExtension(IConfigurationElement[] elements, BoundToOfferingExtensionFactory.WizardType type, AgentJob job, AgentJob[] jobsInOneProfile, List return_result) {
        if( elements != null ) {
            List panelIds = new ArrayList();
            for (int i = 0; i < elements.length; i++) {
                if (elements[i].getName().equals("wizardExtension")) { //$NON-NLS-1$
                    String wizardType = elements[i].getAttribute("wizardType"); //$NON-NLS-1$
                    if (wizardType.equals(type.getType())) {
                    
                        IConfigurationElement[] panelElements = elements[i].getChildren();
                        if (panelElements != null && panelElements.length > 0) {
                            for (int j = 0; j < panelElements.length; j++) {
                                if (panelElements[j].getName().equals(TAG_PANEL)) {
                                    String panelId = panelElements[j].getAttribute(TAG_PANEL_ID);
                                    panelIds.add(panelId);   
                                }
                            }
                        }
                    }
                }
            }
            // Add the job and the panel ids associated with it
            if( !panelIds.isEmpty() ) {
                return_result.add(new JobPanelList(job,panelIds,jobsInOneProfile));
            }
            return;
        }
    }

    /** Returns the first job whose offering or fix matches the given id and version, or null */
    private AgentJob getJob(String offeringId, String offeringVersion, AgentJob[] jobs) {
        for (int i = 0; i < jobs.length; i++) {
            IOffering offering = jobs[i].getOffering();
            if (offeringOrFixMatches(offering, offeringId, offeringVersion)) {
                return jobs[i];
            }
        }
        return null;
    }
    
    /** This class pairs the panel and job together */
    public class JobPanelList {
        
        private AgentJob job;
        private List panelIds;
        private AgentJob[] jobsInOneProfile;
        
        public JobPanelList( AgentJob job, List panelIds, AgentJob[] jobs) {
            this.job = job;
            this.panelIds = panelIds;
            this.jobsInOneProfile = jobs;   
        }
        
        /** returns the job */
        public AgentJob getJob(){
            return this.job;
        }
        
        /** returns the panel ids */
        public List getPanelIds(){
            return this.panelIds;
        }
        
        /** All jobs for this profile */
        public AgentJob[] getProfileJobs() {
            return jobsInOneProfile;
        }
        
    }
}
