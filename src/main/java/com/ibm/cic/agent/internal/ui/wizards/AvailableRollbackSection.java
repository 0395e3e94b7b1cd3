/*
 * Builds and drives a three-level checkbox tree for the rollback wizard: each selected profile,
 * then each installed offering in it that has earlier versions allowed for rollback, then one row
 * per such earlier version. When the wizard's profile selection changes, checkInputChanged clears
 * the profile-to-node map and the wizard's job list, then rebuilds nodes under a progress monitor.
 * createVersionNodes creates one wizard job per version row and flags the highest version of each
 * package as recommended. Checking a version unchecks its siblings and marks its job selected.
 * Each check change is diffed against the wizard's previous job selection and passed to the page
 * for validation.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.core.sharedUI.IContainsOffering;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUILabelProvider;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.internal.CommonUIUtils;
import com.ibm.cic.common.ui.parts.IFormContext;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.osgi.framework.Version;

/**
 * A section for selecting installed offerings to roll back to a previous version.
 */
public class AvailableRollbackSection extends CheckboxTreeMasterSection {

	/**
	 * Middle tree level: one installed offering of a profile, holding the earlier versions that
	 * can replace it.
	 */
	public class PackageNode implements IContainsOffering, IAdaptable {
		private ProfileNode profileNode;
		private IOffering installedOffering;
		/**
		 * The live list is returned by getVersions, and addVersion appends to it directly.
		 */
		private List versions = new ArrayList();

		public PackageNode(IOffering installedOffering, ProfileNode profileNode) {
			this.installedOffering = installedOffering;
			this.profileNode = profileNode;
		}

		/**
		 * Wraps the job in a new row that points back to this package, so getParent and the
		 * sibling-unchecking logic can climb from version to package.
		 */
		public VersionNode addVersion(AbstractJob job) {
			VersionNode key = new VersionNode(job, this);
			getVersions().add(key);

			return key;
		}

		public IOffering getInstalledOffering() {
			return installedOffering;
		}

		public IOffering getOffering() {
			return installedOffering;
		}

		public ProfileNode getProfileNode() {
			return profileNode;
		}

		public List getVersions() {
			return versions;
		}

		/**
		 * Answers IOffering with the installed (current) offering and Profile with the owning
		 * profile; any other type, or a missing profile node, yields null.
		 */
		public Object getAdapter(Class adapter) {
			if (adapter == IOffering.class)
				return getInstalledOffering();
			if (adapter == Profile.class) {
				// return the parent profile
				if (profileNode != null) {
					return profileNode.getProfile();
				}
			}
			return null;
		}
	}

	/**
	 * Root tree level: wraps a profile and the package rows built for it by createPackageNodes.
	 */
	public class ProfileNode implements IAdaptable {
		private Profile profile;
		private List packages = new ArrayList();

		public ProfileNode(Profile profile) {
			this.profile = profile;
		}

		/**
		 * @param installedOffering
		 * @return PackageNode
		 */
		public PackageNode addPackage(IOffering installedOffering) {

			PackageNode key = new PackageNode(installedOffering, this);
			packages.add(key);

			return key;
		}

		/**
		 * Both the IProfile interface and the Profile class resolve to the same wrapped profile.
		 */
		public Object getAdapter(Class resultType) {
			if (resultType == IProfile.class || resultType == Profile.class)
				return getProfile();
			return null;
		}

		/**
		 * all packages within the profile node.
		 * 
		 * @return List
		 */
		public List getPackages() {
			return packages;
		}

		/**
		 * @return Profile
		 */
		public Profile getProfile() {
			return profile;
		}
	}

	/**
	 * Leaf tree level: one earlier version of a package, carried by the wizard job that would roll
	 * back to it.
	 */
	public class VersionNode implements IAdaptable {
		private PackageNode packageNode;
		private AbstractJob job;
		private boolean isInstalled = false;
		private List fixes = new ArrayList();
		private boolean isRecommended;

		public VersionNode(AbstractJob job, PackageNode parent) {
			this.job = job;
			this.packageNode = parent;
		}

		/**
		 * IOffering resolves to the job's offering, which is the earlier version rather than the
		 * installed one.
		 */
		public Object getAdapter(Class adapter) {
			if (adapter == IOffering.class)
				return getOffering();
			if (adapter == AbstractJob.class)
				return job;
			return null;
		}

		public List getFixes() {
			return fixes;
		}

		/**
		 * @return Job
		 */
		public AbstractJob getJob() {
			return job;
		}

		/**
		 * @return Offering
		 */
		public IOffering getOffering() {
			// Read through the job each time, so the row always reflects the job's offering.
			return job.getOffering();
		}

		/**
		 * @return PackageNode
		 */
		public PackageNode getPackageNode() {
			return packageNode;
		}

		/**
		 * @return boolean
		 */
		public boolean isInstalled() {
			return isInstalled;
		}

		/**
		 * @param state
		 */
		public void setInstalled(boolean state) {
			// checkItem skips updating the job of a row flagged installed.
			isInstalled = state;
		}

		public boolean isRecommended() {
			return isRecommended;
		}

		/**
		 * Set only by createVersionNodes, on the highest version of a package; elementChecked uses
		 * it to choose which version to tick when a whole package is checked.
		 */
		public void setRecommended(boolean isRecommended) {
			this.isRecommended = isRecommended;
		}
	}

	/**
	 * List<VersionNode>
	 */
	private List recommendedNodes = new ArrayList();
	/**
	 * Source of the wizard, which owns the selected profiles, the job list and the job selection
	 * this section reads and changes.
	 */
	private AvailableRollbackPage wizardPage;

	/**
	 * Section for selecting Agent jobs.
	 * 
	 * @param page
	 * @param parent
	 * @param wizardPage
	 */
	public AvailableRollbackSection(IFormContext page, Composite parent, AvailableRollbackPage wizardPage) {
		super(page, parent, 4096, null, 512);

		this.wizardPage = wizardPage;
		// Installs the content and label providers, sorter and columns on the base class's
		// checkbox viewer; the input stays null until checkInputChanged sets it.
		configureViewer(getCheckboxTreeViewer());

		getSection().setText(Messages.AvailableUpdateSection_title);
	}

	/**
	 * Builds the profile nodes for the currently selected profiles that do not
	 * have one yet.
	 * 
	 * @param inputElement
	 *            a list of profiles; the current profiles are used.
	 * 
	 */
	private void buildVersionTree(List inputElement) {

		// The runnable reads the section's currentProfiles and profilesMap fields directly, so
		// they must be set before the runnable runs.
		final IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				if (monitor == null) {
					monitor = new NullProgressMonitor();
				}
				try {
					// Progress is counted per profile: one unit of work is reported after each
					// profile, whether or not its node was newly built.
					monitor.beginTask(Messages.AvailableUpdateSection_progressMsg, currentProfiles.size());
					for (Iterator iterator = currentProfiles.iterator(); iterator.hasNext();) {
						Profile prof = (Profile) iterator.next();
						ProfileNode profileNode = (ProfileNode) profilesMap.get(prof);
						// Only profiles without a node are built; checkInputChanged clears the map
						// first, so in that path every profile is rebuilt.
						if (profileNode == null) {
							profileNode = createProfileNode(prof, monitor);
							profilesMap.put(prof, profileNode);
						}
						monitor.worked(1);
					}
				} finally {
					monitor.done();
				}
			}
		};

		try {
			// Cleared here because createVersionNodes adds the recommended row of every package it
			// builds.
			recommendedNodes.clear();
			// Errors are logged, not rethrown, so the caller continues with whatever profile nodes
			// were stored before the failure.
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, runnable);
		} catch (InvocationTargetException e) {
			AgentUI.logException(e);
		} catch (InterruptedException e) {
			AgentUI.logException(e);
		}
	}

	@Override
	protected void configureViewer(TreeViewer viewer) {
		super.configureViewer(viewer);

		// Stored in a field as well, because getContentProvider hands this same instance to the
		// base class.
		contentProvider = new JobContentProvider();
		viewer.setLabelProvider(new JobLabelProvider(viewer.getTree().getDisplay()));
		viewer.setContentProvider(contentProvider);
		viewer.setSorter(new OfferingSorter());
		createColumns(viewer);
		viewer.setInput(null);
	}

	/**
	 * check if section input has changed
	 */
	protected void checkInputChanged() {
		// Arrays.asList compares element by element in order, so the same profiles selected in a
		// different order also count as a change.
		PrimaryRollbackWizard wizard = wizardPage.getPrimaryRollbackWizard();
		List newProfiles = Arrays.asList(wizard.getSelectedProfiles());
		if (!newProfiles.equals(currentProfiles)) {
			currentProfiles = newProfiles;
			profilesMap.clear();
			// The wizard job list is emptied before rebuilding, because createVersionNodes appends
			// a new job for every version row.
			wizard.getJobs().clear();
			createRootNodes(currentProfiles);
			CheckboxTreeViewer viewer = getCheckboxTreeViewer();

			// With no version row anywhere, the tree is left empty and an information dialog is
			// shown instead.
			if (!hasOfferingsToRollback()) {
				MessageDialog.openInformation(viewer.getTree().getShell(),
						Messages.RollbackWizard_AvailableRollbackPage_NoRollback_Title,
						com.ibm.cic.agent.core.sharedUI.Messages.RollbackWizard_AvailableRollbackPage_NoRollback_Msg);
				viewer.setInput(null);
			} else {
				viewer.setInput(newProfiles);
				viewer.expandAll();
				// the versions whose jobs start selected (those the input names) are ticked
				List selected = wizard.getSelectedJobs();
				// Restores check marks for rows whose job the wizard already lists as selected;
				// updateParents then unchecks the other versions of that package and refreshes the
				// parents.
				for (Object profileNode : getRootNodes(currentProfiles))
					for (Object packageNode : ((ProfileNode) profileNode).getPackages())
						for (Object versionNode : ((PackageNode) packageNode).getVersions())
							if (selected.contains(((VersionNode) versionNode).getJob())) {
								elementChecked(viewer, versionNode, true);
								updateParents(viewer, packageNode, true);
							}
				// Validation and button refresh run here only when some job was preselected;
				// otherwise the page is left as it is.
				if (!selected.isEmpty()) {
					wizardPage.validateSelectedOfferings(null, null);
					wizardPage.updateButtons();
				}
			}
		} else {
			// force a validation and button update
			wizardPage.validateSelectedOfferings(null, null);
			wizardPage.updateButtons();
		}
	}

	private boolean hasOfferingsToRollback() {
		// get the rollback related nodes and return true if any
		// package has a version to roll back to
		Object[] nodes = getRootNodes(currentProfiles);
		for (int i = 0; i < nodes.length; i++) {
			ProfileNode node = (ProfileNode) nodes[i];
			List packages = node.getPackages();
			for (Iterator iterator = packages.iterator(); iterator.hasNext();) {
				PackageNode packageNode = (PackageNode) iterator.next();
				List versionNodes = packageNode.getVersions();
				// Versions are checked rather than packages, because createVersionNodes skips
				// offerings whose version equals the installed one, so a package can end up with
				// no rows.
				if (versionNodes != null && !versionNodes.isEmpty() && versionNodes.size() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	protected void checkItem(CheckboxTreeViewer viewer, Object element, boolean checked, boolean grayed) {
		// Besides the base check update, copies the new state onto the row's job, which is what
		// the wizard's selected-jobs list reflects.
		super.checkItem(viewer, element, checked, grayed);
		if (element instanceof VersionNode) {
			VersionNode node = (VersionNode) element;
			if (!node.isInstalled()) {
				node.getJob().setSelected(checked);
			}
		}

	}

	protected void updateParents(CheckboxTreeViewer viewer, Object node, boolean checked) {

		if (node != null) {
			if (node instanceof VersionNode) {
				// A version being checked clears every sibling version first, so only one target
				// version per package stays checked before the base class updates the parents.
				if (checked) {
					PackageNode packageNode = ((VersionNode) node).getPackageNode();
					// uncheck the other versions of the package
					List versions = packageNode.getVersions();
					for (int i = 0; i < versions.size(); ++i) {
						VersionNode currentNode = (VersionNode) versions.get(i);
						if (!currentNode.equals(node)) {
							checkAll(viewer, currentNode, false);
						}
					}
				}
			}
		}

		super.updateParents(viewer, node, checked);
	}

	/**
	 * handle item check/uncheck events
	 * 
	 * @param event
	 *            the check state changed event
	 */
	protected void onCheckStateChange(CheckStateChangedEvent event) {

		// keep track of previously selected jobs
		List previousSelectedJobs = wizardPage.getPrimaryRollbackWizard().getSelectedJobs();

		super.onCheckStateChange(event);

		// Keep track of selected jobs to determine changes
		List currentSelectedJobs = new ArrayList(wizardPage.getPrimaryRollbackWizard().getSelectedJobs());

		// Added jobs are current minus previous and removed jobs are previous minus current; for
		// example, previous [A] and current [B] give added [B] and removed [A].
		List addedJobs = new ArrayList(currentSelectedJobs);
		addedJobs.removeAll(previousSelectedJobs);

		List removedJobs = new ArrayList(previousSelectedJobs);
		removedJobs.removeAll(currentSelectedJobs);

		// the added and removed jobs are used for validation
		wizardPage.validateSelectedOfferings(addedJobs, removedJobs);

		// check if selection needs to be set,
		boolean resetSelection = true;
		// The clicked row becomes the sole selection unless it already is, which avoids a
		// redundant selection event when the user checks the row that is already selected.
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
		wizardPage.updateButtons();
	}

	/**
	 * Notification that an element has been checked.
	 * 
	 * @param viewer
	 * @param element
	 * @param checked
	 */
	protected void elementChecked(CheckboxTreeViewer viewer, Object element, boolean checked) {

		// Unchecking runs checkAll on the element and returns, so none of the cascading below
		// applies.
		if (!checked) {
			checkAll(viewer, element, checked);
			return;
		}

		// Checking a profile checks each of its packages through the package branch below.
		if (element instanceof ProfileNode) {
			List packages = ((ProfileNode) element).getPackages();
			for (int i = 0; i < packages.size(); ++i) {
				elementChecked(viewer, packages.get(i), checked);
			}
		}

		// Checking a package ticks only its recommended version; for example, with 1.0, 1.1 and
		// 1.2 rows where 1.2 is recommended, only 1.2 is checked.
		if (element instanceof PackageNode) {
			List versions = ((PackageNode) element).getVersions();
			for (int j = 0; j < versions.size(); ++j) {
				VersionNode versionNode = (VersionNode) versions.get(j);
				if (checked && versionNode.isRecommended()) {
					elementChecked(viewer, versionNode, checked);
				}
			}
		}

		if (element instanceof VersionNode) {

			VersionNode versionNode = (VersionNode) element;

			// uncheck the other versions of the package
			PackageNode parentNode = versionNode.getPackageNode();
			List versions = parentNode.getVersions();
			for (int i = 0; i < versions.size(); ++i) {
				VersionNode currentNode = (VersionNode) versions.get(i);
				if (!currentNode.equals(versionNode)) {
					elementChecked(viewer, currentNode, false);
				}
			}
		}

		// The element's own state is updated last, after any child and sibling changes.
		updateItem(viewer, element, checked);
	}

	private TreeColumn createColumn(Tree tree, String header, int width) {
		TreeColumn column = new TreeColumn(tree, 8388608);
		column.setText(header);
		column.setWidth(width);
		column.setResizable(true);
		return column;
	}

	/**
	 * Column order must match JobLabelProvider: index 0 holds the tree label and icon, index 2 the
	 * vendor, and index 1 is left blank by getColumnText.
	 */
	private void createColumns(TreeViewer treeViewer) {
		Tree table = treeViewer.getTree();
		table.setHeaderVisible(true);
		int[] colWidth = new int[] { 400, 110, 90 };

		createColumn(table, Messages.RollbackWizard_AvailableRollbackPage_RollbackCol, colWidth[0]);
		createColumn(table, Messages.AvailableUpdateSection_dependencyCol, colWidth[1]);
		createColumn(table, Messages.InstalledOfferingSection_columnVendor, colWidth[2]);

	}

	private class OfferingSorter extends ViewerSorter {

		/**
		 * Categories order profiles before packages before versions whenever rows of different
		 * kinds are compared.
		 */
		public int category(Object element) {

			if (element instanceof ProfileNode) {
				return 0;
			} else if (element instanceof PackageNode) {
				return 1;
			} else if (element instanceof VersionNode) {
				return 2;
			}

			return super.category(element);
		}

		public int compare(Viewer viewer, Object e1, Object e2) {
			// Arguments are swapped so the newest version comes first; comparing 1.5 with 2.0
			// returns a positive value, which places 2.0 above 1.5.
			if (e1 instanceof VersionNode && e2 instanceof VersionNode) {
				IOffering v1 = ((VersionNode) e1).getOffering();
				IOffering v2 = ((VersionNode) e2).getOffering();

				Version version1 = v1.getVersion();
				Version version2 = v2.getVersion();

				// show most recent first
				return version2.compareTo(version1);

			}

			return super.compare(viewer, e1, e2);
		}

		public void sort(final Viewer viewer, Object[] elements) {
			// sorts by name and version
			AgentUIUtils.sortByNameAndVersion(viewer, this, elements);
		}
	}

	/**
	 * The content provider for the given viewer. Each profile in the input list
	 * is mapped to its profile node.
	 * 
	 */
	class JobContentProvider extends ArrayContentProvider implements ITreeContentProvider {

		public Object[] getChildren(Object parentElement) {

			if (parentElement instanceof ProfileNode) {
				ProfileNode profileNode = (ProfileNode) parentElement;
				return profileNode.getPackages().toArray();
			} else if (parentElement instanceof PackageNode) {
				PackageNode packageNode = (PackageNode) parentElement;
				return packageNode.getVersions().toArray();
			}
			return new Object[0];
		}

		/**
		 * The viewer input is the list of profiles set in checkInputChanged; each profile is
		 * replaced by its node from profilesMap.
		 */
		public Object[] getElements(Object inputElement) {
			return getRootNodes((List) inputElement);
		}

		/**
		 * Profile nodes and unknown elements return null, making profile nodes the roots.
		 */
		public Object getParent(Object element) {
			if (element instanceof PackageNode) {
				PackageNode pkgNode = (PackageNode) element;
				return pkgNode.getProfileNode();
			} else if (element instanceof VersionNode) {
				VersionNode version = (VersionNode) element;
				return version.getPackageNode();
			}
			return null;
		}

		/**
		 * Derived from getChildren, so profile and package rows with empty lists show no expand
		 * control.
		 */
		public boolean hasChildren(Object element) {
			if (getChildren(element).length > 0)
				return true;
			return false;
		}
	}

	/**
	 * Label provider for the job viewer.
	 */
	class JobLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {

		private AgentUILabelProvider agentLabelProvider;
		private Color installedPkgColor;

		public JobLabelProvider(Display display) {
			super();
			this.agentLabelProvider = AgentUI.getDefault().getLabelProvider();
			// The shared label provider is connected here and disconnected in dispose; the two
			// calls must stay paired.
			agentLabelProvider.connect(this);
			this.installedPkgColor = CommonUIUtils.createDisabledColor(display);
		}

		public void dispose() {
			this.agentLabelProvider.disconnect(this);
			// The disabled color is created by this provider and so has to be released here.
			installedPkgColor.dispose();
		}

		public Color getBackground(Object element, int columnIndex) {

			return null;
		}

		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0) {
				return getImage(element);
			}
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			if (columnIndex == 0) {
				return getText(element);
			}
			// Column 2 shows the vendor of the version's offering, read from the vendor.name
			// property with an empty default; profile and package rows leave it blank.
			if (columnIndex == 2) {
				if (element instanceof VersionNode) {
					VersionNode node = (VersionNode) element;
					IOffering offering = node.getJob().getOffering();
					return offering.getProperties().getProperty("vendor.name", ""); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			return ""; //$NON-NLS-1$
		}

		public Color getForeground(Object element, int columnIndex) {
			if (columnIndex == 0) {
				// Profile and package rows are drawn in the disabled color in the name column, so
				// the version rows, which carry the jobs, stand out.
				if (element instanceof ProfileNode || element instanceof PackageNode) {
					return installedPkgColor;
				}
			}
			return null;
		}

		public Image getImage(Object element) {

			if (element instanceof PackageNode) {

				PackageNode node = (PackageNode) element;

				IOffering version = node.getInstalledOffering();
				return agentLabelProvider.getOfferingImage(version);
			}

			else if (element instanceof ProfileNode) {
				return agentLabelProvider.get(CommonImages.DESC_PROFILE_OBJ);
			} else if (element instanceof VersionNode) {
				return agentLabelProvider.get(CommonImages.DESC_ROLLBACK_OBJ);
			}

			return null;
		}

		public String getText(Object element) {
			if (element instanceof VersionNode) {
				VersionNode node = (VersionNode) element;
				String version = AgentUIUtils.getDisplayableVersion(node.getJob().getOffering());
				return NLS.bind(Messages.AvailableUpdateSection_version, version);
			} else if (element instanceof PackageNode) {
				String pkgText;
				PackageNode node = (PackageNode) element;
				IOffering pkg = node.getInstalledOffering();
				// Produces the name, the displayable installed version and the "installed" label,
				// separated by spaces.
				pkgText = pkg.getName() + " " + AgentUIUtils.getDisplayableVersion(pkg) + " " + Messages.AvailableUpdateSection_installed; //$NON-NLS-1$ //$NON-NLS-2$

				return pkgText;
			} else if (element instanceof ProfileNode) {
				ProfileNode node = (ProfileNode) element;
				// Profiles are labelled by their profile id.
				return node.getProfile().getProfileId();

			}
			return super.getText(element);
		}
	}

	/**
	 * Set by configureViewer and returned by getContentProvider.
	 */
	private JobContentProvider contentProvider;

	/**
	 * Order follows the given list; a profile with no entry in profilesMap adds a null root.
	 */
	private Object[] getRootNodes(List list) {
		List rootNodes = new ArrayList();
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			Object next = iterator.next();
			rootNodes.add(profilesMap.get(next));

		}

		return rootNodes.toArray();
	}

	/**
	 * Profiles last applied to the tree, replaced only when checkInputChanged sees a different
	 * selection.
	 */
	private List currentProfiles = new ArrayList();
	/**
	 * Maps each Profile to the ProfileNode built for it; cleared whenever the profile selection
	 * changes.
	 */
	private Map profilesMap = new HashMap();

	protected ITreeContentProvider getContentProvider() {
		return contentProvider;
	}

	public IBaseLabelProvider getLabelProvider() {
		return getCheckboxTreeViewer().getLabelProvider();
	}

	private void createRootNodes(List profile) {
		buildVersionTree(profile);
	}

	/**
	 * @param profile
	 * @param monitor
	 * @return ProfileNode
	 */
	private ProfileNode createProfileNode(Profile profile, IProgressMonitor monitor) {
		ProfileNode profileNode = new ProfileNode(profile);
		Agent agent = AgentUI.getDefault().getAgent();
		createPackageNodes(profileNode, agent, monitor);
		return profileNode;
	}

	/**
	 * Create all package nodes that have versions which can be rolled back to.
	 * 
	 * @param profileNode
	 * @param agent
	 * @param monitor
	 */
	private void createPackageNodes(ProfileNode profileNode, Agent agent, IProgressMonitor monitor) {
		Profile profile = profileNode.getProfile();
		// Lists the offerings currently installed in the profile; each is checked for earlier
		// installed states of the same identity.
		IOffering[] currentlyInstalledOfferings = agent.getInstalledOfferings(profile);
		// for each installed offering, get the previous versions that are
		// installed and
		// check if the current state is allowed for rollback.
		for (int k = 0; k < currentlyInstalledOfferings.length; k++) {
			IOffering offering = currentlyInstalledOfferings[k];
			// Holds every installed state of this offering identity, including the current one.
			IOffering[] previouslyInstalledOfferings = agent.getInstalledOfferings(profile, offering.getIdentity());

			List allowedRollback = new ArrayList();
			// More than one entry is needed: the current offering plus at least one earlier state.
			if (previouslyInstalledOfferings != null && previouslyInstalledOfferings.length > 1) {
				for (int i = 0; i < previouslyInstalledOfferings.length; i++) {
					IOffering installedOffering = previouslyInstalledOfferings[i];
					// Skips the current offering itself and any state the agent does not allow
					// rolling back to.
					if (offering.equals(installedOffering) || !agent.isRollbackAllowed(profile, installedOffering))
						continue;

					// ignore offerings with unsatisfiable requirements:
					if (OfferingProperty.hasUnacceptableRequirementForUserRights(installedOffering)) {
						continue;
					}
					if (OfferingProperty.hasUnacceptableRequirementForGroupMode(installedOffering)) {
						continue;
					}

					// add the versions that can be rolled back
					allowedRollback.add(installedOffering);
				}
			}
			IOffering[] rollbackOfferings = (IOffering[]) allowedRollback.toArray(new IOffering[allowedRollback.size()]);
			// A package row is added only when at least one earlier state passed the filters, so
			// profiles list no packages that have nothing to roll back to.
			if (rollbackOfferings != null && rollbackOfferings.length > 0) {
				PackageNode packageNode = profileNode.addPackage(offering);
				createVersionNodes(offering, rollbackOfferings, packageNode, profile, agent, monitor);
			}
		}
	}

	/**
	 * Given the offerings that can be rolled back to, create rollback jobs
	 * for the offerings and make the highest version recommended.
	 * 
	 * @param installedOffering
	 * @param previouslyInstalledOfferings
	 * @param packageNode
	 * @param profile
	 * @param agent
	 * @param monitor
	 */
	private void createVersionNodes(IOffering installedOffering, IOffering[] previouslyInstalledOfferings,
			PackageNode packageNode, Profile profile, Agent agent, IProgressMonitor monitor) {
		VersionNode recommendedVersion = null;

		PrimaryRollbackWizard rollbackWizard = wizardPage.getPrimaryRollbackWizard();
		List wizardJobs = rollbackWizard.getJobs();
		// iterate through the offerings and create jobs/nodes for it.
		for (int i = 0; i < previouslyInstalledOfferings.length; i++) {
			IOffering offering = previouslyInstalledOfferings[i];
			// Skips a state that is not equal to the installed offering but has the same version,
			// since rolling back to it would not change the version.
			if (offering.getVersion().equals(installedOffering.getVersion()))
				continue;
			AbstractJob installJob = rollbackWizard.createJob(profile, offering);

			// set the rollbackofferings for the rollback jobs.
			if (installJob instanceof RollbackJob) {
				RollbackJob newRollbackJob = (RollbackJob) installJob;
				// Records the currently installed offering on the rollback job as the offering
				// being rolled back from.
				newRollbackJob.setRollbackFromOffering(installedOffering);
			}
			// Every row's job is registered with the wizard, not just the recommended one.
			wizardJobs.add(installJob);
			VersionNode currentNode = packageNode.addVersion(installJob);
			// Keeps the highest version seen so far; for 1.0, 1.2 and 1.1 the recommendation ends
			// on 1.2, and with equal versions the first one stays because the test is strictly
			// greater.
			if (recommendedVersion == null) {
				recommendedVersion = currentNode;
			} else {
				Version recommendedVersionVersion = recommendedVersion.getOffering().getVersion();
				Version currentVersion = offering.getVersion();
				if (currentVersion.compareTo(recommendedVersionVersion) > 0) {
					recommendedVersion = currentNode;
				}

			}
		}
		// Null when every offering was skipped for having the installed version; that package then
		// has no rows and nothing is recommended.
		if (recommendedVersion != null) {
			recommendedVersion.setRecommended(true);
			recommendedNodes.add(recommendedVersion);
		}
	}

}
