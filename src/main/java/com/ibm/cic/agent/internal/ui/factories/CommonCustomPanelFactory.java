/*
 * Builds the common custom panels shown by agent wizards for a set of jobs.
 * createCommonCustomPanels reads every extension of the commonCustomPanels point and groups the
 * jobs by profile. For each profile it keeps the extensions whose contributing plug-in is an agent
 * bundle of that profile's jobs, or is the test plug-in. Each commonPanel element of a kept
 * extension is wrapped in a CommonPanelExtension, which creates the panel class and reads its
 * wizardType children on demand. Panels that list the requested wizard type are initialised with
 * the profile's jobs and with all jobs, and are returned paired with that profile.
 */
package com.ibm.cic.agent.internal.ui.factories;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.IAgentObserverRegistrar;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.utils.CustomPanelJobPair;
import com.ibm.cic.agent.ui.api.IAgentUI;
import com.ibm.cic.agent.ui.extensions.CustomPanel;
import com.ibm.cic.agent.ui.extensions.ICustomPanelData;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.adapterdata.IAdapterData;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.eclipseAdapterData.EclipseAdapterData;
import com.ibm.cic.common.eclipseAdapterData.EclipseAgentBundleData;
import com.ibm.cic.common.eclipseAdapterData.IEclipseData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * A factory class that can be used to create common panels for an agent job
 * array.
 * <p>
 * Common panels are contributed to the "commonCustomPanels" extension point
 * as "commonPanel" elements and are added to the agent wizards listed by
 * their "wizardType" children. A panel is only used for the jobs of a profile
 * if its contributing plug-in is an agent bundle of one of those jobs.
 */
public final class CommonCustomPanelFactory {

  private static final String TAG_COMMON_CUSTOM_PANELS = "commonCustomPanels"; //$NON-NLS-1$

  private static final String TAG_COMMON_PANEL = "commonPanel"; //$NON-NLS-1$

  private static final String TAG_PANEL_CLASS = "class";

  private static final String TAG_PANEL_ID = "id";

  /**
   * Wraps one commonPanel element and caches its panel and wizard types after first use.
   * createCommonCustomPanels builds new wrappers for each profile, so each profile gets its own
   * panel instance.
   */
  private class CommonPanelExtension {
    private IConfigurationElement element;

    private CustomPanel panel;

    private List/* <string> */wizardTypes;

    public CommonPanelExtension(IConfigurationElement element) {
      this.element = element;
    }

    public String getPanelId() {
      return element.getAttribute(TAG_PANEL_ID);
    }

    public CustomPanel getCommonCustomPanel() throws CoreException {
      if (panel == null)
        panel = createPanel();
      return panel;
    }

    /**
     * createExecutableExtension instantiates the class named by the class attribute. Any other
     * type raises a CoreException carrying the contributor's namespace.
     */
    private CustomPanel createPanel() throws CoreException {
      Object obj = element.createExecutableExtension(TAG_PANEL_CLASS);

      if (!(obj instanceof CustomPanel)) {
        throw new CoreException(new Status(Status.ERROR, element
            .getNamespaceIdentifier(), 0,
            "class specified by panel element must be an instance of CustomizedPanel", //$NON-NLS-1$
            null));
      }
      return (CustomPanel) obj;
    }

    private static final String TAG_WIZARD_TYPE = "wizardType";

    private static final String TAG_TYPE = "type";

    /**
     * Collects the distinct, non-empty type attributes of wizardType children in declaration
     * order. Example: children INSTALL, INSTALL, MODIFY give [INSTALL, MODIFY]. Other child names
     * and empty types are ignored.
     */
    public List getWizardTypes() {
      if (wizardTypes == null) {
        IConfigurationElement[] children = element.getChildren();
        if (children != null && children.length > 0) {
          for (int i = 0; i < children.length; i++) {
            if (children[i].getName().equals(TAG_WIZARD_TYPE)) {
              String type = children[i].getAttribute(TAG_TYPE);
              if (type != null && type.length() > 0) {
                if (wizardTypes == null) {
                  wizardTypes = new ArrayList(children.length);
                }
                if (!wizardTypes.contains(type))
                  wizardTypes.add(type);
              }
            }
          }
        }
        // Always leaves a list, even an empty one, so callers can call contains without a null
        // check and the children are scanned only once.
        if (wizardTypes == null) {
          wizardTypes = new ArrayList();
        }
      }
      return wizardTypes;
    }
  }

  /**
   * getInstance returns this one eagerly created static instance.
   */
  private static CommonCustomPanelFactory instance = new CommonCustomPanelFactory();

  public static CommonCustomPanelFactory getInstance() {
    return instance;
  }

  /**
   * Create common panels that are applicable to the given agent jobs.
   * 
   * @param type
   * @param allProductJobs
   * @return an array of common panels to be hooked up in an agent wizard
   * @throws CoreException
   */
  public CustomPanelJobPair[] createCommonCustomPanels(
      BoundToOfferingExtensionFactory.WizardType type, AgentJob[] allProductJobs) throws CoreException {

    // Collects one CustomPanelJobPair per accepted panel per profile, in profile order and then
    // declaration order.
    List result = new ArrayList();
    IExtensionPoint xp = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.cic.agent.ui", //$NON-NLS-1$
        TAG_COMMON_CUSTOM_PANELS);
    IExtension[] extensions = xp.getExtensions();
    // With no contributions the jobs are not even grouped.
    if (extensions == null || extensions.length == 0)
      return new CustomPanelJobPair[0];
    // Each element of the returned collection is an AgentJob array whose jobs share a profile.
    Collection divisionJobArrays = AgentUtil.groupByProfile(allProductJobs, false);
    Iterator iter = divisionJobArrays.iterator();
    while (iter.hasNext()) {
      // get common panels for each division array
      AgentJob[] jobsInOneProfile = (AgentJob[]) iter.next();
      // The profile is read from the first job, so each group is expected to be non-empty.
      Profile profile = jobsInOneProfile[0].getProfile();
      // find the common panels that are associated with jobs under this
      // division
      List extensionsInJob = new ArrayList(extensions.length);
      for (int i = 0; i < extensions.length; i++) {
        IContributor contributor = extensions[i].getContributor();
        String name = contributor.getName();
        // The contributor name is compared with agent bundle ids from the jobs, and the test
        // plug-in is accepted for every profile.
        if (name.equals("com.ibm.cic.agent.ui.tests") || nameIsInJobs(name, jobsInOneProfile))//$NON-NLS-1$ //for test
          extensionsInJob.add(extensions[i]);
      }

      if (extensionsInJob.isEmpty())
        continue;
      List panelExtensions = new ArrayList();
      for (int i = 0; i < extensionsInJob.size(); i++) {
        IExtension e = (IExtension) extensionsInJob.get(i);
        parseDefinitions(e, panelExtensions);
      }

      if (panelExtensions.isEmpty())
        continue;
      for (int i = 0; i < panelExtensions.size(); i++) {
        CommonPanelExtension commonPanelExt = (CommonPanelExtension) panelExtensions.get(i);
        //check that we are supposed to include this common customization panel
        List wizardTypes = commonPanelExt.getWizardTypes();
        // A panel is used only when one of its wizardType entries equals the wizard's type string.
        // Example: an INSTALL wizard takes a panel declaring INSTALL and MODIFY, but not one
        // declaring only UPDATE.
        if(wizardTypes.contains(type.getType())){
          CustomPanel customPanel = createCommonPanel(commonPanelExt, jobsInOneProfile, allProductJobs);
          // Panels that report they cannot be added to a wizard page are left out.
          if(customPanel != null && customPanel.canAddPanelToWizardPage()) {
            // No single job is attached to the pair; setProfile ties the panel to the whole
            // profile group.
            CustomPanelJobPair panelJob = new CustomPanelJobPair(customPanel, null);
            panelJob.setProfile(profile);
            result.add(panelJob);
          }
        }
      }
    }

    return (CustomPanelJobPair[]) result.toArray(new CustomPanelJobPair[result.size()]);
  }

  //check if the plugin name is the id of an agent bundle of any offering or fix in the jobs
  private boolean nameIsInJobs(String name, AgentJob[] jobs) {
    // Returns true as soon as any job's offering or fix declares an agent bundle whose id equals
    // the plug-in name.
    if (jobs == null || jobs.length == 0)
      return false;
    Agent agent = AgentUI.getDefault().getAgent();
    for (int i = 0; i < jobs.length; i++) {
      IOfferingOrFix offeringOrFix = jobs[i].getOfferingOrFix();
      // Jobs without an offering or fix, the agent's own offering and PEK offerings are never
      // searched.
      if (offeringOrFix == null || agent.isAgentOffering(offeringOrFix) || LicenseUtils.isPEKOffering(offeringOrFix))
        continue;

      List ius = offeringOrFix.getInstallableUnits();
      for (int j = 0; j < ius.size(); j++) {
        IInstallableUnit iu = (IInstallableUnit) ius.get(j);
        // Only installable units with the "eclipse" adapter and EclipseAdapterData are inspected.
        // Among their data elements, only agent bundle entries are compared by id.
        if ("eclipse".equals(iu.getAdapterId())) { //$NON-NLS-1$
          IAdapterData adapterData = iu.getAdapterData();
          if (!(adapterData instanceof EclipseAdapterData)) {
            continue;
          }
          EclipseAdapterData data = (EclipseAdapterData) adapterData;
          Collection elements = data.getDataElements();
          IEclipseData[] eclipseData = (IEclipseData[]) elements.toArray(new IEclipseData[elements.size()]);

          for (int k = 0; k < eclipseData.length; k++) {
            String dataKind = eclipseData[k].getDataKind();

            if (EclipseAgentBundleData.getKind().equals(dataKind)) {
              EclipseAgentBundleData agentbundleData = (EclipseAgentBundleData) eclipseData[k];
              if (name.equals(agentbundleData.getId())) {
                return true;
              }
            }
          }
        }
      }

    }
    return false;
  }

  /**
   * Appends a wrapper for each top-level commonPanel element of the extension to the caller's
   * list, ignoring elements with other names.
   */
  private void parseDefinitions(IExtension e, List panelExt) {
    // for each of the common panels defined in a plug-in, create an instance
    // of CommonPanelExtension.
    IConfigurationElement[] elements = e.getConfigurationElements();
    if (elements == null || elements.length <= 0)
      return;
    for (int i = 0; i < elements.length; i++) {
      if (!elements[i].getName().equals(TAG_COMMON_PANEL))
        continue;

      panelExt.add(new CommonPanelExtension(elements[i]));
    }
  }

  /**
   * Gets the panel, creating it on first use, then calls init and then initCustomPanelData on it.
   * The adaptable answers both job array types with this profile's jobs, not all jobs, and returns
   * null for any other type.
   */
  private CustomPanel createCommonPanel(final CommonPanelExtension panelExtension,
      final AgentJob[] jobsInOneProfile, final AgentJob[] allProductJobs) throws CoreException {

    CustomPanel panel = panelExtension.getCommonCustomPanel();

    panel.init(new IAdaptable() {
      public Object getAdapter(Class adapter) {
        if (IAgent.class.equals(adapter)) {
          return AgentUI.getDefault().getAgent();
        }
        if (IAgentJob[].class.equals(adapter)) {
          return jobsInOneProfile;
        }

        if (AgentJob[].class.equals(adapter)) {
          return jobsInOneProfile;
        }

        if (IAgentUI.class.equals(adapter)) {
          return AgentUI.getDefault();
        }
        if (IAgentObserverRegistrar.class.equals(adapter)) {
          return AgentUI.getDefault().getAgent().getEventManager();
        }
        
        return null;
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
        return allProductJobs;
      }

      public IAgentJob[] getProfileJobs() {
        return jobsInOneProfile;
      }

      // Gives null when there are no profile jobs or when the first job's associated profile has
      // kind "self"; otherwise gives that first job's profile.
      public IProfile getProfile() {
        IAgentJob[] jobs = getProfileJobs();
        if (jobs == null || jobs.length <= 0)
          return null;
        IProfile profileInJob = jobs[0].getAssociatedProfile();
        if (profileInJob.getProfileKind().equals("self")) //$NON-NLS-1$
          return null;
        return profileInJob;
      }
    });
    return panel;
  }
}
