package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentInstall;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.console.manager.InstalledOfferingsState;
import com.ibm.cic.agent.core.console.manager.SelectedLicensesState;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUILabelProvider;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.BaseJobContentProvider;
import com.ibm.cic.agent.internal.ui.utils.FixNode;
import com.ibm.cic.agent.internal.ui.utils.InstallCapability;
import com.ibm.cic.agent.internal.ui.utils.PackageNode;
import com.ibm.cic.agent.internal.ui.utils.UpdateAgentUtils;
import com.ibm.cic.agent.internal.ui.utils.VersionNode;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.model.utils.PlatformFilter;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.ServiceRepositoryUtils;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.core.sharedUI.CommonSharedUIUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.RuntimeStatusException;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.internal.CommonUIUtils;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;
import com.ibm.cic.common.ui.internal.dialogs.YesNoErrorDialog;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.parts.StructuredViewerPart;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.osgi.framework.Version;

/**
 * Checkbox tree of offerings that can be installed: package nodes with version, fix and extension
 * children. The packages map keeps the root nodes and the page's job selection in step with the
 * check marks.
 */
public class AvailableOfferingSection extends CheckboxTreeFilterSection {
	/**
	 * Fills four columns: 0 name and image, 1 installed state, 2 vendor, 3 license type. Columns 1
	 * to 3 are filled only in install flow, where items that cannot be chosen are drawn in the
	 * disabled color.
	 */
	class JobLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {
		private final AgentUILabelProvider agentLabelProvider;
		private final Color disabledColor;

		public JobLabelProvider(Display display) {
			disabledColor = CommonUIUtils.createDisabledColor(display);
			agentLabelProvider = AgentUI.getDefault().getLabelProvider();
			agentLabelProvider.connect(this);
		}

		@Override
		public void dispose() {
			agentLabelProvider.disconnect(this);
			super.dispose();
			// The color belongs to this provider and is disposed with it.
			disabledColor.dispose();
		}

		/*
		 * @see ITableColorProvider#getBackground(Object, int)
		 */
		public Color getBackground(Object element, int columnIndex) {
			return null;
		}

		/*
		 * @see ITableLabelProvider#getColumnImage(Object, int)
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0)
				return getImage(element);
			return null;
		}

		/*
		 * @see ITableLabelProvider#getColumnText(Object, int)
		 */
		public String getColumnText(Object element, int columnIndex) {
			if (columnIndex == 0) {
				return getText(element);
			}
			if (isInstallFlow) {
				if (element instanceof VersionNode) {
					VersionNode versionNode = (VersionNode) element;
					IOffering offering = versionNode.getOffering();
					switch (columnIndex) {
					case 1: // Installed
						// Not entitled wins over installed, which wins over will be installed;
						// when none applies the cell is empty.
						if (versionNode.isUnavailable()) {
							return Messages.AvailableOfferingSection_notEntitled; 
						}
						if (versionNode.isInstalled()) {
							return Messages.AvailableOfferingSection_isInstalled;
						}
						if (versionNode.isSelected()) {
							return Messages.AvailableOfferingSection_willBeInstalled;
						}
						break;
					case 2: // Vendor
						return offering.getProperties().getProperty("vendor.name", ""); //$NON-NLS-1$ //$NON-NLS-2$

					case 3: // License Type
						// Agent versions show a fixed label, and unavailable versions show no
						// license.
						if (versionNode.isAgentVersionNode()) {
							return Messages.AvailableOfferingPage_agentLicensenType;
						} else if (!versionNode.isUnavailable()) {
							return getLicenseTypeLabel(offering, versionNode.isInstalled(), versionNode.isSelected(), wizardPage.getJobs());
						}
						break;
					default:
						break;
					}
				} else if (element instanceof PackageNode) {
					PackageNode pkgNode = (PackageNode) element;
					switch (columnIndex) {
					case 1: // Installed
						if (pkgNode.isInstalled()) {
							return Messages.AvailableOfferingSection_isInstalled;
						}
						break;
					default:
						break;
					}
				}
			}
			return ""; //$NON-NLS-1$
		}

		/*
		 * @see ITableColorProvider#getForeground(Object, int)
		 */
		public Color getForeground(Object element, int columnIndex) {
			if (isInstallFlow == false) {
				return null;
			}
			VersionNode versionNode = null;
			if (element instanceof PackageNode) {
				PackageNode pkgNode = (PackageNode) element;
				if (pkgNode.isAgentPackageNode()) {
					return disabledColor;
				}
				// An installed package is grayed when either its recommended offering or the
				// installed one is a singleton, matching the check handler, which always refuses
				// those.
				if (installedOfferings.isInstalled(pkgNode.getIdentity())) {
					VersionNode version = pkgNode.getRecommendedVersion();
					IOffering offering = version.getOffering();
					IOffering installedOffering = installedOfferings.getInstalled(pkgNode.getIdentity());
					if (offering != null && installedOffering != null &&
							(isSingletonOffering(offering) || isSingletonOffering(installedOffering))) {
						return disabledColor;
					}
				}
				// The package is grayed when no version can be installed; the loop stops at the
				// first one that can.
				boolean returnDisabled = true;
				for (Iterator iterator = pkgNode.getVersionNodes().iterator(); iterator.hasNext() && returnDisabled == true;) {
					VersionNode ver = (VersionNode) iterator.next();
					if (ver.canBeInstalled()) {
						returnDisabled = false;
					}
				}
				if (returnDisabled) {
					return disabledColor;
				}
			} else if (element instanceof VersionNode) {
				versionNode = (VersionNode) element;
				if (versionNode.isAgentVersionNode()) {
					return disabledColor;
				}
				IOffering offering = versionNode.getOffering();
				if (versionNode.isUnavailable()) {
					return disabledColor;
				}
				if (installedOfferings.isInstalled(offering.getIdentity())) {
					IOffering installedOffering = installedOfferings.getInstalled(offering.getIdentity());
					if (installedOffering != null && (isSingletonOffering(offering) || isSingletonOffering(installedOffering))) {
						return disabledColor;
					}
				}
				if (versionNode.canBeInstalled() == false) {
					return disabledColor;
				}
			} else if (element instanceof FixNode) {
				FixNode fixNode = (FixNode) element;
				// A fix node takes the unavailable and singleton graying of its version before its
				// own installability is tested.
				Object parent = fixNode.getParent();
				if (parent instanceof VersionNode) {
					IOffering offering = ((VersionNode)parent).getOffering();
					if (((VersionNode)parent).isUnavailable()) {
						return disabledColor;
					}
					if (installedOfferings.isInstalled(offering.getIdentity())) {
						IOffering installedOffering = installedOfferings.getInstalled(offering.getIdentity());
						if (installedOffering != null && (isSingletonOffering(offering) || isSingletonOffering(installedOffering))) {
							return disabledColor;
						}
					}
				}
				if (fixNode.canBeInstalled() == false) {
					return disabledColor;
				}
			}
			return null;
		}

		/*
		 * @see ILabelProvider#getImage(Object)
		 */
		public Image getImage(Object element) {
			if (element instanceof PackageNode) {
				IOffering offering = ((PackageNode) element).getOffering();
				return agentLabelProvider.getOfferingImage(offering, false);
			}
			if (element instanceof VersionNode) {
				IOffering offering = ((VersionNode) element).getOffering();
				return agentLabelProvider.getOfferingImage(offering, true);
			}
			if (element instanceof FixNode) {
				return agentLabelProvider.get(CommonImages.DESC_FIX_OBJ);
			}
			return null;
		}

		/*
		 * @see ILabelProvider#getText(Object)
		 */
		public String getText(Object element) {
			if (element instanceof FixNode) {
				IFix fix = ((FixNode)element).getJob().getFix();
				String name = fix.getName();
				String version = AgentUIUtils.getDisplayableVersion(fix);
				return name + " " + version; //$NON-NLS-1$
			}
			if (element instanceof VersionNode) {
				String version = AgentUIUtils.getDisplayableVersion(
						((VersionNode) element).getJob().getOffering());
				return NLS.bind(Messages.AvailableOfferingSection_version, version); 
			}
			if (element instanceof PackageNode) {
				return ((PackageNode) element).getOffering().getName();
			}
			return super.getText(element);
		}
	}

	/**
	 * Version nodes sort before package nodes among siblings, and the agent package always sorts
	 * first among packages; the rest is ordered by sortByNameAndVersion using this sorter.
	 */
	private static class OfferingSorter extends ViewerSorter {
		/*
		 * @see ViewerSorter#compare(Viewer, Object, Object)
		 */
		public int compare(Viewer viewer, Object e1, Object e2) {
			if (e1 instanceof VersionNode && e2 instanceof VersionNode) {
				return ((VersionNode) e1).getOffering().compareVersion((((VersionNode) e2).getOffering()));
			}
			if( e1 instanceof PackageNode && e2 instanceof PackageNode) {
				PackageNode node1 = (PackageNode) e1;
				if (node1.isAgentPackageNode()) {
					return -1;
				}
				PackageNode node2 = (PackageNode) e2;
				if (node2.isAgentPackageNode()) {
					return 1;
				}
			}
			return super.compare(viewer, e1, e2);
		}
		/*
		 * @see ViewerSorter#category(Object)
		 */
		public int category(Object element) {
			if (element instanceof VersionNode)
				return 1;
			if (element instanceof PackageNode)
				return 2;
			return super.category(element);
		}
		/*
		 * @see org.eclipse.jface.viewers.ViewerSorter#sort(org.eclipse.jface.viewers.Viewer, java.lang.Object[])
		 */
		public void sort(Viewer viewer, Object[] elements) {
			AgentUIUtils.sortByNameAndVersion(viewer, this, elements);
		}
	}

	/**
	 * Not static because it reads showAll; the viewer must be refreshed after showAll changes.
	 * With showAll off only recommended versions pass; packages and fix nodes always pass.
	 */
	private class RecommendedFilter extends ViewerFilter {
		/*
		 * @see ViewerFilter#select(Viewer, Object, Object)
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (showAll == true) {
				return true;
			}
			if (element instanceof VersionNode) {
				VersionNode node = (VersionNode) element;
				// Filters out all version nodes except recommended ones
				return node.isRecommended();
			}
			// retain all package nodes
			return true;
		}
	}

	/**
	 * Hides PEK versions, and packages whose first version is a PEK one.
	 */
	private static class PekFilter extends ViewerFilter {
		/*
		 * @see ViewerFilter#select(Viewer, Object, Object)
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (element instanceof PackageNode) {
				PackageNode node = (PackageNode) element;
				VersionNode vnode = (VersionNode) (node.getVersionNodes().get(0));
				return ! vnode.isPekNode();
			} else if (element instanceof VersionNode) {
				VersionNode node = (VersionNode) element;
				return ! node.isPekNode();
			}
			return true;
		}
	}
	/**
	 * Hides every agent version except the recommended one, even while show-all is on, since this
	 * filter is applied apart from RecommendedFilter.
	 */
	private static class NewAgentFilter extends ViewerFilter {
		/*
		 * @see ViewerFilter#select(Viewer, Object, Object)
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (element instanceof VersionNode) {
				VersionNode node = (VersionNode) element;
				if (node.isAgentVersionNode()) {
					return node.isRecommended();
				}
			}
			return true;
		}
	}
	private final IOfferingsInRepPage wizardPage;
	private final Map<IIdentity, PackageNode> packages;

	// flag to show all versions or only the recommended ones
	private boolean showAll = false;

	private Button showAllButton;
	private final boolean isWizardMode;
	// flag to decide whether to search for other versions the first time all versions are shown
	private boolean firstTimeShowAll = true;
	/**
	 * Single-element arrays let the forked runnables write results that the UI thread reads after
	 * runWithSocketMonitor returns.
	 */
	private final boolean[] searchForUpdateWasCanceled = new boolean [1];

	/**
	 * When the button "Install other recommended version" is pressed, if the
	 * installation manager is out of date, we need to check if the newer
	 * version of the installation manager is in the repository.  If it's not, we have to 
	 * stay in the wizard page.  If it is, then we will warn the user that the
	 * installation manager is out of date and we will install the installation manager
	 * for the user.
	 */
	private final boolean installNewerIM[] = new boolean[1];
	private RecommendedFilter recommendedFilter;

	/** True if the user has clicked the "Check For Update" button, false if not */
	private boolean checkForUpdateButtonWasClicked = false;
	
	/**
	 *  true if this section is created for install flow; false for modify flow
	 */
	private boolean isInstallFlow = true;
	
	/**
	 * Only install flow gets the check-for-latest button.
	 */
	public AvailableOfferingSection(IFormContext context, Composite parent, IOfferingsInRepPage wizardPage, boolean isInstall) {
		super(context, parent, 4096, 
				(isInstall ? new String[] { Messages.AvailableOfferingSection_checkForLatest_new} : new String[] { } ),
						 256);
		this.wizardPage = wizardPage;
		this.packages = new HashMap<IIdentity, PackageNode>();
		// Read once from the AgentInput singleton at construction; later changes to the mode are
		// not seen.
		isWizardMode = AgentInput.getInstance().getMode() == 1 && (AgentInput.getInstance().getWizardSubMode() != 8);
		isInstallFlow = isInstall;
		configureViewer(getCheckboxTreeViewer());
		getSection().setText(Messages.AvailableOfferingSection_header);
	}
	
	public AvailableOfferingSection(IFormContext context, Composite parent, IOfferingsInRepPage wizardPage){
		this(context, parent, wizardPage, true);
	}

	/**
	 * Creates the tree viewer part with the given buttons.
	 * 
	 * @see com.ibm.cic.agent.internal.ui.wizards.CheckboxTreeFilterSection#createViewerPart(java.lang.String[])
	 */
	protected StructuredViewerPart createViewerPart(String[] buttonLabels) {
		return new TreeViewerWithFilterPartAdapter(buttonLabels,buttonsOrientation,true);
	}
	
	/**
	 * This method builds the version tree, adding extensions offerings to their bases.  A base to
	 * which the offering extends may have a different platform than the extension offering, so 
	 * appropriate version nodes may need to be created.  We add the version of the extension to the 
	 * package representing the base offering, and add extension versions to all applicable base offerings. 
	 * For extensions listed as dependents, and not capabilities, we still may need create a 
	 * new version of the extension for each base it applies to.  For extensions, there will only ever be 
	 * one version per package, but for bases ,there may be multiple versions.
	 * The following cases are taken into consideration:
	 * 		-the extension offering provides a capability
	 * 		-the extension offering extends a base offering and is not listed as an optional extension
	 * 		-the extension offering shares the same identity as its base and does not provide a capability  
	 * 		-the extension offering extends no base offerings
	 * 
	 * @param jobs
	 */
	private void buildVersionTree(List jobs) {
		// Map that maps a capability ID to a list of all packages that provide this capability
		HashMap<String, ArrayList<PackageNode>> baseMap = new HashMap<String, ArrayList<PackageNode>>(); 
		
		// Map of all the offerings in jobs mapped by their IDs, this is so we don't need to check the map of packages to find the base 
		// when attaching extensions as we go through the jobs
		HashMap<String, PackageNode> allNodes = new HashMap<String, PackageNode>(); 

		// baseMap, allNodes and capabilityBaseNodes hold only bases from this call's jobs. When
		// called with just the newly found jobs, an extension can attach only to bases among those
		// jobs, while packages already in the map are reused and extended.
		Iterator iterator = jobs.iterator();
		// list of all eligible extension offerings
		ArrayList<AbstractJob> extensionNodes = new ArrayList<AbstractJob>();
		HashMap<String, PackageNode> capabilityBaseNodes = new HashMap<String, PackageNode>();

		// first create a node pointed to by each base offering
		// also collect the extension offerings so they can be attached to the correct bases 
		while (iterator.hasNext()) {
			AbstractJob job = (AbstractJob) iterator.next();

			IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
			if (offeringOrFix instanceof IOffering) {
				IOffering offering = (IOffering) offeringOrFix;
				if (Agent.isExtensionOffering(offering)) {
					extensionNodes.add(job);

				} else {
					IIdentity identity = offering.getIdentity();
					
					// packages outlives this call, so an identity seen before gets the new version
					// added to its existing node instead of a second package.
					PackageNode packageNode = (PackageNode) packages.get(identity);
					if (packageNode == null) {
						packageNode = new PackageNode(offering, isInstallFlow);
						// A package counts as installed when any version of the identity is
						// installed; a version node only when that exact offering is installed.
						if (installedOfferings.isInstalled(identity)) {
							packageNode.setInstalled(true);
						}
						packages.put(identity, packageNode);
					}
					
					// containsVersion makes a repeated job a no-op, so the same job can be
					// processed again without duplicating versions.
					if (!packageNode.containsVersion(job)) {
						VersionNode versionNode = packageNode.addVersion(job);
						if (installedOfferings.isInstalled(offering)) {
							versionNode.setInstalled(true);
							packageNode.setInstalled(true);
						}
					}

					String offeringId = offering.getIdentity().getId();
					capabilityBaseNodes.put(offeringId, packageNode);
					
					// map of all the offerings in the job mapped by their IDs, makes it easier to find the base when linking extensions as we go through the jobs
					allNodes.put(offeringId, packageNode);
				}
			}
		}
		
		for (PackageNode packageNode : capabilityBaseNodes.values()) {
			
			// Get all the capabilities that this package will need to satisfy
			IOffering offering = packageNode.getHighestVersionOffering();

			// Capabilities are read from the highest version offering only; the extension
			// properties of lower versions do not affect which extensions attach.
			Map<String, InstallCapability> capabilitiesToSatisfy = getCapabilitiesToSatisfy(offering);
			
			for (Map.Entry<String, InstallCapability> capability : capabilitiesToSatisfy.entrySet()) {
				
				String capId = capability.getKey();
				
				// add each capability that this base offering is dependent upon
				packageNode.addCapability(capId, capability.getValue());
				
				// Each capability id maps to every base that needs it, e.g. two bases both needing
				// "cap.x" give "cap.x" -> [baseA, baseB].
				if (baseMap.get(capId) == null) {
					baseMap.put(capId, new ArrayList<PackageNode>(Arrays.asList(packageNode)));
				} else {
					baseMap.get(capId).add(packageNode);
				}
			}
		}
		
		// now create extension versions for each base, but they exist in their own packages
		for (AbstractJob job : extensionNodes) {
			
			IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
			if (offeringOrFix instanceof IOffering) {
				ArrayList<PackageNode> basesToAttachTo = new ArrayList<PackageNode>();
				IOffering extOffering = (IOffering) offeringOrFix;
	
				IIdentity identity = extOffering.getIdentity();
				
				// If any extensionCapabilityRequired on this extension matches one of the capabilities found in the base map, create an PackageNode for every base
				// it is available to. If an extension provided by this extension offering is satisfied by multiple base offerings, all the versions of this
				// extension will be created under each base.
				String extCapability = OfferingProperty.getProvidesExtensionCapability(extOffering);
				
				//Note:  If an  offering needs to provide multiple capabilities, they will have to come from different extensions 
				
				String extCapId = OfferingProperty.extractCapabilityId(extCapability);
				VersionRange extCapVersion = OfferingProperty.extractCapabilityVersion(extCapability);
				
				if (extCapId != null && extCapId.isEmpty() == false) {
					ArrayList<PackageNode> bases = baseMap.get(extCapId);
					if (bases != null) {
						for (PackageNode base : bases) {
							InstallCapability baseCapability = base.getCapability(extCapId);
							
							// We check if the tolerance matches that of the extension's capability.  If it does, we attach the extension package to the base package.
							// Any extensions which remain without a base to add to will get added in their own package.
							if (!baseCapability.getTolerance().intersection(new VersionRange[]{extCapVersion}).isEmpty()) {
								basesToAttachTo.add(base);
							}
						}
					}
				}
				
				String extOtherBasesExtended = OfferingProperty.getIsExtensionOf(extOffering);
				
				if(extOtherBasesExtended != null && extOtherBasesExtended.isEmpty() == false) {
					// get list of base offering IDs
					List<String> baseIds = Arrays.asList(extOtherBasesExtended.split("\\s*,\\s*")); //$NON-NLS-1$
					if (baseIds != null) {
						for (String baseId : baseIds) {
							PackageNode base = allNodes.get(baseId);
							if (base != null) {
								basesToAttachTo.add(base);
							}
						}
					}
				}
				
				/*
				 * firstJob makes sure the original job is reused for the first base only; every other base
				 * gets a newly created job for the same extension offering.
				 */
				AbstractJob firstJob = job;
				for (PackageNode baseNode : basesToAttachTo) {
					IOffering offering = baseNode.getOffering();
					// The key joins the extension id and the base display name, e.g. "ext.x" and
					// "Base A" give "ext.xBase A". Each base therefore gets its own copy of the
					// extension package, and bases with the same name share one.
					IIdentity extIdentity = new SimpleIdentity(identity.getId() + offering.getName());
					
					// we need to create a unique identity so extensions aren't being grouped under just the offering ID's when there
					// could be multiple extensions for the base offerings
					PackageNode packageNode = (PackageNode) packages.get(extIdentity);
					
					if (packageNode == null) {
						packageNode = new PackageNode(extOffering, isInstallFlow);
					}
					
					if (installedOfferings.isInstalled(identity)) {
						packageNode.setInstalled(true);
					}
					
					if (!packageNode.containsVersion(job)) {
						AbstractJob newJob;
						// we set the job for the first one so that the checked status of the extension persist, as
						// well as what other offerings to install checkbox were selected						
						if (firstJob != null) {
							newJob = firstJob;
							firstJob = null;
						} else {
							// Every base after the first gets a fresh job for the same offering,
							// so one extension offering can produce several jobs, one per base.
							newJob = wizardPage.createJob(extOffering);
							// Adding to jobs here does not disturb iteration, because the first
							// loop over jobs has already finished.
							jobs.add(newJob);
							
							// When jobs is a subset, such as the newly found jobs, the page list
							// must get the new job too, since getSelectedJobs reads the page list.
							// When jobs is the page list itself, this check avoids adding the job
							// twice.
							if (jobs != wizardPage.getJobs()) {
								wizardPage.getJobs().add(newJob);
							}
						}
						
						// The base id records which base this copy of the extension belongs to.
						newJob.setBaseId(offering.getIdentity().getId());
						
						VersionNode versionNode = packageNode.addVersion(newJob);
						if (installedOfferings.isInstalled(extOffering)) {
							versionNode.setInstalled(true);
							packageNode.setInstalled(true);
						}
					}
					if(extCapId != null && extCapId.isEmpty() == false) {
						// We set the extension node to provide the capabilities it does.  This is here in case we ever have more than one capability provided
						// from the same extension.  
						packageNode.setCapabilityProvided(extCapId, extCapVersion);
					}
					
					// Making sure we have an extension node as a child of the base node
					if (baseNode.getChildren().contains(packageNode) == false) {
						// The link runs both ways. A non-null base node is what removes this
						// package from the roots at the end of the method, and checkItem uses it
						// to check the base when the extension is checked.
						baseNode.addChild(packageNode);
						packageNode.setBaseNode(baseNode);
					}
					
					packages.put(extIdentity, packageNode);
				}
				// Make sure there is always a package responsible for creating the version node, even if an offering 
				// doesn't extend any other offering, or it extends a base that doesn't include the current platform.
				if (basesToAttachTo.isEmpty() || capabilityBaseNodes.size() > basesToAttachTo.size()) {
					PackageNode packageNode = (PackageNode) packages.get(identity);
					
					if (packageNode == null) {
						packageNode = new PackageNode(extOffering, isInstallFlow);
					}

					if (installedOfferings.isInstalled(identity)) {
						packageNode.setInstalled(true);
					}
					
					if (!packageNode.containsVersion(job)) {
						VersionNode versionNode = packageNode.addVersion(job);
						
						if (installedOfferings.isInstalled(extOffering)) {
							versionNode.setInstalled(true);
							packageNode.setInstalled(true);
						}
					}
					packages.put(identity, packageNode);
				}
			}
		}
		// This runs before the pruning below so that extension packages attached to a base also
		// get a recommended version; once pruned they are no longer in packages.
		detectRecommendedVersions();
		
		Iterator<Map.Entry<IIdentity, PackageNode>> iter = packages.entrySet().iterator();
	
		// We loop through to make sure the only packages which appear as roots are the ones
		// with no parent bases (i.e. base packages themselves and extensions with no applicable bases)
		while (iter.hasNext()) {
		    Map.Entry<IIdentity, PackageNode> entry = iter.next();
		    if (entry.getValue().getBaseNode() != null) {
		    	// Attached extension packages leave the map here but stay reachable as children of
		    	// their base. From now on packages holds only roots, so every later loop over
		    	// packages.values() sees root packages only. That covers checkDefaultJobs,
		    	// reselectPackages, uncheckInstalledJobs and resetSupportCurrentPlatform.
		    	iter.remove();
		    }
		}
	}
		
	/**
	 * Marks one recommended version per package: the highest version that can be installed. When
	 * none can, the highest unavailable one is marked, so the package still shows a version under
	 * the recommended-only filter.
	 */
	private void detectRecommendedVersions() {
		for (Iterator iterator = packages.values().iterator(); iterator.hasNext();) {
			PackageNode packageNode = (PackageNode) iterator.next();

			VersionNode recommendedVersionNode = null;
			VersionNode latestUnavailableVersionNode = null;
			for (Iterator versions = packageNode.getVersionNodes().iterator(); versions.hasNext();) {
				VersionNode versionNode = (VersionNode) versions.next();
				// Unavailable versions are tracked only until an installable one is found; after
				// that the fallback is not needed.
				if (versionNode.isUnavailable() && recommendedVersionNode == null) {
					// track the latest unavailable version
					if (latestUnavailableVersionNode == null) {
						latestUnavailableVersionNode = versionNode;
					} else {
						Version latestVersion = latestUnavailableVersionNode.getOffering().getVersion();
						Version currentVersion = versionNode.getOffering().getVersion();
						if (currentVersion.compareTo(latestVersion) > 0) {
							latestUnavailableVersionNode = versionNode;
						}
					}
				}
				if (!versionNode.canBeInstalled())
					continue;

				// No recommended version yet
				if (recommendedVersionNode == null) {
					recommendedVersionNode = versionNode;
				} else {
					// Compare versions
					Version recommendedVersion = recommendedVersionNode.getOffering().getVersion();
					Version currentVersion = versionNode.getOffering().getVersion();
					// Only a strictly greater version replaces the candidate; on equal versions
					// the first one visited stays recommended.
					if (currentVersion.compareTo(recommendedVersion) > 0) {
						recommendedVersionNode.setRecommended(false);
						recommendedVersionNode = versionNode;
					}
				}
			}
			if (recommendedVersionNode == null && latestUnavailableVersionNode != null) {
				// if there is no version that is available to the user, make the unavailable one as recommended so it will be displayed.
				recommendedVersionNode = latestUnavailableVersionNode;
			}

			if (recommendedVersionNode != null) {
				recommendedVersionNode.setRecommended(true);
				// The package's name, image and extension checks read this offering, so they
				// follow the recommended version, not the first one added.
				packageNode.setOffering(recommendedVersionNode.getOffering());
			}
		}
	}
	
	
	/**
	 * Looks only two levels deep. Returns the first checked child item under the first checked
	 * root that has one, or null when no root is checked or the tree is empty.
	 */
	private TreeItem getFirstCheckedItem(TreeViewer viewer){
		Tree tree = viewer.getTree();
		if(tree.getItemCount() > 0){
			TreeItem [] items = tree.getItems();
			for(TreeItem item : items){
				if(item.getChecked()){
					//get children
					TreeItem [] packageItems = item.getItems();
					for(TreeItem packageItem : packageItems ){
						if( packageItem.getChecked()){
							return packageItem;
						}
					}
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Prefers the first checked child, otherwise the first root; an empty tree leaves the
	 * selection unchanged.
	 */
	public void primeSelection(){
		TreeViewer viewer = getTreePart().getTreeViewer();
		if(viewer != null){
			TreeItem firstCheckedPkgItem = getFirstCheckedItem(viewer);
			if( firstCheckedPkgItem != null ){
				viewer.setSelection(new StructuredSelection(firstCheckedPkgItem.getData()));
			}
			else{
				Tree tree = viewer.getTree();
				if(tree.getItemCount() > 0){
					TreeItem item = tree.getItem(0);
					viewer.setSelection(new StructuredSelection(item.getData()));
				}
			}
		}
	}
	
	/*
	 * @see CheckboxTreeFilterSection#buttonSelected(int)
	 */
	protected void buttonSelected(int index) {
		// Index 0 is the only button, and only install flow has it. Flags from a previous search
		// are cleared first, because the search sets them from a worker thread and the UI thread
		// reads them afterwards.
		if (index == 0) { // "search for update"
			searchForUpdateWasCanceled[0] = false;
			installNewerIM[0] = false;
			checkForUpdateButtonWasClicked = true;
			searchForOtherVersionsExtensions();
		}
	}

	/**
	 * All the jobs which have no error at this moment will be checked as recommended
	 */
	private void checkDefaultJobs() {
		// Versions selected before the tree existed stay checked only when their prerequisite
		// bundles pass and the version can be installed. The rest are only deselected in the
		// model, with no viewer change. A version without a job counts as passing.
		CheckboxTreeViewer viewer = getCheckboxTreeViewer();
		for (Object element : packages.values()) {
			PackageNode nextPackage = (PackageNode) element;

			for (Iterator versionIterator = nextPackage.getVersionNodes().iterator(); versionIterator.hasNext();) {
				VersionNode versionNode = (VersionNode) versionIterator.next();

				if (versionNode.isSelected()) {		// then give the selected jobs a second chance
					AbstractJob job = versionNode.getJob();
					IStatus precheckStatus = Status.OK_STATUS;
					if(job != null) {
						precheckStatus = AgentUIUtils.runPrecheckBundles(job);
					}
					if (!StatusUtil.isErrorOrCancel(precheckStatus) && versionNode.canBeInstalled()) {
						elementChecked(viewer, versionNode, true);
						// Keeps at most one checked version per package, then refreshes the
						// package's check and gray state.
						uncheckSiblings(viewer, versionNode);
						updateParents(viewer, versionNode.getParent(), true);
					} else {
						versionNode.setSelected(false);
					}
				}
			}
		}
	}

	/*
	 * @see CheckboxTreeViewerPart#checkItem(CheckboxTreeViewer, Object, boolean, boolean)
	 */
	
	@Override
	protected void checkItem(CheckboxTreeViewer viewer, Object element, boolean checked, boolean grayed) {
		// Select only one version node of a package.  
		super.checkItem(viewer, element, checked, grayed);
		// The model's selected flag follows the visual check, so later loops that read isSelected
		// agree with the tree.
		if (element instanceof PackageNode) {
			PackageNode pNode = (PackageNode) element;
			pNode.setSelected(checked);
		}

		if (element instanceof VersionNode) {
			((VersionNode) element).setSelected(checked);
			// Checking a version unchecks and deselects the other versions of the same package.
			if (checked == true) {
				uncheckSiblings(viewer, element);
			}
			viewer.update(element, null);
		} else {
			if (checked == true && element instanceof PackageNode) {
				PackageNode pNode = (PackageNode) element;

				IOffering offering = pNode.getOffering();
				
				// Checking a base package also checks the extensions its selected version needs.
				// Only the first selected version child is used, hence the break. Checking an
				// extension package instead checks its base, unless the base is already installed.
				if (!Agent.isExtensionOffering(offering)) {
					// If we are checking a version node of the package, all requiredExtensions for the offering are checked, as well as
					// one optional extension whose preferList matches with the parent offering of the capability.
					for (Object child : pNode.getChildren()) {
						if (child instanceof VersionNode) {
							VersionNode vNode = (VersionNode) child;
							if (vNode.isSelected()) {
								IOffering vOffering = vNode.getOffering();
								
								Map<String, InstallCapability> capabilitiesToSatisfy = getCapabilitiesToSatisfy(vOffering);
								
								// Now check the first preferList in the package
								for (InstallCapability requiredCapability : capabilitiesToSatisfy.values()) {
									if (requiredCapability != null) {
										satisfyCapability(pNode, requiredCapability.getId(), requiredCapability.getTolerance(), requiredCapability.getPreferList(), checked, viewer);
									}
								} 
								break;
							}
						}
					}
				} else {
					// If the item checked is an extension offering, it is of PackageNode type, not VersionNode.  
					// It is automatically checked, then, if its baseNode exists in the list, check the base node.
					pNode.setSelected(checked);
					PackageNode baseNode = pNode.getBaseNode();
					if(baseNode != null && !baseNode.isInstalled()){
						packageChecked(viewer, pNode.getBaseNode(), checked);
					}
				}
			}
		}
	}
	// This method creates a Map of capabilities with their tolerance and list of preferred extension offerings for each offering specified
	// as optional or required within the passed in IOffering
	private Map<String, InstallCapability> getCapabilitiesToSatisfy(IOffering vOffering) {
		
		// Returns capability id -> InstallCapability built from the offering's optional and
		// required extension properties. An offering with neither property yields an empty map.
		Map<String, InstallCapability> capabilitiesToSatisfy = new HashMap<>();

		
		// Here in the capabilityPlatformExclusions property, we map the excluded set of platforms with the capability they are excluded from.  The 
		// String is the capability id as the key, then the platforms are the value.  This allows us to check whether there is a platform exclusion 
		// on a capability quickly when we go through the optional and required extension properties.
		String excludedProperty = OfferingProperty.getCapabilityPlatformExclusions(vOffering);
		Map<String, String> excludedCapsByPlatform = new HashMap<>();
		if (excludedProperty != null && excludedProperty.isEmpty() == false) {
			// Exclusions are ';'-separated "capId:platforms" pairs; the platform text goes to
			// PlatformFilter as is.
			String [] excludeProps = excludedProperty.split(";");
			for (String excludeProp : excludeProps) {
				String [] capAndPlatforms = excludeProp.split(":");
				excludedCapsByPlatform.put(capAndPlatforms[0], capAndPlatforms[1]);
			}
		}
	
		// The optionalExtensions property is a list of capability:version:CSV entries, where the CSV is a comma-seperated list of extensions that 
		// could satisfy the capability.
		String optional = OfferingProperty.getOptionalExtensions(vOffering);
		if (optional != null && optional.isEmpty() == false) {
			// Get all the extension set strings, which contain required capabilities and preference lists
			String [] capabilitySet = optional.split(";");
			// Each ';'-separated entry carries the capability text before its first ':' and the
			// prefer list after its last ':'.
			for (String capabilityProp : capabilitySet) {
				// This splits the string into the first required capability, and the extension CSVs.  
				String [] props = capabilityProp.split(":");
							
				// extract the actual capability ID and Version Ranges
				String capability = props[0];
				String capId = OfferingProperty.extractCapabilityId(capability);
				VersionRange capVer = OfferingProperty.extractCapabilityVersion(capability);
				String excludedPlatforms = excludedCapsByPlatform.get(capId);
				
				boolean skipCapability = false;

				if (excludedPlatforms != null) {
					PlatformFilter f = new PlatformFilter(excludedPlatforms);
					IStatus isExcluded = f.matchesPlatform(Platform.getOS(), Platform.getOSArch());
					if (isExcluded.isOK()) {
						skipCapability = true;
					}
				}
				
				// if the capability is excluded on our platform, stop processing the remaining capabilities
				if (skipCapability) {
					break;
				} 
						
				String extensionCSVs = capabilityProp.substring(capabilityProp.lastIndexOf(":")+1);
				// Splits only on commas outside double quotes: a comma splits when an even number
				// of quotes follows it. E.g. a,"b,c",d gives [a, "b,c", d], with the quotes kept.
				String [] preferList = extensionCSVs.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)"); //$NON-NLS-1$
				
				InstallCapability cap = new InstallCapability(capId, false, capVer, Arrays.asList(preferList));
				capabilitiesToSatisfy.put(capId, cap);
			}
		}
		
		// Now do the same for requiredExtensions property, which contains required capabilities
		String requires = OfferingProperty.getRequiresExtensions(vOffering);
		// Required entries are read after optional ones, so a capability id present in both ends
		// with the required entry's range and prefer list.
		if (requires != null && requires.isEmpty() == false) {
			
			// Get all the extension set strings, which contain required capabilities and preference lists
			String [] capabilitySet = requires.split(";");
			for (String capabilityProp : capabilitySet) {
				// This splits the string into the first required capability, and the extension CSVs.  
				String [] props = capabilityProp.split(":");
							
				// extract the actual capability ID and Version Ranges
				String capability = props[0];
				String capId = OfferingProperty.extractCapabilityId(capability);
				VersionRange capVer = OfferingProperty.extractCapabilityVersion(capability);
				
				String excludedPlatforms = excludedCapsByPlatform.get(capId);
				boolean skipCapability = false;

				if (excludedPlatforms != null) {
					PlatformFilter f = new PlatformFilter(excludedPlatforms);
					IStatus isExcluded = f.matchesPlatform(Platform.getOS(), Platform.getOSArch());
					if (isExcluded.isOK()) {
						skipCapability = true;
					}
				}
				
				// if the capability is excluded on our platform, stop processing the remaining capabilities
				if (skipCapability) {
					break;
				} 
				
				String extensionCSVs = capabilityProp.substring(capabilityProp.lastIndexOf(":")+1);
				String [] preferList = extensionCSVs.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)"); //$NON-NLS-1$
				
				InstallCapability cap = new InstallCapability(capId, false, capVer, Arrays.asList(preferList));
				capabilitiesToSatisfy.put(capId, cap);
			}
		}
		
		return capabilitiesToSatisfy;
	}

	/**
	 * Does nothing when an already selected extension child provides the capability in a range
	 * intersecting versionNeeded. Otherwise it walks the prefer list in order and checks every
	 * child package whose id matches and whose range intersects; the first id with a match ends
	 * the walk. A null or empty prefer list, or no matching entry, leaves the capability
	 * unsatisfied without notice.
	 */
	private void satisfyCapability(PackageNode pNode, String capabilityNeeded, VersionRange versionNeeded, List<String> preferList, boolean checked, CheckboxTreeViewer viewer) {
		// Iterates through the preflist; the extension chosen to satisfy the capability gets selected through packageChecked, as well
		// as all of its required capabilities.  
		
		if (preferList != null && preferList.isEmpty() == false) {
			Boolean capabilitySatisfied = false;
			for (Object c : pNode.getChildren()) {
				if (c instanceof PackageNode) {
					PackageNode extNode = (PackageNode) c;
					InstallCapability providedCap = extNode.getCapabilityProvided();
					if (extNode.isSelected() && providedCap != null && providedCap.getId().equals(capabilityNeeded) == true) {
						if(!versionNeeded.intersection(new VersionRange[]{providedCap.getTolerance()}).isEmpty()){
							capabilitySatisfied = true;
						}
					}
				}
			}
			for(String s : preferList) {
				// iterate through the preferred list until finding an extension we can install
				if (capabilitySatisfied) {
					break;
				}
				List children = pNode.getChildren();
				for(Object c: children){
					if(c instanceof PackageNode){
						PackageNode child = (PackageNode)c;
						if (s.equals(child.getOffering().getIdentity().getId())){
							if( ! versionNeeded.intersection(new VersionRange[]{child.getCapabilityProvided().getTolerance()}).isEmpty()){
								capabilitySatisfied = true;
								child.setSelected(checked);
								packageChecked(viewer, c, checked);
							}

						}
					}
				}
			}
		}
		return;
	}
	
	/*
	 * @see AbstractCheckboxTreeViewerPart#configureViewer(TreeViewer)
	 */
	protected void configureViewer(TreeViewer viewer) {
		// Called from the constructor. createInstalledOfferings must run before buildVersionTree,
		// which reads installedOfferings for every node.
		super.configureViewer(viewer);
		contentProvider = new BaseJobContentProvider();
		viewer.setLabelProvider(new JobLabelProvider(DisplayKeeper.INSTANCE.getDisplay()));
		viewer.setContentProvider(contentProvider);
		viewer.setSorter(new OfferingSorter());
		recommendedFilter = new RecommendedFilter();
		viewer.addFilter(recommendedFilter);
		viewer.addFilter(new PekFilter()); 
		viewer.addFilter(new NewAgentFilter());
		
		createColumns(viewer);
		createInstalledOfferings();
		
		try{
			// A RuntimeStatusException while building is reported and ends setup here: the viewer
			// gets no input, no selection listener and no filter box.
			buildVersionTree(wizardPage.getJobs());
		}catch(RuntimeStatusException rse){
			AgentUI.reportException(rse);
			return;
		}

		viewer.setInput(getRootNodes());
		viewer.expandAll();
		setTopItemVisible(viewer);
		
		// check for update is disabled at first in wizard mode 
		if(isWizardMode){
			// In wizard mode the button starts disabled and changeCheckForUpdateButtonStatus
			// enables it once a job or offering is selected. Otherwise it starts enabled only when
			// something is installed.
			getTreePart().setButtonEnabled(0,false);
		}
		else{
			getTreePart().setButtonEnabled(0, !installedOfferings.isEmpty());
		}
		
		if (this.isInstallFlow) {
			// Default checks must come before setSelection so the page receives the jobs that
			// survived checkDefaultJobs.
			checkDefaultJobs();
			wizardPage.setSelection(getSelectedJobs());
		}
		final TreeViewer finalViewer = viewer;
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e) {
				changeCheckForUpdateButtonStatus(finalViewer);
			}
		});
		filterBoxPart.setFilterContainerVisible(true);
		
		if (isWizardMode) {
			List selectedJobs = AgentUIUtils.getSelectedJobs(wizardPage.getJobs());
			int selectedPkgNum = selectedJobs.size();
			// The hint counts jobs already selected, e.g. 3 selected gives the multi message with
			// 3; with none, no hint is set.
			if (selectedPkgNum == 1) {
				filterBoxPart.setSelectionHint(Messages.AvailableOfferingSection_pkgSelected_single);
			} else if (selectedPkgNum > 1) {
				filterBoxPart.setSelectionHint(NLS.bind(Messages.AvailableOfferingSection_pkgSelected_multi, selectedPkgNum));
			}
		}
		AgentUIUtils.showOrHideFilterBoxAsync(finalViewer, filterBoxPart);
	}

	private void setTopItemVisible(TreeViewer viewer) {
		Tree tree = viewer.getTree();
		if (tree.getItemCount() > 0) {
			TreeItem item =  tree.getItem(0);
			tree.setTopItem(item);
		}
	}

	/**
	 * Only in wizard mode. A version that does not tolerate the running agent is unchecked, the
	 * page gets the new job set, and then the repositories are searched for an agent update.
	 */
	protected void checkJobsToleranceForAgent() {
    if(isWizardMode == false)
      return;		// not in wizard mode. system was already checked.
		
		if (!uncheckJobsThatDontTolerateAgent()) {
			return; // no need to change check for update.
		}
		wizardPage.setSelection(getSelectedJobs()); /* Resets the jobs based on the changes above (uncheckJobsThatDontTolerateAgent) */
		checkForAgentUpdate();
	}
	/**
   * 
   * This is to check whether there is newer version of the agent in the repo.  It doesn't install the
   * newer version directly.  This method will be called  from checkForAgentUpdate().
   *
   * @param status - The status of the precondition checker;
   * @param mandatoryUpdate -  A true or false, true if we are checking for a mandatory update to
   * 							the installation manager.
   * @param monitor - The progress monitor
   * @return boolean will return true if the update is manditory, otherwise return false
   */
  private boolean checkForAgentUpdate(IStatus[] status, boolean mandatoryUpdate, IProgressMonitor monitor) {
  
    AbstractJob selectedAgentJob = getSelectedAgentJob();
    if (selectedAgentJob != null) {
      AbstractJob[] updateAgentJob = new AbstractJob[1];
      status[0] = UpdateAgentUtils.checkForNewerVersionAgent(selectedAgentJob, updateAgentJob, monitor);
      
      // An update counts only when a job came back and the status is a CicMultiStatus; any other
      // result falls through to false.
      if (updateAgentJob[0] != null && status[0] instanceof CicMultiStatus) {
        /**
         * If there is a newer IM in the repo, then there will be agent job.
         */
    	  if (status[0].isOK()) {
    		  installNewerIM[0] = true;
    		  // Marks the update offering as processed and replaces every job on the page with the
    		  // single agent update job; the user's other choices are dropped here.
    		  wizardPage.getProcessedOfferings().add(updateAgentJob[0].getOffering());
    		  List selectedJobList = wizardPage.getJobs();
    		  selectedJobList.clear();
    		  selectedJobList.add(updateAgentJob[0]);
    		  return true; // update agent
        	} else if (status[0].getCode() == -50) {
        		// the user canceled the operation
          		status[0] = Statuses.ST.createMultiStatusWithChild(Status.CANCEL_STATUS,
        				null, new Object[0]);
          		// there is a newer IM job however, so return mandatoryUpdate, ensures we stay on the same page.
        		return mandatoryUpdate;
        	} 
      }
    }
    else {   /* -+ If there is no agent jobs selected */
      // With no agent job selected, only the service repositories are checked. Cancel returns
      // mandatoryUpdate; an error, or any code other than -51, returns true so the caller stops.
      status[0] = UpdateAgentUtils.checkForAgentUpdateNDisplayServiceRepStatus(monitor);
      if (StatusUtil.isCancel(status[0])) {
    	  return mandatoryUpdate;
      }  
      if(StatusUtil.isError(status[0]) || status[0].getCode() != -51){
    	  return true;
      } 
    }
    	
    return false;
  }

  private void checkForAgentUpdate() {
    final IStatus[] status = new IStatus[] { Status.OK_STATUS };
    installNewerIM[0] = false;
    
    IRunnableWithProgress runnable = new IRunnableWithProgress() {
      public void run(IProgressMonitor monitor) {
        // The return value is not used; installNewerIM[0] carries the outcome back.
        checkForAgentUpdate(status, true, monitor);
      }
    };
    try {
      // Forked run: status is written on a worker thread and read here after the call returns.
      CicCommonUiPlugin.getDefault().runWithSocketMonitor(true /*fork*/, runnable);
      if (StatusUtil.isErrorOrCancel(status[0]))
        return;
      // Navigation happens only when no error or cancel came back and a newer agent was found.
      if (installNewerVersionOfIM())
        return;
    }
    catch (InvocationTargetException e) {
      AgentUI.reportException(e);
    }
    catch (InterruptedException e) {
      AgentUI.reportException(e);
    }
  }

	/**
	 * Returns whether anything was unchecked. The first failing version becomes the tree selection
	 * so the user sees which one it was.
	 */
	private boolean uncheckJobsThatDontTolerateAgent() {
		// check uncheck mandatory bundles
		CheckboxTreeViewer viewer = getCheckboxTreeViewer();

		boolean uncheckedJob = false;

		// Get the root nodes in the order they are displayed in the Tree so that
		// the first unchecked node gets selected.
		List rootNodes = getRootNodesInOrder();

		for (Iterator packageIterator = rootNodes.iterator(); packageIterator.hasNext();) {
			PackageNode nextPackage = (PackageNode) packageIterator.next();
			for (Iterator versionIterator = nextPackage.getVersionNodes().iterator(); versionIterator.hasNext();) {
				VersionNode versionNode = (VersionNode) versionIterator.next();
				if (versionNode.isSelected() && !versionNode.getToleranceStatus().isOK()) {
					if (!uncheckedJob) {
						viewer.setSelection(new StructuredSelection(versionNode));
						uncheckedJob = true;
					}
					elementChecked(viewer, versionNode, false);
					updateParents(viewer, versionNode.getParent(), false);
				}
			}
		}
		return uncheckedJob;
	}

	/**
	 * Only expanded packages are returned, including expanded extension packages; collapsed
	 * packages are skipped.
	 */
	private List getRootNodesInOrder() {
		CheckboxTreeViewer viewer = getCheckboxTreeViewer();
		ArrayList rootNodes = new ArrayList();
		Object[] expandedElements = viewer.getExpandedElements();
		for (Object object : expandedElements) {
			if (object instanceof PackageNode) {
				rootNodes.add(object);
			}
		}
		return rootNodes;
	}

	/**
	 * The specified jobs are not to be installed so uncheck any packages which correspond to these selected jobs
	 * @param installedSelectedJobs - a List of AbstractJobs to disable for installation 
	 */
	private void uncheckInstalledJobs(List installedSelectedJobs) {

		CheckboxTreeViewer viewer = getCheckboxTreeViewer();

		for (Object element : packages.values()) {
			PackageNode nextPackage = (PackageNode) element;

			for (Iterator versionIterator = nextPackage.getVersionNodes().iterator(); versionIterator.hasNext();) {
				VersionNode versionNode = (VersionNode) versionIterator.next();
				AbstractJob job = versionNode.getJob();

				if (versionNode.isSelected() && installedSelectedJobs.contains(job)) {
					elementChecked(viewer, versionNode, false);
					updateParents(viewer, versionNode.getParent(), false);
				}
			}
		}
	}
	
	
	
	/** This method checks if the selected offerings are already installed.
	 * 
	 * Choosing OK leaves the package checked. Choosing Cancel makes them unchecked. 
	 */
	protected void checkInstalledOfferings() {

		// Because this method may be called when we want to install a newer version of the IM, verify if there are installed offerings first
		List installedSelectedJobs = getInstalledSelectedJobs();
		// When nothing selected is installed, no dialog is shown.
		if (installedSelectedJobs.size() <= 0) {
			return;
		}
		List installedSingletonJobs = new ArrayList();
		List installedNonSingletonJobs = new ArrayList();
		for (int i = 0; i < installedSelectedJobs.size(); i++) {
			AbstractJob job = (AbstractJob) installedSelectedJobs.get(i);
			IOffering selectedOffering = job.getOffering();
			if (selectedOffering != null) {
				IOffering installedOffering = installedOfferings.getInstalled(selectedOffering.getIdentity());
				// A job counts as singleton when either the selected or the installed offering is
				// one. Non-singleton jobs join the dialog only when the offering asks for it; the
				// rest stay checked with no prompt.
				if (isSingletonOffering(selectedOffering) || isSingletonOffering(installedOffering)) {
					installedSingletonJobs.add(job);
				} else if (OfferingProperty.showHasBeenInstalledDialog(selectedOffering)) { 
					// check if offering has set showHasBeenInstalledDialog to be false
					installedNonSingletonJobs.add(job);
				}
			}
		}
		
		boolean continueInstall = true;
		if (installedSingletonJobs.size() > 0 || installedNonSingletonJobs.size() > 0) {
			continueInstall = confirmInstalledOfferings(installedSingletonJobs, installedNonSingletonJobs);
		}
	
		if (!continueInstall) {
			// Declining unchecks every installed selected job, including those left out of the
			// dialog.
			uncheckInstalledJobs(installedSelectedJobs);
			wizardPage.setSelection(getSelectedJobs());
			return;
		}
		
		// Even after continuing, singleton jobs are unchecked.
		if (installedSingletonJobs.size() > 0) {
			uncheckInstalledJobs(installedSingletonJobs);
			wizardPage.setSelection(getSelectedJobs());
		}
		return;
	}
	/*
	 * Returns AbstractJob's which have already got an offering (package) installed
	 */
	private List getInstalledSelectedJobs() {
		List result = new ArrayList();
		AbstractJob[] selectedJobs = getSelectedJobs();
		for (AbstractJob job : selectedJobs) {
			IOffering offering = job.getOffering();
			// agent and PEK offerings are skipped
			if (offering == null) {
				continue;
			}
			if (AgentUI.getDefault().getAgent().isAgentOffering(offering) || 
					LicenseUtils.isPEKOffering(offering)) {
				continue;
			}
			if (installedOfferings.isInstalled(offering) ||
					installedOfferings.isInstalled(offering.getIdentity())) {
				result.add(job);
			}
		}
		return result;
	}
	/*
	 * Resets the viewer content based on the jobs that are used to create the wizard page.
	 */
	protected void resetTreeViewer(){
		// packages must be cleared first, or buildVersionTree would add versions to the old nodes.
		packages.clear();
		buildVersionTree(wizardPage.getJobs());
		
		TreeViewer viewer = getCheckboxTreeViewer();
		viewer.setInput(getRootNodes());
		viewer.expandAll();
		setTopItemVisible(viewer);
		checkDefaultJobs();
		wizardPage.setSelection(getSelectedJobs());
		primeSelection();
		AgentUIUtils.showOrHideFilterBoxAsync(viewer, filterBoxPart);
	}
	
	/**
	 * Tells the user which selected offerings are already installed and asks whether to continue.
	 * 
	 * @return boolean - true if the user chooses to continue
	 */
	private boolean confirmInstalledOfferings(List installedSingletonJobs, List installedNonSingletonJobs) {
		// With no non-singleton jobs the result is always false, so every installed selected job
		// gets unchecked. The error dialog appears only when some selected singleton is newer than
		// an installed instance; otherwise they are unchecked with no dialog.
		boolean displaySingletonOfferingErrorDlg = false;
		// installed offering instance for singleton
		List installedSingletonOfferingInstance = new ArrayList();
		// installed offering instance for non-singleton
		List installedNonSingletonOfferingInstance = new ArrayList();
		
		int installedSingletonOfferingNum = 0;
		String singletonMsg = ""; //$NON-NLS-1$
		if (installedSingletonJobs.size() > 0) {
			StringBuffer singletonOfferingNames = new StringBuffer();
			for (int i = 0; i < installedSingletonJobs.size(); i++) {
				AbstractJob job = (AbstractJob) installedSingletonJobs.get(i);
				IOffering offering = job.getOffering();
				if (offering != null) {
					installedSingletonOfferingNum++;
					if (singletonOfferingNames.length() > 0) {
						singletonOfferingNames.append(", "); //$NON-NLS-1$
					}
					singletonOfferingNames.append(offering.getName());
					
					List installedOfferingList = installedOfferings.getInstalledList(offering.getIdentity());
					if (!installedOfferingList.isEmpty()) {
						installedSingletonOfferingInstance.addAll(installedOfferingList);
						Version currentSelectedOfferingVer = offering.getVersion();
						for (Iterator it = installedOfferingList.iterator(); it.hasNext(); ) {
							IOffering installedOffering = (IOffering) it.next();
							Version installedOfferingVer = installedOffering.getVersion();
							// check if the to be installed offering has a newer version than any of the installed instances.
							if (installedOfferingVer.compareTo(currentSelectedOfferingVer) < 0) {
								if (!displaySingletonOfferingErrorDlg) {
									displaySingletonOfferingErrorDlg = true;
								}
								break;
							}
						}
					}
				}
			}
			
			if (installedSingletonOfferingNum > 1) {
				singletonMsg = NLS.bind(Messages.AvailableOfferingPage_singleton_multiple, singletonOfferingNames.toString());
			} else {
				singletonMsg = NLS.bind(Messages.AvailableOfferingPage_installedPkg_singleton, singletonOfferingNames.toString());
			}
		}
		
		int installedNonSingletonOfferingNum = 0;
		String nonSingletonMsg = "";//$NON-NLS-1$
		if(installedNonSingletonJobs.size() > 0) {
			StringBuffer offeringNames = new StringBuffer();
			for (int i = 0; i < installedNonSingletonJobs.size(); i++) {
				AbstractJob job = (AbstractJob) installedNonSingletonJobs.get(i);
				IOffering offering = job.getOffering();
				if (offering != null) {
					installedNonSingletonOfferingNum++;
					if (offeringNames.length() > 0) {
						offeringNames.append(", "); //$NON-NLS-1$
					}
					offeringNames.append(offering.getName());
					
					List installedOfferingList = installedOfferings.getInstalledList(offering.getIdentity());
					if (!installedOfferingList.isEmpty()) {
						installedNonSingletonOfferingInstance.addAll(installedOfferingList);
					}
				}
			}
			nonSingletonMsg = NLS.bind(Messages.AvailableOfferingPage_singlePkgIntalled, offeringNames.toString());
			// More than one name replaces the single-package message with the multiple one.
			if (installedNonSingletonOfferingNum > 1) {
				nonSingletonMsg = NLS.bind(Messages.AvailableOfferingPage_multiplePkgInstalled, offeringNames.toString());
			}
		}
		
		StringBuffer msgToDisplay = new StringBuffer();
		
		if (installedSingletonOfferingNum > 0) {
			msgToDisplay = new StringBuffer(singletonMsg);
		} 
		
		if (installedNonSingletonOfferingNum == 0) {	// not show a warning dialog if all selected are singleton offerings
			if (displaySingletonOfferingErrorDlg) {
				String whatToDoMsg = Messages.AvailableOfferingPage_singletonPkg_whatToDo;
				if (isWizardMode) {
					whatToDoMsg = Messages.AvailableOfferingPage_singletonPkg_whatToDo_wzdMode;
				}
				msgToDisplay.append("\n\n");//$NON-NLS-1$
				msgToDisplay.append(whatToDoMsg);
				CicMultiStatus displayStatus = (CicMultiStatus) Statuses.ERROR.getMultiStatus(msgToDisplay.toString(), new Object[0]);
				IStatus status;
				for (int i = 0; i < installedSingletonOfferingInstance.size(); i++) {
					IOffering offering = (IOffering) installedSingletonOfferingInstance.get(i);
					status = Statuses.ERROR.get(Messages.AvailableOfferingPage_installedPkg_singleton, AgentUIUtils.getOfferingOrFixLabel(offering));
					displayStatus.add(status);
				}
				WrapDetailUIDErrorDialog.openError(getCheckboxTreeViewer().getTree().getShell(),
						Messages.AvailableOfferingPage_alreadyInstalledDialogTitle, 
						null,
						displayStatus); 
				return false;
			}
			return false;
		} else {
			if (msgToDisplay.length() > 0) {
				msgToDisplay.append("\n\n");//$NON-NLS-1$
			}
			msgToDisplay.append(nonSingletonMsg);
			String whatToDoMsg = Messages.AvailableOfferingPage_pkgInstalled_whatToDo;
			if (isWizardMode) {
				whatToDoMsg = Messages.AvailableOfferingPage_pkgInstalled_whatToDo_wizardMode;
			}
			msgToDisplay.append("\n\n");//$NON-NLS-1$
			msgToDisplay.append(whatToDoMsg);
			CicMultiStatus status = (CicMultiStatus) Statuses.OK.getMultiStatus(msgToDisplay.toString(), new Object[0]);
			for (int i = 0; i < installedSingletonOfferingInstance.size(); i++) {
				IOffering offering = (IOffering) installedSingletonOfferingInstance.get(i);
				status.add(Statuses.WARNING.get(Messages.AvailableOfferingPage_installedPkg_singleton, AgentUIUtils.getOfferingOrFixLabel(offering)));
			}

			for (int i = 0; i < installedNonSingletonOfferingInstance.size(); i++) {
				IOffering offering = (IOffering) installedNonSingletonOfferingInstance.get(i);
				status.add(Statuses.WARNING.get(Messages.AvailableOfferingPage_singlePkgIntalled, AgentUIUtils.getOfferingOrFixLabel(offering)));
			}
			
			TreeViewer viewer = getCheckboxTreeViewer();
			YesNoErrorDialog dialog = new YesNoErrorDialog(viewer.getTree().getShell(),
					Messages.AvailableOfferingPage_alreadyInstalledDialogTitle,
					null, status, 2,
					Messages.AvailableOfferingPage_offeringInstalledDlg_Continue, Messages.AvailableOfferingPage_offeringInstalledDlg_Cancel);
			// Only the result 2 continues; every other result counts as cancel.
			if(dialog.open() != 2) {
				return false;
			}
		}
		
		return true;
	}

	/** Returns true if there is at least one singleton offering in the offering list
	 * @param offeringList
	 */
	private boolean containSingletonOffering(List offeringList) {
		for (int i = 0; i < offeringList.size(); i++) {
			IOffering offering = (IOffering) offeringList.get(i);
			if (AgentUtil.isSingletonOffering(offering)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Return whether an offering is singleton
	 * 
	 * @return boolean
	 */
	private boolean isSingletonOffering(IOffering offering) {
		return AgentUtil.isSingletonOffering(offering);
	}

	/*
	 * Shows an error dialog listing the singleton offerings that are already installed.
	 * 
	 * @return void
	 */
	private void confirmInstalledSingletonOfferings(List installedOfferingList, String message) {
		CicMultiStatus status = (CicMultiStatus) Statuses.ERROR.getMultiStatus(message, new Object[0]);
		for (int i = 0; i < installedOfferingList.size(); i++) {
			IOffering offering = (IOffering) installedOfferingList.get(i);
			String childStatusMsg = NLS.bind(Messages.AvailableOfferingPage_installedPkg_singleton, AgentUIUtils.getOfferingOrFixLabel(offering));
			status.add(new Status(IStatus.ERROR, "com.ibm.cic.agent.ui", childStatusMsg)); //$NON-NLS-1$
		}
		WrapDetailUIDErrorDialog.openError(wizardPage.getShell(), 
				Messages.AvailableOfferingPage_alreadyInstalledDialogTitle, 
				null,
				status);	
	}
	
	/**
	 * Asks the user whether to continue, given the list of offerings that are
	 * already installed.
	 * 
	 * @return - true if the user chooses to continue
	 */
	private boolean confirmInstalledOfferings(List installedOfferingList, String message) {
		CicMultiStatus status = (CicMultiStatus) Statuses.OK.getMultiStatus(message, new Object[0]);
		for (int i = 0; i < installedOfferingList.size(); i++) {
			IOffering installedOffering = (IOffering) installedOfferingList.get(i);
			status.add(new Status(IStatus.WARNING, "com.ibm.cic.agent.ui", 0, NLS.bind(Messages.AvailableOfferingPage_installedOffering, AgentUIUtils.getOfferingOrFixLabel(installedOffering)), null)); //$NON-NLS-1$
		}
	
		YesNoErrorDialog dialog = new YesNoErrorDialog(wizardPage.getShell(),
				Messages.AvailableOfferingPage_alreadyInstalledDialogTitle,
				null, status, 2,
				Messages.AvailableOfferingPage_offeringInstalledDlg_Continue, Messages.AvailableOfferingPage_offeringInstalledDlg_Cancel);
	
		if(dialog.open() != 2) {
			return false;
		}
		
		return true;
	}
	
	private TreeColumn createColumn(Tree tree, String name, TableLayout tableLayout, int width) {
		// With a TableLayout the width is both weight and minimum. The four columns 300, 100, 100
		// and 100 give the first one about half the tree width (300 of 600).
		TreeColumn column = new TreeColumn(tree, 8388608);
		column.setText(name);
		column.setResizable(true);
		if (tableLayout == null) {
			column.setWidth(width);
		} else {
			tableLayout.addColumnData(new ColumnWeightData(width, width, true));
		}
		return column;
	}

	private void createColumns(TreeViewer viewer) {
		Tree tree = viewer.getTree();
		tree.setHeaderVisible(true);
		TableLayout tableLayout = new TableLayout();
		createColumn(tree, Messages.AvailableOfferingSection_columnPackage, tableLayout, 300); 
		createColumn(tree, Messages.AvailableOfferingSection_columnInstalled, tableLayout, 100); 
		createColumn(tree, Messages.AvailableOfferingSection_columnVendor, tableLayout, 100); 
		createColumn(tree, Messages.AvailableOfferingSection_columnLicense, tableLayout, 100);
		tree.setLayout(tableLayout);
	}
	
	protected Control createFilterButtons(Composite parent) {
		Composite buttonsGroup = new Composite(parent, 0);
		GridLayout layout = new GridLayout();
		buttonsGroup.setLayout(layout);
		GridData gd = new GridData(1, 1, false, false);

		buttonsGroup.setLayoutData(gd);

		showAllButton = getToolkit().createButton(buttonsGroup, Messages.AvailableOfferingSection_showAllVersions, 32);
		showAllButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				handleShowAllPressed(e);
			}
			public void widgetSelected(SelectionEvent e) {
				handleShowAllPressed(e);
			}
		});
		return buttonsGroup;
	}
	
	private void createInstalledOfferings() {
		// Created from the flow flag; tree building, labels and colors all read it.
		installedOfferings = new InstalledOfferingsState(isInstallFlow);
	}
	
	/**
	 * Uses one tick per selected job with an offering. processedOfferings is shared across the
	 * page and add returns false for a fix already seen, so each fix is reported only by the first
	 * search that finds it.
	 */
	private void checkIfFoundFixes(List newFixes, IProgressMonitor monitor){
		Agent agent = (AgentUI.getDefault()).getAgent();
		AbstractJob[] selectedJobs = getSelectedJobs();
		if (selectedJobs == null || selectedJobs.length == 0) {
			return;
		}
	
		Set processedOfferings = wizardPage.getProcessedOfferings();
		monitor.beginTask("", selectedJobs.length); //$NON-NLS-1$
		for (AbstractJob selectedJob : selectedJobs) {
			IOffering pOffering = selectedJob.getOffering();
			if (pOffering == null) {
				continue;
			}
			
			SubProgressMonitor smonitor = new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
		
			// check for fixes of the offering
			for (IFix fix : agent.findFixes(true, pOffering, smonitor)) {
				if (processedOfferings.add(fix)) {
					newFixes.add(fix);
				}
			}	
		}	
		monitor.done();	
	}
	
	/*
	 * returns true if the two offerings have same offering ID but different versions, false otherwise.
	 */
	private boolean isOtherVersion(IOffering offering1, IOffering currentDisplayedOffering) {
		// Same identity with a different version; equal versions return false.
		IIdentity id1 = offering1.getIdentity();
		Version version1 = offering1.getVersion();
		IIdentity id2 = currentDisplayedOffering.getIdentity();
		Version version2 = currentDisplayedOffering.getVersion();
		
		if (id1.equals(id2)) {
			if (!version1.equals(version2)) {
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * In wizard mode nothing is added while no offering is selected; otherwise every extension and
	 * other versions of selected offerings are added. Outside wizard mode every extension is added
	 * even with no selection.
	 */
	private boolean isOtherVersionOrExtension(IOffering offering, IOffering[] selectedOfferings, List newUpdates) {
		// if in wizard mode, we should include the other versions and extensions of all the non-IM offerings
		// that have already been chosen.
		if (isWizardMode) {
			if (selectedOfferings == null || selectedOfferings.length == 0) {
				return false;
			} else {
				if (Agent.isExtensionOffering(offering)) {
					return true;
				}
				for (IOffering selectedOffering : selectedOfferings) {
					if(isOtherVersion(offering, selectedOffering)){
						return true;
					}
					
				}
				return false;
			}
		} else {
			if (Agent.isExtensionOffering(offering)) {
				return true;
			}

			if (selectedOfferings == null) {
				return false;
			}

			for (IOffering selectedOffering : selectedOfferings) {
				if(isOtherVersion(offering, selectedOffering)){
					return true;
				}
			}

			return false;
		}
	}
	
	/*
	 * Add other offerings and extensions to the wizard page by searching the repositories
	 * for these offerings, then adding them to the jobs.
	 */
	private void addNewOfferings(List newOfferings, List newUpdates, IOffering[] selectedOfferings, IProgressMonitor monitor){
		Agent agent = (AgentUI.getDefault()).getAgent();
		IRepositoryGroup repositories = agent.getRepositoryGroup();
		// New jobs are appended to the page list, and the tree is extended only with them;
		// existing package nodes are reused through packages. Offerings already processed on this
		// page are skipped.
		List offerings = UpdateOfferingUtils.getAllOfferingsAndTheirUpdates(true, repositories, true, monitor);
		List newJobs = new ArrayList();
		List jobs = wizardPage.getJobs();
		Set processedOfferings = wizardPage.getProcessedOfferings();
		for (Iterator iterator = offerings.iterator(); iterator.hasNext();) {
				IOffering offering = (IOffering) iterator.next();
				// skip hidden agent offerings
				if(SharedUIUtils.isHiddenAgentOffering(offering,false)){
					continue;
				}
				boolean condition = isOtherVersionOrExtension(offering, selectedOfferings, newUpdates);
				if (condition) {
					if (processedOfferings.add(offering)) {
						newOfferings.add(offering);
						AbstractJob newJob = wizardPage.createJob(offering);
						newJobs.add(newJob);
						jobs.add(newJob);
						if (selectedOfferings != null) {
							// if the selected offerings includes a version that is older than the offering,
							// we add the offering into the newUpdates
							for (IOffering selectedOffering : selectedOfferings) {
								if (selectedOffering.getIdentity().equals(offering.getIdentity())) {
									// compareVersion below zero means the selected offering is
									// older. E.g. selected 1.0 and found 2.0 puts 2.0 in
									// newUpdates, which later triggers reselectPackages.
									if (selectedOffering.compareVersion(offering) < 0) {
										newUpdates.add(offering);
										break;
									}
								}
							}
						}
						
					}
				}
		}
		// Now rebuild the tree view
		resetSupportCurrentPlatform();
		buildVersionTree(newJobs);
	}
	
	private void resetSupportCurrentPlatform() {
		Collection packageNodes = packages.values();
		for (Iterator it = packageNodes.iterator(); it.hasNext();) {
			PackageNode pkgNode = (PackageNode) it.next();
			List versionNodes = pkgNode.getFixNodes();
			for (int i = 0; i < versionNodes.size(); i++) {
				VersionNode vNode = (VersionNode) versionNodes.get(i);
				vNode.resetSupportCurrentPlatform();

				List fixNodes = vNode.getFixes();
				for (int j = 0; j < fixNodes.size(); j++) {
					FixNode fNode = (FixNode) fixNodes.get(j);
					fNode.resetSupportCurrentPlatform();
				}
			}
		}
	}

	/**
	 * Return the selected agent job
	 * @return the selected agent job, or null if there is none
	 */
	private AbstractJob getSelectedAgentJob(){
		// While the agent installer runs in wizard mode, a fresh job for the agent offering is
		// built; it is not added to the page's job list.
		AbstractJob[] jobs = getSelectedJobs();
		if (AgentUtil.hasInstallAgentJob(jobs)) {
			// the normal case
			return getInstallAgentJob(jobs);
		} else if (isWizardMode && AgentInstall.getInstance().isAgentInstallerRunning()) {
			// the agent installer is running, so create a job for the agent offering
			InstallJob job = new InstallJob(Agent.getInstance().getAgentOffering());
			job.setProfile(Agent.getInstance().getAgentProfile());
			job.setSelected(true);
			return job;
		}

		return null;
	}

	private AbstractJob getInstallAgentJob(AbstractJob[] jobs) {
		if(jobs == null || jobs.length == 0){
			return null;
		}
		for (AbstractJob job : jobs) {
			IOffering offering = job.getOffering();
			if (AgentUI.getDefault().getAgent().isAgentOffering(offering)) {
				return job;
			}
		}
		return null;
	}
	
	
	/**
	 * Install a newer version of the installation manager.  
	 * 
	 * @return boolean - true if we are installing a newer version of the installation manager.
	 */
	private boolean installNewerVersionOfIM() {
		if (installNewerIM[0] == false) {
			return false;
		}
		// At this point the page list holds only the agent update job, so the whole list becomes
		// the selection.
		wizardPage.setSelection(wizardPage.getJobs().toArray());	
		
		// go to next page
		IWizardPage nextPage = wizardPage.getNextPage();
		wizardPage.getWizard().getContainer().showPage(nextPage);
		// Clearing the previous page keeps the user from going back to a selection that was
		// discarded.
		nextPage.setPreviousPage(null);
		wizardPage.getWizard().getContainer().updateButtons();
		
		return true;
	}
	

	

	// this routine handles both "Check for other recommended versions" and "Install extensions" actions.
	private void searchForOtherVersionsExtensions() {
		final List<IFix> newFixes = new ArrayList<>();
		final List newOfferings = new ArrayList();
		final List newUpdates = new ArrayList();
		boolean showAllChecked = showAllButton.getSelection();
		final Agent agent = AgentUI.getDefault().getAgent();
		final IRepositoryGroup tempGroup = new RepositoryGroup(
				"searchForOtherVersionsExtensions"); //$NON-NLS-1$
		
		final IRepositoryGroup repositories = agent.getRepositoryGroup();
		// move the service repositories from the actual repGroup to
		// the temp repGroup.
		ServiceRepositoryUtils.moveServiceRepositories(tempGroup, repositories);
		
		final IStatus[] updateIMStatus = new IStatus[] {Status.OK_STATUS};
		final IStatus[] loadServiceRepStatus = new IStatus[] {Status.OK_STATUS};
		final Map [] repLocationMsgMap = new Map[] {new HashMap()};
		
		final CheckboxTreeViewer viewer = (CheckboxTreeViewer) getTreePart().getTreeViewer();		
		
		// The selection is read on the UI thread before the forked run, and the runnable uses this
		// copy.
		final ISelection selection = viewer.getSelection();
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				// Four equal ticks: agent update, service repositories, other versions and
				// extensions, and fixes.
				monitor.beginTask("", 4); //$NON-NLS-1$
				SubProgressMonitor smonitor = new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
				try {
					// in wizard mode, look for a newer agent first
					if (isWizardMode && Agent.getInstance().searchForAgentUpdate()) {
						boolean mandatoryUpdate = false;
						if (checkForAgentUpdate(updateIMStatus, mandatoryUpdate, smonitor)) {
							// An early return leaves installNewerIM or updateIMStatus for the code
							// after the run to act on.
							return;
						}
					} else {
						updateIMStatus[0] = (CicMultiStatus) Statuses.OK.getMultiStatus();
					}
				} finally {
					smonitor.done();
				}
				
				smonitor = new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
				// try to get all offerings and fixes from the rep lists
				
				IOffering[] selectedOfferings = getSelectedOfferings();
				List<IOffering> offeringsToSearchServiceRep = new ArrayList<>();
				// Outside wizard mode, installed offerings are searched in the service
				// repositories too.
				if (isWizardMode == false && installedOfferings != null && !installedOfferings.isEmpty()) {
					offeringsToSearchServiceRep = new ArrayList<>(installedOfferings.getOfferings()); 
				}
				
				/* -+ selectedOfferingWithoutAgent will be only used to check out other versions and
				 *    extensions.
				 */
				List selectedOfferingWithoutAgent = new ArrayList();
				if(selectedOfferings != null && selectedOfferings.length > 0){
					for (IOffering selectedOffering : selectedOfferings) {
						IOffering offering = selectedOffering;
						if(!agent.isAgentOffering(offering)){
							offeringsToSearchServiceRep.add(offering);
							selectedOfferingWithoutAgent.add(offering);
						}
					}
				}
				// some selected offerings may only be in service repositories
				if(selection!= null && !selection.isEmpty() && selection instanceof StructuredSelection){
					StructuredSelection structuredSelection = (StructuredSelection) selection;
					for (Iterator it = structuredSelection.iterator(); it.hasNext();) {
	  					Object object = (Object) it.next();
	  					if(object instanceof PackageNode){
	  						List versionNodeList = ((PackageNode) object).getVersionNodes();
	  						for (int i = 0; i < versionNodeList.size(); i++) {
	  							IOffering selectedOffering = ((VersionNode) versionNodeList.get(i)).getOffering();
	  							if (selectedOffering != null && !offeringsToSearchServiceRep.contains(selectedOffering) && !agent.isAgentOffering(selectedOffering)) {
	  								offeringsToSearchServiceRep.add(selectedOffering);
		  							if(!selectedOfferingWithoutAgent.contains(selectedOffering)){
			  							selectedOfferingWithoutAgent.add(selectedOffering);
		  							}
	  							}
	  						}
	  					}
	  					else if(object instanceof VersionNode){
	  						IOffering selectedOffering = ((VersionNode) object).getOffering();
	  						if (selectedOffering != null && !offeringsToSearchServiceRep.contains(selectedOffering) && !agent.isAgentOffering(selectedOffering)) {
	  							offeringsToSearchServiceRep.add(selectedOffering);
			  					if(!selectedOfferingWithoutAgent.contains(selectedOffering)){
				  					selectedOfferingWithoutAgent.add(selectedOffering);
			  					}
	  						}
	  					}
					}
				}
				
				loadServiceRepStatus[0] = ServiceRepositoryUtils.loadServiceRepositoriesIfPrefIsSet(repLocationMsgMap[0], 
						repositories, offeringsToSearchServiceRep.toArray(new IOffering[offeringsToSearchServiceRep.size()]), smonitor);
				
			
				smonitor = new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);

				int size = selectedOfferingWithoutAgent.size();
				IOffering [] selectedOfferingsWithoutAgentArray = (IOffering[]) selectedOfferingWithoutAgent.toArray(new IOffering[size]);
				addNewOfferings(newOfferings, newUpdates, selectedOfferingsWithoutAgentArray, smonitor);

				smonitor = new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
				checkIfFoundFixes(newFixes, smonitor);
				if (monitor.isCanceled()) {
					// Cancel is only recorded, not acted on, so whatever was found before it is
					// still shown with the "before cancel" messages.
					searchForUpdateWasCanceled[0] = true;
				}
				monitor.done();
			}
		};
		
		try {
			// The root count is taken before the search. Growth means new packages, so the input
			// is reset and the default checks rerun; otherwise a refresh is enough.
			int rootNodesSize = packages.size();
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true,runnable);
			if (StatusUtil.isErrorOrCancel(updateIMStatus[0])) {
				// if there is a newer IM offering, never return out of this page.  We get an error
				// here only if we are giving the option to install a newer version of the IM, which
				// happens if we need a newer version of the IM to go to the location page/licensing
				// acceptance page.  We will install the newer IM for the user and keep no extra offerings
				// around.
				return;
			}
			if (installNewerVersionOfIM()) {
				return;
			}
			
			// viewer needs to be refreshed regardless of newOfferings.isEmpty() and newFixes.isEmpty()
			if(rootNodesSize < packages.size()){
				viewer.setInput(getRootNodes());
				ISelection viewerSelection = viewer.getSelection();
				if(!viewerSelection.isEmpty()){
					wizardPage.refreshDetailPage();//Refresh detail section
				}
				viewer.expandAll();
				checkDefaultJobs();
				wizardPage.setSelection(getSelectedJobs());
			}else{
				viewer.refresh();
				ISelection viewerSelection = viewer.getSelection();
				if(!viewerSelection.isEmpty()){
					wizardPage.refreshDetailPage();//Refresh detail section
				}
				viewer.expandAll();
			}
			// show filter box if needed after clicking check for update
			showFilterBoxIfNeeded(viewer);

			
			String message = com.ibm.cic.agent.core.sharedUI.Messages.AvailableOfferingSection_noUpdateMessage;
			if (searchForUpdateWasCanceled[0] == true) {
				message = Messages.AvailableOfferingSection_noUpdateBeforeCancel;
			}

			int newOfferingCount = newOfferings.size();
			int newUpdateCount = newUpdates.size();
			int newFixCount = newFixes.size();

			if (newOfferingCount <= 0 && newFixCount <= 0) { // no updates case
				// need to display the replocation info to the user.
				if (loadServiceRepStatus[0].isOK()) {
					String repStatusMessage = CommonSharedUIUtils.constructRepositoryMessages(repLocationMsgMap[0], true);
					if (repStatusMessage.length() > 0) {
						message += "\n\n";//$NON-NLS-1$
						message += repStatusMessage;
					}
					MessageDialog.openInformation(viewer.getTree().getShell(),
							com.ibm.cic.agent.core.sharedUI.Messages.AvailableOfferingSection_updateTitle_new, message); 
				} else if (loadServiceRepStatus[0].isMultiStatus() && loadServiceRepStatus[0].getChildren() != null
						&& loadServiceRepStatus[0].getChildren().length > 0) {
					message += "\n\n" + Messages.AvailableOfferingSection_noUpdateServiceRepMsg; //$NON-NLS-1$
					String repStatusMessage = CommonSharedUIUtils.constructRepositoryMessages(repLocationMsgMap[0], true);
					if (repStatusMessage.length() > 0) {
						message += "\n\n";//$NON-NLS-1$
						message += repStatusMessage;
					}
					CicMultiStatus displayStatus = (CicMultiStatus) Statuses.OK.getMultiStatus(message, new Object[0]); 
					IStatus [] children  = loadServiceRepStatus[0].getChildren();
					for (IStatus element : children) {
						String msg = element.getMessage();
						IStatus child = new Status(IStatus.INFO, "com.ibm.cic.agent.ui", msg); //$NON-NLS-1$
						displayStatus.add(child);
					}
					WrapDetailUIDErrorDialog dlg = new WrapDetailUIDErrorDialog(viewer.getTree().getShell(),
							com.ibm.cic.agent.core.sharedUI.Messages.AvailableOfferingSection_updateTitle_new, null,
							displayStatus, 1);
					dlg.open();
				} else {
					String repStatusMessage = CommonSharedUIUtils.constructRepositoryMessages(repLocationMsgMap[0], true);
					if (repStatusMessage.length() > 0) {
						message += "\n\n";//$NON-NLS-1$
						message += repStatusMessage;
					}
					MessageDialog.openInformation(viewer.getTree().getShell(),
							com.ibm.cic.agent.core.sharedUI.Messages.AvailableOfferingSection_updateTitle_new, message); 
				}
			} else {	// we found newer offerings, show the message;
				String offeringMessage = ""; //$NON-NLS-1$

				if (newOfferingCount > 1) {
					if (searchForUpdateWasCanceled[0] == false) {
						offeringMessage = NLS.bind(Messages.AvailableOfferingSection_updateFoundMessage_new, String.valueOf(newOfferingCount));
					} else {
						offeringMessage = NLS.bind(Messages.AvailableOfferingSection_updateFoundBeforeCancel, String.valueOf(newOfferingCount));
					}
				} else if (newOfferingCount == 1) {
					if (searchForUpdateWasCanceled[0] == false) {

						offeringMessage = NLS.bind(Messages.AvailableOfferingSection_oneUpdateFoundMsg, String.valueOf(newOfferingCount));
					} else {
						offeringMessage = NLS.bind(Messages.AvailableOfferingSection_oneUpdateFoundBeforeCancel, String.valueOf(newOfferingCount));
					}
				}

				// The show-all hint is added only while other versions are hidden.
				if (offeringMessage.length() > 0 && !showAllChecked) {
					offeringMessage += " " + Messages.AvailableOfferingSection_clickShowAllAction; //$NON-NLS-1$
				}

				String fixMessage = ""; //$NON-NLS-1$
				if (newFixCount > 1) {
					if (searchForUpdateWasCanceled[0] == false) {
						fixMessage = NLS.bind(com.ibm.cic.agent.core.sharedUI.Messages.AvailableOfferingSection_fixesFound, String.valueOf(newFixCount));
					} else {
						fixMessage = NLS.bind(Messages.AvailableOfferingSection_fixesFoundBeforeCancel, String.valueOf(newFixCount));
					}
				} else if (newFixCount == 1) {
					if (searchForUpdateWasCanceled[0] == false) {
						fixMessage = NLS.bind(com.ibm.cic.agent.core.sharedUI.Messages.AvailableOfferingSection_oneFixFound, String.valueOf(newFixCount));
					} else {
						fixMessage = NLS.bind(Messages.AvailableOfferingSection_oneFixFoundBeforeCancel, String.valueOf(newFixCount));
					}
				}

				if (fixMessage.length() > 0) {
					fixMessage += " " + Messages.AvailableOfferingSection_fixesFoundAction; //$NON-NLS-1$
				}

				if (offeringMessage.length() > 0) {
					message = offeringMessage;
					if (fixMessage.length() > 0) {
						message += "\n\n";//$NON-NLS-1$
						message += fixMessage;
					}
				} else {
					message = fixMessage;
				}
				
				// A newer version of a selected offering moves each package's selection to its
				// recommended version.
				if (newUpdateCount > 0) { /* uncheck older offerings and check recommended */ 
					reselectPackages();
				}
						
				// Newly found versions may need a newer agent, so the selections are checked
				// against the running agent again.
				if(uncheckJobsThatDontTolerateAgent()){
					wizardPage.setSelection(getSelectedJobs());	
				}
				String repStatusMessage = CommonSharedUIUtils.constructRepositoryMessages(repLocationMsgMap[0], true);
				if (repStatusMessage.length() > 0) {
					message += "\n\n";//$NON-NLS-1$
					message += repStatusMessage;
				}
				MessageDialog.openInformation(viewer.getTree().getShell(),
						com.ibm.cic.agent.core.sharedUI.Messages.AvailableOfferingSection_updateTitle_new, message); 
				
			}
		} catch (InvocationTargetException e) {
			AgentUI.reportException(e);
		} catch (InterruptedException e) {
			AgentUI.reportException(e);
		}
	}
	
	/**
	 * Loop through all the packages, and if the selected version is not recommended,
	 * unselect it and check the package again so the recommended version gets selected
	 */
	private void reselectPackages(){
		CheckboxTreeViewer viewer = getCheckboxTreeViewer();
		
		packageloop:
		for (Object element : packages.values()) {
			PackageNode nextPackage = (PackageNode) element;
			for (Iterator versionIterator = nextPackage.getVersionNodes().iterator(); versionIterator.hasNext();) {
				VersionNode versionNode = (VersionNode) versionIterator.next();

				if (versionNode.isSelected()) { // then give the selected jobs a second chance if not recommended
					if(versionNode.isRecommended() == false){		// reselect the package
						unselectJobs(nextPackage);
						elementChecked(viewer, nextPackage, true);
					}
					continue packageloop;
				}
			}
		}
		wizardPage.setSelection(getSelectedJobs());
	}
	
	/** 
	 * remove any selection of the package
	 * @param packageNode
	 */
	private void unselectJobs(PackageNode packageNode){
		List versionNodes = packageNode.getVersionNodes();
		if(versionNodes == null || versionNodes.isEmpty()){
			return;
		}
		for (int i = 0; i < versionNodes.size(); i++) {
			VersionNode versionNode = (VersionNode) versionNodes.get(i); 
			versionNode.setSelected(false);
		}
	}
	
	
	
	/*
	 * @see AbstractCheckboxTreeViewerPart#elementChecked(CheckboxTreeViewer, Object, boolean)
	 */
	protected void elementChecked(CheckboxTreeViewer viewer, Object element, boolean checked) {
		// Elements rejected by the recommended filter are ignored, so a non-recommended version
		// cannot be checked while show-all is off. The button state is updated in every case.
		if (recommendedFilter.select(viewer, null, element)) {
			if (element instanceof PackageNode) {
				packageChecked(viewer, element, checked);
			} else if (element instanceof VersionNode) {
				versionNodeChecked(viewer, element, checked);
			} else {
				super.elementChecked(viewer, element, checked);
			}
		}	
		changeCheckForUpdateButtonStatus(viewer);
	}

	private void changeCheckForUpdateButtonStatus(TreeViewer viewer) {
		ISelection selection = viewer.getSelection();
		if (isWizardMode) {
			// In wizard mode installed offerings do not enable the button.
			getTreePart().setButtonEnabled(0, hasSelectedJob() || hasSelectedOfferings(selection));
		} else {
			getTreePart().setButtonEnabled(0, !installedOfferings.isEmpty() || hasSelectedJob()|| hasSelectedOfferings(selection) );
		}
	}

	private boolean hasSelectedOfferings(ISelection selection) {
		if(selection == null || selection.isEmpty()){
			return false;
		}
		if(selection instanceof StructuredSelection){
			StructuredSelection structuredSelection = (StructuredSelection) selection;
			for (Iterator it = structuredSelection.iterator(); it.hasNext();) {
				Object object = (Object) it.next();
				if( object instanceof VersionNode || object instanceof PackageNode){
					return true;
				}
			}
			return false;
		}
		else{
			return false;
		}
	}

	/**
	 * Returns true if the agent offering is being unchecked, which is not allowed.
	 * 
	 * @param element
	 * @param checked
	 */
	
	private boolean uncheckAgentOffering(Object element, boolean checked) {
    // Only an attempt to uncheck the agent package or the agent version counts.
    if(checked == true)
      return false;
    if (element instanceof PackageNode) {
      if(((PackageNode) element).isAgentPackageNode() == true){
        return true;
      }
      return false;
    }
    if (element instanceof VersionNode) {
      if (((VersionNode) element).isAgentVersionNode()== true) {
        return true;
      }
      return false;
    }
    return false;
	}

	/**
	 * Select the most applicable version (recommended in most case) version for installation. 
	 * 
	 * @param viewer
	 * @param element
	 * @param checked
	 */
	private void packageChecked(CheckboxTreeViewer viewer, Object element, boolean checked) {
		// versionAlreadyChecked keeps an existing version choice when the package is checked
		// again. If no recommended version is found among the children, no version is checked but
		// the package state is still updated. A package without children is left unchanged.
		Object[] children = getChildren(element);
		Boolean versionAlreadyChecked = false;
		for(Object child: children){
				if(child instanceof VersionNode){
  				VersionNode childNode = (VersionNode) child;
  				if(childNode.isSelected()){
  					versionAlreadyChecked = true;
  				}
				}
		}
		if (children.length > 0) {
			if (checked) {
				VersionNode selectedVersion = null;
				// previousCandidate keeps the last version node visited, used when a child
				// that is not a version node is reached.
				Object previousCandidate = null;
				VersionNode child = null;
				for (Object candidate: children) {
					// this can fail if the child node isn't of VersionNode type
					try {
						child = (VersionNode) candidate;
					}catch(ClassCastException e){
						selectedVersion = (VersionNode) previousCandidate;
						break;
					}
					if (child.isRecommended()) {
						selectedVersion = child;
						break;
					}
					previousCandidate = candidate;
				}

				// Only check the recommended version.
				if( selectedVersion != null && versionAlreadyChecked == false ){
					elementChecked(viewer, selectedVersion, checked);
				}
				updateItem(viewer, element, checked);
			} else {
				// Uncheck the versions in the package
				super.elementChecked(viewer, element, checked);
			}
		}
	}

	private void versionNodeChecked(CheckboxTreeViewer viewer, Object element, boolean checked) {
		super.elementChecked(viewer, element, checked);
	}

	private BaseJobContentProvider contentProvider;
	private InstalledOfferingsState installedOfferings;

	/*
	 * @see org.eclipse.jface.viewers.ContentViewer#getContentProvider()
	 */
	protected ITreeContentProvider getContentProvider() {
		return contentProvider;
	}
	/*
	 * @see org.eclipse.jface.viewers.Viewer#getLabelProvider()
	 */
	public IBaseLabelProvider getLabelProvider() {
		return getCheckboxTreeViewer().getLabelProvider();
	}
	/**
	 * Method getRootNodes.
	 * @return Object[]
	 */
	private Object[] getRootNodes() {
		return packages.values().toArray();
	}
	/**
	 * Method getSelectedJobs.
	 * @return AbstractJob[]
	 */
	protected AbstractJob[] getSelectedJobs() {
		// Each call also pushes a fresh license type map to the page.
		SelectedLicensesState selectedLicensesState = new SelectedLicensesState(installedOfferings, wizardPage.getJobs());
		wizardPage.setOfferingOrFixLicenseTypeMap(selectedLicensesState.getOfferingOrFixLicenseTypeMap());
		return selectedLicensesState.getSelectedJobs();
	}

	/**
	 * Returns true if there is a selected job in the list of jobs
	 */
	private boolean hasSelectedJob() {
		for (Iterator iterator = wizardPage.getJobs().iterator(); iterator.hasNext();) {
			AbstractJob job = (AbstractJob) iterator.next();
			if (job.isSelected()) {
				return true;
			}
		}
		return false;
	}

	/*
	 * Get all the offerings in the repositories and check against the displayed
	 * offerings for additional versions.
	 */
	private void searchOtherVersions(){
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
					// Ten units of 1000: 2000 ticks for collecting the displayed offerings and
					// 8000 for the repository search.
					int scale = 1000;
					monitor.beginTask("", 10*scale); //$NON-NLS-1$
					List currentDisplayedOfferings = new ArrayList();
					List jobs = wizardPage.getJobs();
					for (int i = 0; i < jobs.size(); i++) {
						AbstractJob job = (AbstractJob) jobs.get(i);
						IOffering offering = job.getOffering();
						if (offering != null) {
							currentDisplayedOfferings.add(offering);
						}
					}
					if (currentDisplayedOfferings.isEmpty()) {
						monitor.done();
						return;
					}
					monitor.worked(2*scale);

					SubProgressMonitor smonitor = new SubProgressMonitor(monitor, 8*scale, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
					Agent agent = (AgentUI.getDefault()).getAgent();
					IRepositoryGroup repositories = agent.getRepositoryGroup();
					List offerings = UpdateOfferingUtils.getAllOfferingsAndTheirUpdates(repositories, true, smonitor);

					List newJobs = new ArrayList();
					Set processedOfferings = wizardPage.getProcessedOfferings();
					for (Iterator iterator = offerings.iterator(); iterator.hasNext();) {
							IOffering offering = (IOffering) iterator.next();
							if (SharedUIUtils.isHiddenAgentOffering(offering,false)) {
								continue;
							}
							if (isOtherVersionOfDisplayedOfferings(offering,currentDisplayedOfferings)) {
								if (processedOfferings.add(offering)) {
									AbstractJob newJob = wizardPage.createJob(offering);
									newJobs.add(newJob);
									jobs.add(newJob);
								}
							}
					}
					// Only the new jobs are added to the tree. handleShowAllPressed refreshes the
					// viewer after this call.
					buildVersionTree(newJobs);
					monitor.done();
			}
		};

		try {
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true,runnable);
		} catch (InvocationTargetException e) {
			AgentUI.reportException(e);
		} catch (InterruptedException e) {
			AgentUI.reportException(e);
		}
	}
	
	/*
	 * returns true if the offering is another version of one of the displayed offerings, false otherwise.
	 */
	private boolean isOtherVersionOfDisplayedOfferings(IOffering offering, List currentDisplayedOfferings) {
		
		for (int i = 0; i < currentDisplayedOfferings.size(); i++) {
			if (isOtherVersion(offering, (IOffering) currentDisplayedOfferings.get(i))) {
				return true;
			}
		}
		return false;
	}
	
	private void handleShowAllPressed(SelectionEvent e) {
		showAll = ((Button) e.getSource()).getSelection();

		// The repository search runs only the first time show-all is switched on in wizard mode;
		// later toggles only refilter.
		if( showAll && isWizardMode ){
			if(firstTimeShowAll == true){
				firstTimeShowAll = false;
				searchOtherVersions();
			}
		}
		
		CheckboxTreeViewer viewer = (CheckboxTreeViewer) getTreePart().getTreeViewer();
		viewer.refresh();
		// Re-applies check marks to every selected version now that non-recommended ones can be
		// shown again.
		if (showAll) {	
			// check selected non-recommended items
			Object[] packageNodes = getRootNodes();
			for (Object packageNode : packageNodes) {
				PackageNode pkgNode = (PackageNode) packageNode;
				List versionNodes = pkgNode.getVersionNodes();
				for (int j = 0; j < versionNodes.size(); j++) {
					VersionNode vNode = (VersionNode) versionNodes.get(j);
					if (vNode.isSelected()) {
						checkItem(viewer, vNode, true, false);
						updateParents(viewer, vNode.getParent(), true);
					}
				}
			}
		}
		
		viewer.expandAll();
		showFilterBoxIfNeeded(viewer);
		setTopItemVisible(viewer);
		wizardPage.refreshDetailPage();
	}
	
	
	/**
	 * This method reports whether a different, not necessarily higher, version of the node is installed
	 */
	private boolean isOtherVersionInstalled(VersionNode versionNode) {
		// Also true when this very version is installed; the check handler tests isInstalled
		// first.
		if (versionNode.getParent().isInstalled()) {
			return true;
		}
		IIdentity id = versionNode.getParent().getIdentity();
		return installedOfferings.isInstalled(id);
	}

	/*
	 * @see CheckboxTreeViewerPart#onCheckStateChange(CheckStateChangedEvent)
	 */
	protected void onCheckStateChange(CheckStateChangedEvent event) {
		// Order matters here. Unchecking the agent offering is refused first by restoring the
		// mark. Then a grayed item loses its mark. Only then are tolerance and prerequisites
		// checked, and only after they pass is the user asked about installed offerings.
		if(isInstallFlow){
			if (uncheckAgentOffering(event.getElement(), event.getChecked())) {
				CheckboxTreeViewer viewer = (CheckboxTreeViewer) getTreePart().getTreeViewer();
				viewer.setChecked(event.getElement(), true);
				return;
			}
			
			if (checkIfGrayedItemWasChecked(event)) {
				CheckboxTreeViewer viewer = (CheckboxTreeViewer) getTreePart().getTreeViewer();
				viewer.setChecked(event.getElement(), false);
				return;
			}
			
			if (event.getChecked()) {
				boolean checked = checkJobsToleranceForAgentOnCheckStateChanged(event);
				if (checked) {
					checked = checkInstalledOfferingsOnCheckStateChange(event);
				}
				// A failed check replaces the event with an unchecked one, so the superclass
				// unchecks the item instead of checking it.
				if (!checked) {
					event = new CheckStateChangedEvent(event.getCheckable(), event.getElement(), checked);
				} 
			}
		}
		super.onCheckStateChange(event);
		
		// select the item if it is not already selected, otherwise don't change the selection
		boolean resetSelection = true;
		// The changed item becomes the selection unless it already is the only selected element.
		ISelection currentSelection = getCheckboxTreeViewer().getSelection();
		if (currentSelection != null && currentSelection instanceof StructuredSelection) {
			StructuredSelection strutSelection = (StructuredSelection) currentSelection;
			if (strutSelection.size() == 1) {
				Object selectedItem = strutSelection.getFirstElement();
				if (selectedItem.equals(event.getElement())) {
					resetSelection = false;
				}
			}
		}
		if (resetSelection) {
			getCheckboxTreeViewer().setSelection(new StructuredSelection(event.getElement()));
		}
		
		AbstractJob[] selectedJobs = getSelectedJobs();
		wizardPage.setSelection(selectedJobs);
		if (selectedJobs == null || selectedJobs.length == 0) {
			filterBoxPart.setSelectionHint(null);
		} else if(selectedJobs.length == 1) {
			filterBoxPart.setSelectionHint(Messages.AvailableOfferingSection_pkgSelected_single);
		} else {
			filterBoxPart.setSelectionHint(NLS.bind(Messages.AvailableOfferingSection_pkgSelected_multi, selectedJobs.length));
		}
	}
	
	/*
	 * In the case of a package, we return true if all the child versions cannot be installed, 
	 * and if it's a versionNode, we return true if the node cannot be installed.
	 * 
	 */
	private boolean checkIfGrayedItemWasChecked(CheckStateChangedEvent event) {
		if (event.getChecked()) {
			Object element = event.getElement();
			if (element instanceof PackageNode) {
				boolean allGrayed = true;
				List versions = ((PackageNode)element).getVersionNodes();
				for (int i = 0; i < versions.size() && allGrayed; i++) {
					VersionNode versionNode = (VersionNode) versions.get(i);
					if (versionNode.canBeInstalled())
						allGrayed = false;
				}
				return allGrayed;
			} else if (element instanceof VersionNode) {
				VersionNode versionNode = (VersionNode) element;
				return ! versionNode.canBeInstalled();
			}
		}
		return false;
	}
	
	/*
	 * This checks whether the package checked meets the agent version tolerance; if it doesn't, it starts
	 * a check for an agent update and returns false.
	 */
	private boolean checkJobsToleranceForAgentOnCheckStateChanged(CheckStateChangedEvent event) {
		// For a package, the recommended version's tolerance is tested only when that version can
		// be installed. A failing precheck returns false without searching for an agent update.
		VersionNode versionNode;
		IStatus status = Status.OK_STATUS;

		Object element = event.getElement();
		IAdaptable checkedNode = null;
		if (element instanceof VersionNode) {
			versionNode = (VersionNode) element;
			status = versionNode.getToleranceStatus();
			checkedNode = versionNode;
		} else if (element instanceof PackageNode) {
			PackageNode packageNode = (PackageNode) element;
			versionNode = packageNode.getRecommendedVersion();
			if(versionNode != null){
				if(versionNode.canBeInstalled()){
					status = versionNode.getToleranceStatus();
				}
			}
			checkedNode = versionNode;
		}
		// check that the prereq checkers of the checked job pass
		if (checkedNode != null){
			AgentJob job = (AgentJob) checkedNode.getAdapter(AbstractJob.class);
			if(job != null){
				IStatus sta = AgentUIUtils.runPrecheckBundles(job);
				if(StatusUtil.isErrorOrCancel(sta)){
					return false;
				}
			}
		}
		if (status.isOK() == false) {
			wizardPage.getDetailPage().getObjectDescription(element);		
			
			// Posted asynchronously so that the check-state event finishes before the agent update
			// search starts.
			DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable(){
				public void run() {
					checkForAgentUpdate();
				}
			});
			return false;
		}
		
		
		return true;
	}
	
	private String constructedPkgInstalledMsg(String pkgInstalledMsg) {
		String result = pkgInstalledMsg + "\n\n";//$NON-NLS-1$
		if (isWizardMode) {
			result += Messages.AvailableOfferingPage_pkgInstalled_whatToDo_wizardMode;
		} else {
			result += Messages.AvailableOfferingPage_pkgInstalled_whatToDo;
		}
		return result;
	}
	
	private String constructSingletonPkgInstalledMsg(String pkgInstalledMsg) {
		String result = pkgInstalledMsg + "\n\n"; //$NON-NLS-1$    
		if (isWizardMode) { // in wizard mode
			result += Messages.AvailableOfferingPage_singletonPkg_whatToDo_wzdMode;
		} else { // in modify Flow
			result += Messages.AvailableOfferingPage_singletonPkg_whatToDo;
		}
		return result;
	}
	
	/*
	 * Checks whether the checked offering, or another version of it, is already installed,
	 * and asks the user whether to continue.  Returns false if the item should stay unchecked.
	 */
	private boolean checkInstalledOfferingsOnCheckStateChange(CheckStateChangedEvent event) {
		// A singleton, whether it is installed itself or any installed instance is a singleton, is
		// always refused after an error dialog. Otherwise the yes/no dialog appears only when the
		// offering asks for it; without it the check stays.
		boolean checked = true;
		
		Object element = event.getElement();
		if (element instanceof VersionNode) {
			VersionNode versionNode = (VersionNode) element;
			if(versionNode.isInstalled()){//If exactly the same offering gets installed
				IOffering offering = versionNode.getOffering();
				List installedOfferingList = new ArrayList();
				installedOfferingList.add(offering);	
				
				if(!isSingletonOffering(offering)) {
					if (OfferingProperty.showHasBeenInstalledDialog(offering)) {
						String message = constructedPkgInstalledMsg(Messages.AvailableOfferingPage_packageInstalled);
						boolean continueInstall = confirmInstalledOfferings(installedOfferingList,  message);
						
						if (!continueInstall) {
							checked = false;
						}
					}
				} else {
					// singleton doesn't allow saving.
					String message = NLS.bind(Messages.AvailableOfferingPage_installedPkg_singleton,offering.getName());
					String constructedMsg = constructSingletonPkgInstalledMsg(message);
					confirmInstalledSingletonOfferings(installedOfferingList,constructedMsg);
					checked = false;
				}
			} else if (isOtherVersionInstalled(versionNode)) {
				IOffering offering = versionNode.getOffering();
				List installedOfferingList = installedOfferings.getInstalledList(offering.getIdentity());
				if(!isSingletonOffering(offering)&& ! containSingletonOffering(installedOfferingList)) {
					if (OfferingProperty.showHasBeenInstalledDialog(offering)) {
						String message = constructedPkgInstalledMsg(Messages.AvailableOfferingPage_anotherVersionInstalled);
						boolean continueInstall = confirmInstalledOfferings(installedOfferingList, message);
						if (!continueInstall) {
							checked = false;
						}
					}
				} else {
					// singleton doesn't allow saving.
					String message = NLS.bind(Messages.AvailableOfferingPage_anotherPkg_singleton, offering.getName());
					String constructedMsg = constructSingletonPkgInstalledMsg(message);
					confirmInstalledSingletonOfferings(installedOfferingList,constructedMsg);
					checked = false;
				}
			}
		} else if (element instanceof PackageNode) {
			PackageNode packageNode = (PackageNode) element;
			if (packageNode.isInstalled() || installedOfferings.isInstalled(packageNode.getIdentity())) {
				IOffering offering = packageNode.getRecommendedVersion().getOffering();
				List installedOfferingList = installedOfferings.getInstalledList(packageNode.getIdentity());
				if(!isSingletonOffering(offering)&& ! containSingletonOffering(installedOfferingList)) {
					if (OfferingProperty.showHasBeenInstalledDialog(offering)) {
						String message = constructedPkgInstalledMsg(Messages.AvailableOfferingPage_packageInstalled);
						boolean continueInstall = confirmInstalledOfferings(installedOfferingList, message);
						if (!continueInstall) {
							checked = false;
						}
					}
				} else {
					// singleton doesn't allow saving.
					String message = NLS.bind(Messages.AvailableOfferingPage_installedPkg_singleton, offering.getName());
					String constructedMsg = constructSingletonPkgInstalledMsg(message);
					confirmInstalledSingletonOfferings(installedOfferingList,constructedMsg);
					checked = false;
				}
			}
		}		
		
		return checked;
	}

	/**
	 * Root elements have no parent and no siblings to clear. Only version siblings are unchecked;
	 * extension packages under the same base keep their state.
	 */
	private void uncheckSiblings(CheckboxTreeViewer viewer, Object element) {
		Object parent = getContentProvider().getParent(element);
		if (parent == null) {
			return;
		}

		Object[] siblings = getContentProvider().getChildren(parent);
		for (Object sibling: siblings) {
			if (sibling != element && sibling instanceof VersionNode) {
				elementChecked(viewer, sibling, false);
				((VersionNode) sibling).setSelected(false);
			}
		}
	}

	/*
	 * @see CheckboxTreeViewerPart#updateItem(CheckboxTreeViewer, Object, boolean)
	 */
	protected void updateItem(CheckboxTreeViewer viewer, Object element, boolean preferredState) {
		// A package is grayed when only non-version children, i.e. extension packages, are
		// checked. E.g. one extension checked and no version checked gives checked and grayed.
		// With preferredState true the change goes through this class's checkItem, which cascades
		// to extensions or the base; with false only the plain check state and the model flag are
		// set.
		if (element instanceof PackageNode) {
			Object[] children = getChildren(element);
			boolean containsSelected = false;
			boolean hasVersionChecked = false;
			for (Object child: children) {
				boolean checked = viewer.getChecked(child);
				containsSelected |= checked;
				if (child instanceof VersionNode)
					hasVersionChecked |= checked;
			}
			boolean setGrayed = containsSelected && !hasVersionChecked;
			if (preferredState) {
				checkItem(viewer, element, containsSelected, setGrayed);
			} else {
				super.checkItem(viewer, element, containsSelected, setGrayed);
				PackageNode pNode = (PackageNode) element;
				pNode.setSelected(containsSelected);
			}
		} else {
			super.updateItem(viewer, element, preferredState);
		}
	}

	IOffering[] getSelectedOfferings(){
		ArrayList offerings = new ArrayList();
		Object[] selections = getSelectedJobs();
		if (selections != null) {
			for (Object selection: selections) {
				AbstractJob job = (AbstractJob) selection;
				IOffering offering = job.getOffering();
				if (offering != null) {
					offerings.add(offering);
				}
			}
		}
		return (IOffering[]) offerings.toArray(new IOffering[offerings.size()]);
	}
	
	/**
	 * 
	 * returns license type label for offering.
	 * 
	 * @param offering
	 * @param isInstalled
	 * @param isSelected
	 * @param jobs
	 * @return the license type label for offering
	 */
	private String getLicenseTypeLabel(IOffering offering, boolean isInstalled, boolean isSelected, List jobs) {
		// An installed, unselected offering shows its runtime license kinds. Otherwise applicable
		// PEK offerings among the page's jobs decide the label. With none, installed offerings
		// show runtime kinds and the rest their declared kinds.
		if (!isSelected && isInstalled) {
			return LicenseUtils.getRuntimeLicenseKinds(offering);
		}
		
		List offeringsPool = new LinkedList();	
		for (Iterator iterator = jobs.iterator(); iterator.hasNext();) {
			AbstractJob job = (AbstractJob) iterator.next();
			IOffering joffering = job.getOffering();
			if (joffering != null && LicenseUtils.isPEKOffering(joffering)) {
				offeringsPool.add(joffering);
			}
		}
		
		if (offeringsPool.size() > 0) {
			IOffering[] pekOfferings = AgentUtil.getApplicablePekOfferings(offering, offeringsPool);
			if (pekOfferings.length != 0) {
				return LicenseUtils.getLicenseKinds(pekOfferings, true/*specialPEK*/);
			} 
		} 
		
		if (isInstalled) {
			return LicenseUtils.getRuntimeLicenseKinds(offering);			
		} else {
			return LicenseUtils.getLicenseKinds(offering, true/*specialPEK*/);
		}
	}
	
	/**
	 * Return if the check for update button was clicked
	 * 
	 * @return boolean
	 */
	public boolean isCheckForUpdateButtonWasClicked() {
		return checkForUpdateButtonWasClicked;
	}

	/**
	 * Set if the check for update button was clicked
	 */
	public void setCheckForUpdateButtonWasClicked(boolean checkForUpdateButtonWasClicked) {
		this.checkForUpdateButtonWasClicked = checkForUpdateButtonWasClicked;
	}
	
	public boolean isShowAllChecked() {
		return showAll;
	}
	
	// show the filter box if the tree is taller than the viewing area
	private void showFilterBoxIfNeeded(TreeViewer viewer) {
		ScrollBar vScrollbar = viewer.getTree().getVerticalBar();
		// The filter box appears only when a vertical scrollbar is visible; it is never hidden
		// here.
		if (vScrollbar != null && vScrollbar.isVisible()) {
			filterBoxPart.showFilterBox();
		}
	}
}
