/*
 * Decides which agent jobs each wizard extension receives, based on offering bindings, on top of
 * BoundToOfferingOrFixFactory. addWizardOfferingBinding reads a configuration element's offering
 * id, version and wizard extension id, and files a WizardOfferingBinding under that wizard id in a
 * map the caller supplies, skipping equal entries. setupJobsForWizardExtensions reads that same
 * map to fill a WizardExtension's job list. The bindings must therefore be collected before jobs
 * are set up, or every extension gets all jobs.
 */
package com.ibm.cic.agent.internal.ui.factories;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.common.core.internal.BoundToOfferingOrFixFactory;
import com.ibm.cic.common.core.model.IOffering;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class BoundToOfferingExtensionFactory extends
    BoundToOfferingOrFixFactory {
	
	protected static final String TAG_WIZARD_EXTENSION = "wizardExtension"; //$NON-NLS-1$

	protected static final String WIZARD_PAGES_ATT_WIZARD_TYPE = "wizardType"; //$NON-NLS-1$

	protected static final String WIZARD_PAGES_ATT_WIZARD_ID = "wizardExtensionId"; //$NON-NLS-1$

	protected static final String PAGE_ATT_CLASS = "class"; //$NON-NLS-1$

	protected static final String TAG_WIZARD_OFFERING_BINDINGS = "wizardOfferingBinding"; //$NON-NLS-1$

	protected static final String OFFERING_BINDINGS_ATT_OFFERING_ID = "offeringId"; //$NON-NLS-1$

	protected static final String OFFERING_BINDINGS_ATT_OFFERING_VERSION = "offeringVersion"; //$NON-NLS-1$

	protected static final String OFFERING_BINDINGS_ATT_WIZARD_ID = "wizardExtensionId"; //$NON-NLS-1$
	
	/**
	 * Type-safe enumeration: the private constructor limits instances to these seven constants,
	 * and getType gives the string that CommonCustomPanelFactory compares with the wizardType
	 * values declared by panels.
	 */
	public static class WizardType {
		public static final WizardType INSTALL = new WizardType("INSTALL"); //$NON-NLS-1$
		public static final WizardType MODIFY = new WizardType("MODIFY"); //$NON-NLS-1$
		public static final WizardType UNINSTALL = new WizardType("UNINSTALL"); //$NON-NLS-1$
		public static final WizardType ROLLBACK = new WizardType("ROLLBACK"); //$NON-NLS-1$
		public static final WizardType UPDATE = new WizardType("UPDATE"); //$NON-NLS-1$
		public static final WizardType LUMKIT = new WizardType("LUMKIT"); //$NON-NLS-1$
		public static final WizardType LICENSE_MANAGEMENT = new WizardType("LICENSE_MANAGEMENT"); //$NON-NLS-1$
		private String type;
		private WizardType(String type) {
			this.type = type;
		}
		public String getType() {
			return type;
		}
	}

	/**
	 * With no bindings for this extension's id, every job is added and false is returned.
	 * Otherwise only matching jobs are added and true is returned, even if nothing matched.
	 * Example: bindings for offerings A and B with jobs for A, B and C add A then B. A job
	 * matching two bindings is added once per binding.
	 */
	protected boolean setupJobsForWizardExtensions(WizardExtension wizardExtension, Map offeringBindings, AgentJob[] jobs) {
		boolean boundToOfferings;
		List list = wizardExtension.getJobs();
		// The value is the List that addWizardOfferingBinding built, keyed by wizard extension id.
		List bindings = (List) offeringBindings.get(wizardExtension.getId());
		if (null == bindings) {
			for (int i = 0; i < jobs.length; i++) {
				list.add(jobs[i]);
			}
			return false;
		}
		for (int i = 0; i < bindings.size(); i++) {
			// for each offering binding
			WizardOfferingBinding binding = (WizardOfferingBinding) bindings.get(i);
			for (int j = 0; j < jobs.length; j++) {
				// for each installation job
				IOffering offering = jobs[j].getOffering();
				// Matching of offering id and version is delegated to the inherited
				// offeringOrFixMatches.
				if (offeringOrFixMatches(offering, binding.getOfferingId(), binding.getVersion())) {
					list.add(jobs[j]);
				}
			}
		}
		boundToOfferings = true;
		return boundToOfferings;
	}
	
	/**
	 * The per-wizard list is created on the first binding for that wizard id. contains relies on
	 * WizardOfferingBinding.equals, so a second element with the same three attributes is dropped.
	 */
	protected void addWizardOfferingBinding(IConfigurationElement element, Map offeringBindings) {
		WizardOfferingBinding binding = new WizardOfferingBinding(element.getAttribute(OFFERING_BINDINGS_ATT_OFFERING_ID), element.getAttribute(OFFERING_BINDINGS_ATT_OFFERING_VERSION), element.getAttribute(OFFERING_BINDINGS_ATT_WIZARD_ID));
		List wizardExtensionList = (List) offeringBindings.get(binding.getWizardId());
		if (wizardExtensionList == null) {
			wizardExtensionList = new LinkedList();
			offeringBindings.put(binding.getWizardId(), wizardExtensionList);
		}
		if (!wizardExtensionList.contains(binding)) {
			wizardExtensionList.add(binding);
		}
	}
	
	protected class WizardOfferingBinding {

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
		 * Two bindings are equal only when wizard id, offering id and version are all equal as
		 * strings.
		 */
		public boolean equals(Object obj) {
			if (!(obj instanceof WizardOfferingBinding))
				return false;

			WizardOfferingBinding binding = (WizardOfferingBinding) obj;
			if (wizardId.equals(binding.getWizardId()) && offeringId.equals(binding.getOfferingId()) && version.equals(binding.getVersion()))
				return true;
			return false;
		}
	}
	
	/**
	 * Pairs an extension id and type with a live job list that setupJobsForWizardExtensions
	 * appends to. getJobs returns that list itself.
	 */
	protected class WizardExtension {
	
		private String type;
		private String id;
		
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
	} 
	
	/**
	 * Returns null for every element.
	 */
	protected Comparable createBindingEntry(IConfigurationElement element) {
		// nothing to pass through
		return null;
	}

}
