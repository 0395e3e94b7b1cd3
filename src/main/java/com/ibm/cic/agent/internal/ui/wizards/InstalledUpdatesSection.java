/*
 * Shows each profile's installed offerings as a three-level checkbox tree: profile, then installed
 * offering group, then one update job per other installed version of that group. The user can
 * select at most one update per offering. The content provider asks the agent for the installed
 * offerings and creates jobs through the wizard's createJob. It caches the jobs in two maps and
 * refills the wizard page's job list every time the root elements are requested. The label
 * provider fills the columns and greys out non-job rows, and the sorter orders rows by level, then
 * by version text. Check changes are copied onto each job's selected flag, and the wizard buttons
 * are then refreshed.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.ui.extensions.AbstractAgentUIWizard;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.parts.IFormContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.themes.ColorUtil;

public class InstalledUpdatesSection extends CheckboxTreeMasterSection {
	/**
	 * The tree structure lives in two maps kept across inputs: parentChildrenMap maps a profile to
	 * its IOffering[] groups and a group to its Object[] of jobs, and childParentMap holds the
	 * reverse links.
	 */
	class JobContentProvider extends ArrayContentProvider implements ITreeContentProvider {

		private HashMap childParentMap;
		private HashMap parentChildrenMap;
		
		public JobContentProvider() {
			childParentMap = new HashMap();
			parentChildrenMap = new HashMap();
		}
		
		/**
		 * Only profiles and groups are keys, so jobs and profiles not yet built get an empty
		 * array, which makes hasChildren false for them.
		 */
		public Object[] getChildren(Object parentElement) {
			Object children = parentChildrenMap.get(parentElement);
			if (children != null) {
				return (Object[])children;
			}
			return new Object[] {};
		}

		/**
		 * Has side effects: it records a copy of the input (a List of Profile) as currentProfiles
		 * and rebuilds the wizard page's job list from every job of every input profile.
		 */
		public Object[] getElements(Object inputElement) {
			currentProfiles = new ArrayList((List)inputElement);
			List wizardJobs = wizardPage.getJobs();
			
			// Remove all previous jobs. Update section manages its own set of jobs
			wizardJobs.clear();
			// create jobs for the installed updates
			for (Iterator iterator = currentProfiles.iterator(); iterator.hasNext();) {
				Profile profile = (Profile) iterator.next();
				List jobs = null;
				// Reuse the jobs already created for this profile.
				Object children = parentChildrenMap.get(profile);
				// A profile seen before reuses its jobs by walking its groups and then each
				// group's job array, so jobs and their selected state survive a change of input.
				if (children != null) {
					jobs = new ArrayList();
					IOffering[] offeringGroup = (IOffering[])children;
					for (int i = 0; i < offeringGroup.length; i++) {
						Object [] versions = (Object[])parentChildrenMap.get(offeringGroup[i]);
						for (int j = 0; j < versions.length; j++) {
							jobs.add(versions[j]);
						}
					}
				} else {
					jobs = createNewJobs(profile);
				}
				wizardJobs.addAll(jobs);
			}
			
			return currentProfiles.toArray();
		}

		/**
		 * Each group is queried again by identity for all its installed versions, and every
		 * version not equal to the group object becomes a job. For example, versions A (equal to
		 * the group), B and C give two jobs, B and C, both with the group as parent.
		 */
		private List createNewJobs(Profile profile) {
			ArrayList allJobs = new ArrayList();
			Agent agent = AgentUI.getDefault().getAgent();
			IOffering[] offeringGroups = agent.getInstalledOfferings(profile);
			// The profile is registered before the loop so that a group with no jobs still appears
			// under it.
			parentChildrenMap.put(profile, offeringGroups);
			for (int j = 0; j < offeringGroups.length; j++) {
				IOffering offeringGroup = offeringGroups[j];
				childParentMap.put(offeringGroup, profile);
				IOffering[] offeringVersions = agent.getInstalledOfferings(profile, offeringGroup.getIdentity());
				ArrayList children = new ArrayList();
				for (int i = 0; i < offeringVersions.length; i++) {
					// create job for each updates
					if (!offeringGroup.equals(offeringVersions[i])) {
						AbstractAgentUIWizard wizard = wizardPage.getAgentWizard();
						AbstractJob job = wizard.createJob(profile, offeringVersions[i]);
						childParentMap.put(job, offeringGroup);
						children.add(job);
					}
				}
				// save all jobs
				allJobs.addAll(children);
				// save the parent-children relation
				parentChildrenMap.put(offeringGroup, children.toArray());
			}
			return allJobs;
		}

		/**
		 * A job resolves to its group and a group to its profile; a profile is never a key, so it
		 * resolves to null, which marks it as a root.
		 */
		public Object getParent(Object element) {
			return childParentMap.get(element);
		}

		public boolean hasChildren(Object element) {
			if (getChildren(element).length > 0) {
				return true;
			}
			return false;
		}

	}

	/**
	 * Column 0 shows name and image; columns 1 to 4 show vendor, version, release date and license
	 * kinds, but only for jobs.
	 */
	class JobLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider, ITableFontProvider {
		private Color disabledColor;
		public JobLabelProvider(Display display) {
			// Two system colors are blended into the greyed color; this provider owns that color
			// and releases it in dispose.
			RGB fg = display.getSystemColor(24).getRGB();
			RGB bg = display.getSystemColor(25).getRGB();
			RGB disabledRgb = ColorUtil.blend(fg, bg);
			disabledColor  = new Color(display, disabledRgb);
			
			// Registers with the shared label provider that supplies the images; dispose undoes
			// this with disconnect.
			CicCommonUiPlugin.getDefault().getLabelProvider().connect(this);
		}

		public Color getBackground(Object element, int columnIndex) {
			return null;
		}

		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0)
				return getImage(element);
			else
				return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			if (columnIndex == 0) {
				return getText(element);
			}
			if (element instanceof AbstractJob) {
				IOffering offering =((AbstractJob) element).getOffering();
				switch (columnIndex) {
				case 1:
					// A missing property shows as an empty cell rather than null.
					return offering.getProperties().getProperty("vendor.name", ""); //$NON-NLS-1$ //$NON-NLS-2$
				case 2:
					return AgentUIUtils.getDisplayableVersion(offering);
				case 3:
					return offering.getProperties().getProperty("release.date", ""); //$NON-NLS-1$ //$NON-NLS-2$
				case 4:
					return LicenseUtils.getLocalizedLicenseKinds(offering);
				}
			}

			return ""; //$NON-NLS-1$
		}

		public Font getFont(Object element, int columnIndex) {
			return JFaceResources.getDefaultFont();			
		}

		/**
		 * Jobs keep the default foreground, while profiles and groups are drawn in the blended
		 * color because they are not selectable.
		 */
		public Color getForeground(Object element, int columnIndex) {
			if (element instanceof AbstractJob){
				return null;
			}
			return disabledColor;
		}

		public Image getImage(Object element) {
			if (element instanceof Profile) {
				return CicCommonUiPlugin.getDefault().getLabelProvider().get(CommonImages.DESC_PROFILE_OBJ);
			} else if (element instanceof IOffering) {
				return CicCommonUiPlugin.getDefault().getLabelProvider().get(CommonImages.DESC_OFFERING_OBJ);
			} else if (element instanceof AbstractJob) {
				return CicCommonUiPlugin.getDefault().getLabelProvider().get(CommonImages.DESC_UPDATE_OBJ);
			}

			return null;
		}

		public String getText(Object element) {
			if (element instanceof Profile) {
				return ((Profile) element).getProfileId();
			} else if (element instanceof IOffering) {
				return ((IOffering) element).getName();
			} else if (element instanceof AbstractJob) {
				return ((AbstractJob) element).getOffering().getName();
			}

			return super.getText(element);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.BaseLabelProvider#dispose()
		 */
		public void dispose() {
			CicCommonUiPlugin.getDefault().getLabelProvider().disconnect(this);
			disabledColor.dispose();
		}
		
	}

	/**
	 * category keeps profiles, offerings and jobs in separate groups; jobs are then compared by
	 * their displayable version strings as text, and other pairs fall back to the default
	 * comparison.
	 */
	private class UpdateSorter extends ViewerSorter {

		public int compare(Viewer viewer, Object e1, Object e2) {
			if (e1 instanceof AbstractJob && e2 instanceof AbstractJob) {
				String version1 = AgentUIUtils.getDisplayableVersion(((AbstractJob) e1).getOffering());
				String version2 = AgentUIUtils.getDisplayableVersion(((AbstractJob) e2).getOffering());
				return getComparator().compare(version1, version2);
			}
			
			return super.compare(viewer, e1, e2);
		}

		public int category(Object element) {
			if (element instanceof Profile) {
				return 1;
			} else if (element instanceof IOffering) {
				return 2;
			} else if (element instanceof AbstractJob) {
				return 3;
			}
			
			return super.category(element);
		}

	}

	private JobContentProvider contentProvider;

	/**
	 * The profile list last given to the viewer; getElements sets it and checkInputChanged
	 * compares against it.
	 */
	private List currentProfiles;
	private AbstractAgentUIWizardPage wizardPage;

	public InstalledUpdatesSection(IFormContext context, Composite parent, AbstractAgentUIWizardPage wizardPage) {
		super(context, parent, 4096, new String[] {}, 512);
		currentProfiles = new ArrayList();
		this.wizardPage = wizardPage;
		// wizardPage must be assigned first, because configureViewer reads the page's profiles and
		// jobs.
		configureViewer(getCheckboxTreeViewer());

		getSection().setText(Messages.InstalledUpdatesSection_header);

	}

	/**
	 * checks jobs that are already created.
	 */
	private void checkDefault() {
		// Runs after setInput, which has just refilled the page's job list through getElements;
		// each job is passed to updateParents so that the checks on ancestors match the jobs.
		Iterator iterator = wizardPage.getJobs().iterator();
		while (iterator.hasNext()) {
			Object job = iterator.next();
			updateParents(getCheckboxTreeViewer(), job, false);
		}
	}

	
	/*
	 * @see com.ibm.cic.agent.internal.ui.wizards.FilterMastersSection#checkInputChanged()
	 */
	protected void checkInputChanged() {
		List newProfiles = wizardPage.getProfiles();
		// Rebuilds only when the page's profiles differ from those shown; profiles shown before
		// reuse their cached jobs.
		if (!newProfiles.equals(currentProfiles)) {
			CheckboxTreeViewer viewer = getCheckboxTreeViewer();
			viewer.setInput(newProfiles);
			viewer.expandAll();
			checkDefault();

		}
	}

	protected void checkItem(CheckboxTreeViewer viewer, Object element, boolean state, boolean updateOtherLevels) {
		// After the base update, the check state is copied onto the job's selected flag, so the
		// page's job list reflects the tree.
		super.checkItem(viewer, element, state, updateOtherLevels);		
		if (element instanceof AbstractJob) {
			((AbstractJob) element).setSelected(state);
		}
	}

    /*
	 * @see com.ibm.cic.agent.internal.ui.wizards.FilterMastersSection#configureViewer(org.eclipse.jface.viewers.TreeViewer)
	 */
	protected void configureViewer(TreeViewer viewer) {
		super.configureViewer(viewer);

		// The provider is stored before setInput because getContentProvider returns this field.
		contentProvider = new JobContentProvider();
		viewer.setLabelProvider(new JobLabelProvider(viewer.getControl().getDisplay()));
		viewer.setContentProvider(contentProvider);

		viewer.setSorter(new UpdateSorter());

		createColumns(viewer);
		// Setting the input calls getElements, which creates the jobs and fills the page's job
		// list before checkDefault reads it.
		viewer.setInput(wizardPage.getProfiles());
		viewer.expandAll();
		checkDefault();
	}

	private TreeColumn createColumn(Tree parent, String text, int width) {
		TreeColumn column = new TreeColumn(parent, 8388608);
		column.setText(text);
		column.setWidth(width);
		column.setResizable(true);
		return column;
	}

	private void createColumns(TreeViewer viewer) {
		Tree tree = viewer.getTree();
		tree.setHeaderVisible(true);

		createColumn(tree, Messages.InstalledUpdatesSection_columnName, 350);
		createColumn(tree, Messages.InstalledUpdatesSection_columnVendor, 80);
		createColumn(tree, Messages.InstalledUpdatesSection_columnVersion, 80);
	}

	protected void elementChecked(CheckboxTreeViewer viewer, Object element, boolean state) {
		/* In this UI, only one update can be chosen per installed offering.
		 * When an update is selected, all its sibling updates are unchecked
		 * first.
		 */
		
		if (state && element instanceof AbstractJob){
			// The siblings include the element itself, so it is unchecked together with the others
			// and then checked again. For example, with B checked, checking C unchecks B and C and
			// then checks C.
			Object parent = getParent(element);
			Object[] jobs = getChildren(parent);
			for (int i = 0; i < jobs.length; i++) {
				checkItem(viewer, jobs[i], false, false);
			}
		
			checkItem(viewer, element, true, false);
		} else {
			// Always show as unchecked (block check)
			super.elementChecked(viewer, element, false);
		}
	}

	protected ITreeContentProvider getContentProvider() {
		return contentProvider;
	}
	
	public IBaseLabelProvider getLabelProvider() {
		return getCheckboxTreeViewer().getLabelProvider();
	}

	/**
	 * Profiles and groups count as required items; only jobs are optional.
	 */
	protected boolean isRequiredItem(Object element) {
		return !(element instanceof AbstractJob);
	}
	

	protected void onCheckStateChange(CheckStateChangedEvent event) {
		super.onCheckStateChange(event);
		// The page refreshes its buttons after every check change so that they track the current
		// selection.
		wizardPage.updateButtons();
	}

}
