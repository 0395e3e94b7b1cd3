/*
 * Collects wizard pages contributed through the "wizardPages" extension point for one wizard type,
 * and ties each group of pages to the agent jobs it applies to. createExtensionPages scans every
 * extension. Matching wizardExtension elements gather Page entries by extension id in first-seen
 * order, and wizardOfferingBinding elements gather bindings by wizard extension id. Each wizard
 * extension then receives either all jobs, when it has no bindings, or only the jobs whose
 * offering id and version match a binding. A bound extension with no matching job contributes no
 * pages. Each page is instantiated from its class attribute and initialised with an adapter that
 * supplies the agent, the jobs or the event manager, and it is kept only if canAddPageToWizard
 * accepts it.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.ui.extensions.AbstractAgentWizardPage;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.ui.internal.BoundToOfferingOrFixFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * A factory class for creating wizard pages for wizards
 */
public final class WizardPageFactory extends BoundToOfferingOrFixFactory {

	/**
	 * Element and attribute names read from the extension point's configuration elements.
	 */
	private static final String TAG_WIZARD_PAGES = "wizardPages"; //$NON-NLS-1$
	private static final String TAG_WIZARD_EXTENSION = "wizardExtension"; //$NON-NLS-1$
	private static final String WIZARD_PAGES_ATT_WIZARD_TYPE = "wizardType"; //$NON-NLS-1$
	private static final String WIZARD_PAGES_ATT_WIZARD_ID = "wizardExtensionId"; //$NON-NLS-1$
	private static final String PAGE_ATT_CLASS = "class"; //$NON-NLS-1$
	private static final String TAG_WIZARD_OFFERING_BINDINGS = "wizardOfferingBinding"; //$NON-NLS-1$
	private static final String OFFERING_BINDINGS_ATT_OFFERING_ID = "offeringId"; //$NON-NLS-1$
	private static final String OFFERING_BINDINGS_ATT_OFFERING_VERSION = "offeringVersion"; //$NON-NLS-1$
	private static final String OFFERING_BINDINGS_ATT_WIZARD_ID = "wizardExtensionId"; //$NON-NLS-1$
	/**
	 * Shared instance; the maps and page objects are built afresh inside each createExtensionPages
	 * call, not stored on it.
	 */
	private static WizardPageFactory instance = new WizardPageFactory();

	public static WizardPageFactory getInstance() {
		return instance;
	}

	/**
	 * A class identifying the type of wizard that pages may be added to
	 */
	public static class WizardType {

		/**
		 * Wizard type for installation
		 */
		public static final WizardType INSTALL = new WizardType("INSTALL"); //$NON-NLS-1$

		/**
		 * Wizard type for modification
		 */
		public static final WizardType MODIFY = new WizardType("MODIFY"); //$NON-NLS-1$

		/**
		 * Wizard type for rollback
		 */
		public static final WizardType ROLLBACK = new WizardType("ROLLBACK"); //$NON-NLS-1$

		/**
		 * Wizard type for uninstallation
		 */
		public static final WizardType UNINSTALL = new WizardType("UNINSTALL"); //$NON-NLS-1$

		/**
		 * Wizard type for update
		 */
		public static final WizardType UPDATE = new WizardType("UPDATE"); //$NON-NLS-1$

		/**
		 * Wizard type for LUM kit configuration
		 */
		public static final WizardType LUMKIT = new WizardType("LUMKIT"); //$NON-NLS-1$

		/**
		 * Wizard type for License Management
		 */
		public static final WizardType LICENSE_MANAGEMENT = new WizardType("LICENSE_MANAGEMENT"); //$NON-NLS-1$

		/**
		 * Compared as a string against each element's wizardType attribute, so two instances with
		 * the same name select the same extensions.
		 */
		private String type;

		private WizardType(String type) {
			this.type = type;
		}

		/**
		 * @return the string for this type
		 */
		public String getType() {
			return type;
		}
	}

	/**
	 * The LinkedHashMap keeps extensions in the order their ids first appear, so pages come out
	 * grouped by extension in that order, each group in child-element order. Bindings may come
	 * from any extension, including ones declared before or after the pages they refer to.
	 */
	public AbstractAgentWizardPage[] createExtensionPages(WizardType type, AgentJob[] jobs) throws CoreException {
		/* Read extensions */
		Map wizardExtensions = new LinkedHashMap();
		Map offeringBindings = new HashMap();

		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.cic.agent.ui", //$NON-NLS-1$
				TAG_WIZARD_PAGES);
		IExtension extensions[] = extensionPoint.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			parseDefinitions(extension, type, wizardExtensions, offeringBindings);
		}

		// Construct page list
		List pages = new LinkedList();
		for (Iterator iterator = wizardExtensions.keySet().iterator(); iterator.hasNext();) {
			String wizardExtensionId = (String) iterator.next();
			WizardExtension wizardExtension = (WizardExtension) wizardExtensions.get(wizardExtensionId);
			boolean boundToOfferings = setupJobsForWizardExtensions(wizardExtension, offeringBindings, jobs);
			pages.addAll(createWizardPages(wizardExtension, boundToOfferings));
		}
		return (AbstractAgentWizardPage[]) pages.toArray(new AbstractAgentWizardPage[pages.size()]);
	}

	/**
	 * The same, for the wizard kind the agent wizards name; only its type name is read.
	 */
	public AbstractAgentWizardPage[] createExtensionPages(com.ibm.cic.agent.core.sharedUI.WizardType type, AgentJob[] jobs) throws CoreException {
		// Wraps the type name in a new WizardType; because matching is by string, it selects the
		// same extensions as the matching constant.
		return createExtensionPages(new WizardType(type.getType()), jobs);
	}

	private List createWizardPages(WizardExtension wizardExtension, boolean boundToOfferings) throws CoreException {
		List wizardPages = new LinkedList();
		// An unbound extension always gets its pages, even when the job array is empty; a bound
		// extension with no matched job is skipped entirely.
		if (!boundToOfferings || wizardExtension.getJobs().size() != 0) {

			List pages = wizardExtension.getPages();
			for (int i = 0; i < pages.size(); i++) {
				Page pg = (Page) pages.get(i);
				AbstractAgentWizardPage page = pg.getPage();
				final WizardExtension fWizardExtension = wizardExtension; // hoisting
				// The adapter serves IAgent with the agent, IAgentJob[] or AgentJob[] with this
				// extension's jobs, IAgentObserverRegistrar with the agent's event manager, and
				// anything else with null. Each class is loaded by name on first use and cached in
				// the static fields, and a missing class is rethrown as NoClassDefFoundError.
				page.init(new IAdaptable() {
					public Object getAdapter(Class adapter) {
						Class iAgentClass = WizardPageFactory.iAgentClass;
						if (iAgentClass == null) {
							try {
								iAgentClass = Class.forName("com.ibm.cic.agent.core.api.IAgent");//$NON-NLS-1$
							} catch (ClassNotFoundException e) {
								throw new NoClassDefFoundError(e.getMessage());
							}
							WizardPageFactory.iAgentClass = iAgentClass;
						}
						if (iAgentClass.equals(adapter)) {
							return AgentUI.getDefault().getAgent();
						}
						Class iAgentJobArrayClass = WizardPageFactory.iAgentJobArrayClass;
						if (iAgentJobArrayClass == null) {
							try {
								iAgentJobArrayClass = Class.forName("[Lcom.ibm.cic.agent.core.api.IAgentJob;");//$NON-NLS-1$
							} catch (ClassNotFoundException e) {
								throw new NoClassDefFoundError(e.getMessage());
							}
							WizardPageFactory.iAgentJobArrayClass = iAgentJobArrayClass;
						}
						// Both array classes fall through to the job return below; only other
						// types go on to the registrar check.
						if (!iAgentJobArrayClass.equals(adapter)) {
							Class agentJobArrayClass = WizardPageFactory.agentJobArrayClass;
							if (agentJobArrayClass == null) {
								try {
									agentJobArrayClass = Class.forName("[Lcom.ibm.cic.agent.core.AgentJob;");//$NON-NLS-1$
								} catch (ClassNotFoundException e) {
									throw new NoClassDefFoundError(e.getMessage());
								}
								WizardPageFactory.agentJobArrayClass = agentJobArrayClass;
							}
							if (!agentJobArrayClass.equals(adapter)) {
								Class agentObserverRegistrarClass = WizardPageFactory.agentObserverRegistrarClass;
								if (agentObserverRegistrarClass == null) {
									try {
										agentObserverRegistrarClass = Class.forName("com.ibm.cic.agent.core.IAgentObserverRegistrar");//$NON-NLS-1$
									} catch (ClassNotFoundException e) {
										throw new NoClassDefFoundError(e.getMessage());
									}
									WizardPageFactory.agentObserverRegistrarClass = agentObserverRegistrarClass;
								}
								if (agentObserverRegistrarClass.equals(adapter)) {
									return AgentUI.getDefault().getAgent().getEventManager();
								}
								return null;
							}
						}
						// Builds a new array from the extension's job list on each request.
						List jobs = fWizardExtension.getJobs();
						return (AgentJob[]) jobs.toArray(new AgentJob[jobs.size()]);
					}
				});

				// Pages that decline are still created and initialised, but are left out of the
				// result.
				if (page.canAddPageToWizard()) {
					// only allowed to add page if it is valid
					wizardPages.add(page);
				}
			}
		}
		return wizardPages;
	}

	/**
	 * Initialize the wizards with the appropriate jobs
	 * 
	 * @param wizardExtension
	 * @param offeringBindings
	 * @param jobs
	 * @return true if there is a binding
	 */
	private boolean setupJobsForWizardExtensions(WizardExtension wizardExtension, Map offeringBindings, AgentJob[] jobs) {
		// Fills the extension's fresh job list and reports whether any binding names this
		// extension id, even when no job matched.
		boolean boundToOfferings = false;

		List list = wizardExtension.getJobs();
		List bindings = (List) offeringBindings.get(wizardExtension.getId());
		if (bindings == null) {
			for (int i = 0; i < jobs.length; i++) {
				list.add(jobs[i]);
			}
		} else {
			for (int i = 0; i < bindings.size(); i++) {
				WizardOfferingBinding binding = (WizardOfferingBinding) bindings.get(i);
				for (int j = 0; j < jobs.length; j++) {
					IOffering offering = jobs[j].getOffering();
					// A job must have an offering with an equal id and a version accepted by the
					// inherited inRange check. The contains test adds a job only once even if two
					// bindings match it. Example: bindings for offerings A and B with jobs for A
					// and C adds only the A job.
					if (offering != null && binding.getOfferingId().equals(offering.getIdentity().getId()) && this.inRange(offering.getVersion(), binding.getVersion())
							&& !list.contains(jobs[j])) {
						list.add(jobs[j]);
					}
				}
			}
			boundToOfferings = true;
		}

		return boundToOfferings;
	}

	private void parseDefinitions(IExtension extension, WizardType type, Map wizardExtensions, Map offeringBindings) {
		IConfigurationElement[] elements = extension.getConfigurationElements();
		for (int j = 0; j < elements.length; j++) {
			IConfigurationElement element = elements[j];
			// Elements with any other name are ignored; wizardExtension elements for other types
			// are skipped, but bindings are kept for every type.
			if (element.getName().equals(TAG_WIZARD_EXTENSION)) {
				String declaredType = element.getAttribute(WIZARD_PAGES_ATT_WIZARD_TYPE);
				// A missing wizardType attribute gives null here, which never equals the requested
				// type.
				if (type.getType().equals(declaredType)) {
					addPagesToWizardExtension(element, wizardExtensions);
				}
			} else if (element.getName().equals(TAG_WIZARD_OFFERING_BINDINGS)) {
				addWizardOfferingBinding(element, offeringBindings);
			}
		}
	}

	private void addWizardOfferingBinding(IConfigurationElement element, Map offeringBindings) {
		WizardOfferingBinding binding = new WizardOfferingBinding(element.getAttribute(OFFERING_BINDINGS_ATT_OFFERING_ID), element
				.getAttribute(OFFERING_BINDINGS_ATT_OFFERING_VERSION), element.getAttribute(OFFERING_BINDINGS_ATT_WIZARD_ID));
		// Bindings are grouped under their wizard extension id; contains relies on the equals
		// below, so the same triple declared twice is stored once.
		List wizardExtensionList = (List) offeringBindings.get(binding.getWizardId());
		if (wizardExtensionList == null) {
			wizardExtensionList = new LinkedList();
			offeringBindings.put(binding.getWizardId(), wizardExtensionList);
		}

		if (!wizardExtensionList.contains(binding)) {
			wizardExtensionList.add(binding);
		}
	}

	private void addPagesToWizardExtension(IConfigurationElement element, Map wizardExtensions) {
		String wizardId = element.getAttribute(WIZARD_PAGES_ATT_WIZARD_ID);
		String wizardType = element.getAttribute(WIZARD_PAGES_ATT_WIZARD_TYPE);
		// Several elements with the same id merge their pages into one WizardExtension, which
		// keeps the type of the first.
		WizardExtension ext = (WizardExtension) wizardExtensions.get(wizardId);
		if (ext == null) {
			ext = new WizardExtension(wizardId, wizardType);
			wizardExtensions.put(wizardId, ext);
		}
		// Every child element is taken as a page, whatever its name.
		IConfigurationElement[] pageElements = element.getChildren();
		for (int i = 0; i < pageElements.length; i++) {
			ext.getPages().add(new Page(pageElements[i]));
		}
	}

	/**
	 * Class to hold information about a wizard extension
	 */
	private class WizardExtension {
		private String type;
		private String id;
		private List pages = new LinkedList();
		private List jobs = new LinkedList();

		public WizardExtension(String id, String type) {
			this.id = id;
			this.type = type;
		}

		public List getJobs() {
			return jobs;
		}

		public String getId() {
			return id;
		}

		public String getType() {
			return type;
		}

		public List getPages() {
			return pages;
		}
	}

	/**
	 * Structure to hold the binding information for wizard pages
	 */
	private class WizardOfferingBinding {
		private String offeringId;
		private String version;
		private String wizardId;

		public WizardOfferingBinding(String offeringId, String version, String wizardId) {
			this.offeringId = offeringId;
			this.version = version;
			this.wizardId = wizardId;
		}

		public String getOfferingId() {
			return offeringId;
		}

		public String getVersion() {
			return version;
		}

		public String getWizardId() {
			return wizardId;
		}

		/**
		 * Equal only when wizard id, offering id and version all match as strings; used by the
		 * duplicate check in addWizardOfferingBinding.
		 */
		public boolean equals(Object obj) {
			if (obj instanceof WizardOfferingBinding) {
				WizardOfferingBinding binding = (WizardOfferingBinding) obj;
				if (wizardId.equals(binding.getWizardId()) && offeringId.equals(binding.getOfferingId()) && version.equals(binding.getVersion())) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Implementation specified by the extension point
	 */
	private class Page {
		private AbstractAgentWizardPage page;
		private IConfigurationElement element;

		public Page(IConfigurationElement element) {
			this.element = element;
		}

		/**
		 * Instantiated on first request and reused by this Page. Pages are rebuilt per
		 * createExtensionPages call, so each call gets new page objects.
		 */
		public AbstractAgentWizardPage getPage() throws CoreException {
			if (page == null) {
				page = createPage();
			}
			return page;
		}

		private AbstractAgentWizardPage createPage() throws CoreException {
			// Instantiates the class named by the element's class attribute through the extension
			// registry.
			Object obj = element.createExecutableExtension(PAGE_ATT_CLASS);
			// A class that is not a wizard page becomes a CoreException tagged with the
			// contributing namespace, which propagates out of createExtensionPages.
			if (!(obj instanceof AbstractAgentWizardPage)) {
				// Better error message than the ClassCastException
				throw new CoreException(new Status(IStatus.ERROR, element.getNamespaceIdentifier(), IStatus.OK,
						"class specified by page element must be an instance of AbstractAgentWizardPage", null)); //$NON-NLS-1$
			}
			return (AbstractAgentWizardPage) obj;
		}

	}

	@Override
	protected Object createBindingEntry(IConfigurationElement element) {
		return null;
	}

	// Avoid loading the class unnecessarily
	static Class iAgentClass;
	/**
	 * Like iAgentClass, these stay null until getAdapter first needs them, then hold the class
	 * loaded by name.
	 */
	static Class iAgentJobArrayClass;
	static Class agentJobArrayClass;
	static Class agentObserverRegistrarClass;
}
