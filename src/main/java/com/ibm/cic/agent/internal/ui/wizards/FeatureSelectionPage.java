/*
 * Presents a checkbox tree of jobs, feature groups and features so the user can choose what each
 * offering installs, with a details pane, an optional dependency tree and a disk-space table
 * below. When the page is shown, a signature of the jobs' profiles is compared with the last one.
 * On a change, inputChanged rebuilds the node tree (filling jobsToGroupMap and featuresMap),
 * computes feature interdependencies and applies default checks from the response file, from
 * recommended features or from installed features. A check click goes through
 * featureElementChecked, which asks the job for the closure of the clicked feature or group and
 * pushes it through checkFeatures, whose node updates add or remove features on the job.
 * Validation (zero selection, interdependencies, disk space) runs under a progress monitor and
 * records error flags that decide page completion; it is deferred to the Next button when
 * delayFeatureValidation is set.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.CacheLocationManager;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.utils.SpaceInfoUtils;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUILabelProvider;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.FeatureViewerSorter;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IllegalFeatureStateException;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.ICicStatus;
import com.ibm.cic.common.core.utils.MultiStatusUtil;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.downloads.FormatUtil;
import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.common.ui.CICImages;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.internal.CommonUIUtils;
import com.ibm.cic.common.ui.internal.dialogs.YesNoErrorDialog;
import com.ibm.cic.common.ui.parts.CheckboxTreePart;
import com.ibm.cic.common.ui.parts.TreePart;
import com.ibm.cic.common.ui.services.UiServices;
import com.ibm.cic.common.ui.utils.DisplayKeeper;
import com.ibm.cic.common.ui.wizards.CustomMessageWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;

/**
 * UI Page where user can select which features of the offering they wish to
 * have installed.
 * 
 */
public class FeatureSelectionPage extends AbstractAgentUIWizardPage {

	//
	// --------------------------------------------------------------------
	// Inner Classes
	// --------------------------------------------------------------------
	//
	class FeatureViewerFilter extends ViewerFilter {
		/**
		 * Delegates to isVisibleItem: a node passes when its isVisible is true, a job passes
		 * unconditionally, and any other element is filtered out.
		 */
		@Override
		public boolean select(Viewer viewer, Object parentElement,
				Object element) {
			return isVisibleItem(element);
		}
	}

	/**
	 * Each object below is a message key: the page sets a status under it when the condition
	 * occurs and passes null under the same key to clear it, so identity, not content, tells them
	 * apart. This one carries the disk-space check result.
	 */
	static final CustomMessageWizardPage.ErrorId NO_ENOUGH_SPACE_ERROR = new CustomMessageWizardPage.ErrorId(); //
	/**
	 * Interdependency error and warning form a pair; each place that sets one with a status clears
	 * the other, so at most one of them shows at a time.
	 */
	static final CustomMessageWizardPage.ErrorId OFFERING_INTERDEPENDENCY_ERROR = new CustomMessageWizardPage.ErrorId();//
	static final CustomMessageWizardPage.WarningId OFFERING_INTERDEPENDENCY_WARNING = new CustomMessageWizardPage.WarningId();//

	/**
	 * Set by checkDefaultFeatures when a job reports an error-level selection status after
	 * defaults are applied, and cleared after each accepted check click in featureElementChecked.
	 */
	static final CustomMessageWizardPage.ErrorId OFFERING_FEATURESELECTION_ERROR = new CustomMessageWizardPage.ErrorId();//
	/**
	 * Shown when validation finds a product job with no features selected.
	 */
	static final CustomMessageWizardPage.ErrorId OFFERING_NOFEATURESELECTED_ERROR = new CustomMessageWizardPage.ErrorId();//
	/**
	 * Applicability warning and error are computed in setVisible for modify flows only, and as
	 * with the interdependency pair, setting one clears the other.
	 */
	static final CustomMessageWizardPage.WarningId OFFERING_APPLICABILITY_WARNING = new CustomMessageWizardPage.WarningId();//
	static final CustomMessageWizardPage.ErrorId OFFERING_APPLICABILITY_ERROR = new CustomMessageWizardPage.ErrorId();//
	/**
	 * Shown by inputChanged when building the tree or resolving feature dependencies fails or is
	 * cancelled; cleared on the next successful build.
	 */
	static final CustomMessageWizardPage.ErrorId RESOLVE_FEATURE_ERROR = new CustomMessageWizardPage.ErrorId();//

	/**
	 * Constructor.
	 * 
	 * @param toolkit
	 *            toolkit
	 * @param title
	 *            page title
	 * @param description
	 *            page description
	 * @param wizard
	 *            parent wizard
	 * @param selectRecommended
	 *            true to select recommended by default, false for installed
	 */
	public FeatureSelectionPage(FormToolkit toolkit, String title,
			String description, AgentUIWizard wizard, boolean selectRecommended) {
		super(toolkit, title, description, wizard);
		// The flag decides two things later: whether default checking selects recommended features
		// or the already installed ones, and which label the restore button gets.
		this.selectRecommendedByDefault = selectRecommended;
	}

	/**
	 * Registers a FeatureNode under its job in featuresMap (job to a map of IFeature to node). It
	 * is called from FeatureGroupNode.createChildren while the tree is built, so the node's parent
	 * chain must already lead to a job for findJob to succeed; a node with no job above it is not
	 * recorded. Only FeatureNodes come through here, so feature groups never appear in the map.
	 */
	private void addToFeatureMap(FeatureNode featureNode) {
		AbstractJob job = findJob(featureNode);
		if (job != null) {
			HashMap featureToNodeMap = (HashMap) featuresMap.get(job);
			// The inner map is created lazily on the first feature of a job.
			if (featureToNodeMap == null) {
				featureToNodeMap = new HashMap();
				featuresMap.put(job, featureToNodeMap);
			}
			featureToNodeMap.put(featureNode.getFeature(), featureNode);
		}
	}

	/**
	 * Applies one check state to the whole tree of each given job. For each root group node cached
	 * in jobsToGroupMap it asks the job for the closure at selectionMode (this class passes 1 for
	 * recommended and 2 for all optional) and feeds it to checkFeatures. Jobs with no cached roots
	 * are skipped.
	 */
	private void checkAllFeatures(List jobs, boolean checked, int selectionMode) {
		for (int i = 0; i < jobs.size(); i++) {
			AbstractJob job = (AbstractJob) jobs.get(i);
			Object[] children = (Object[]) jobsToGroupMap.get(job);
			if (children != null) {
				for (Object element : children) {
					// The dependents collected by findClosure are not read afterwards here, so
					// these bulk changes do not raise the confirmation dialog that
					// featureElementChecked shows.
					Set unselectDependencies = new HashSet();
					List closure = job.findClosure(
							((FeatureGroupNode) element).getFeatureGroup(),
							checked, unselectDependencies, selectionMode);
					// check or uncheck everything in the closure
					checkFeatures(closure, (AgentJob) job, checked);
					// when checking, uncheck the mutually exclusive features
					if (checked) {
						// Exclusions are computed from the same closure, so a mutually exclusive
						// sibling of a newly selected feature is unchecked right after it.
						List exclusion = job.findExclusionFeatures(closure);
						checkFeatures(exclusion, (AgentJob) job, false);
					}
				}
			}
		}
	}

	/**
	 * Puts the selected jobs back to their default selection. Called with false from inputChanged
	 * after a rebuild and with true from the restore button; only the restore path first clears
	 * the tree. Response-file selections win for jobs that have them; the other jobs get
	 * recommended or installed features depending on selectRecommendedByDefault. Afterwards
	 * unchecked job rows are gray-checked and the result is validated.
	 */
	private void checkDefaultFeatures(boolean restoreDefaultButton) {
		resetFeatureSelections(selectedJobs);
		// Mode 2 makes the clearing pass below reach optional features too, not just recommended
		// ones; checkRecommendedFeatures later switches the field to 1.
		selectMode = 2;
		if (restoreDefaultButton) {
			// uncheck all features
			checkAllFeatures(selectedJobs, false, selectMode);
		}
		// If we have response file default features use those first
		if (jobToDefaultFeatureSet.size() > 0) {
			// Jobs that have a feature tree but no saved response-file set are collected here by
			// the callee and receive the standard defaults below; jobs with no feature nodes at
			// all are left out of both passes.
			List jobsNotInResponseFile = new ArrayList();
			checkDefaultFeaturesFromResponseFile(jobsNotInResponseFile);
			// any jobs that did not have features specified in the
			// response file have the standard defaults applied
			if (jobsNotInResponseFile.size() > 0) {
				// if the user asked for recommended to be the default then
				// recommend. otherwise check installed.
				if (selectRecommendedByDefault) {
					checkRecommendedFeatures(jobsNotInResponseFile);
				} else {
					checkInstalledFeatures(jobsNotInResponseFile);
				}
			}
		} else {
			// No response file defaults. If the user has specified default
			// to be recommended then recommend.

			// Check installed or other selected by default
			if (selectRecommendedByDefault) {
				checkRecommendedFeatures(selectedJobs);
			} else {
				checkInstalledFeatures(selectedJobs);
			}
		}

		// any unchecked top level item is shown gray checked
		TreeItem[] rootItems = featureTreeViewer.getTree().getItems();
		// A job row that ended up neither checked nor grayed is shown gray-checked so it reads as
		// partly chosen; for example an install job, which checkInstalledFeatures leaves empty
		// when installed features are the default, still shows a gray box rather than an empty
		// one.
		if (rootItems != null) {
			for (TreeItem rootItem : rootItems) {
				boolean checked = featureTreeViewer.getChecked(rootItem
						.getData());
				boolean grayed = featureTreeViewer.getGrayed(rootItem.getData());
				if (!checked && !grayed) {
					featureTreeViewer.setGrayChecked(rootItem.getData(), true);
				}
			}
		}

		// Only a restore with delayed validation skips checking: it clears old messages and leaves
		// validation for Next. The first call from inputChanged validates even when validation is
		// delayed, queued with asyncExec so it runs after the current event has finished, and it
		// then also reports error-level statuses the jobs give for their new selection.
		if (restoreDefaultButton && delayFeatureValidation) {
			clearValidationResult();
		} else {
			DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
				public void run() {
					// true makes showDiskSpaceInformation rebuild the table rows instead of
					// rewriting the existing ones.
					validateCheckedFeatures(true);
					IStatus featureSelectionStatus = getFeatureSelectionStatus();
					if (StatusUtil.isErrorOrCancel(featureSelectionStatus)) {
						setPageComplete(false);
						setErrorStateWithStatus(OFFERING_FEATURESELECTION_ERROR,
								fixStatusMsg(featureSelectionStatus));
					} else {
						setErrorState(OFFERING_FEATURESELECTION_ERROR, null);
					}
				}
			});
		}
	}

	/**
	 * Gathers the jobs' own selection statuses into one multi-status, keeping only children whose
	 * severity matches ERROR; warnings and infos are dropped, so the caller's isErrorOrCancel
	 * check reacts to job errors alone.
	 */
	private IStatus getFeatureSelectionStatus() {
		CicMultiStatus result = Statuses.ST.createMultiStatus();
		Iterator i = selectedJobs.iterator();
		while (i.hasNext()) {
			AgentJob job = (AgentJob) i.next();
			IStatus status = job.getFeatureSelectionStatus();
			if (status.matches(IStatus.ERROR)) {
				result.add(status);
			}
		}
		return result;
	}

	/**
	 * Applies a check state to the tree nodes of the given features. Items are looked up in the
	 * job's featuresMap entry; a feature group has no entry there, so its node is null and
	 * updateParents ignores it. Unchecking goes through updateParents unless the job still holds
	 * the feature as a dependency selection; checking uses updateParents for user-selected
	 * features, selectElementPlusParents for dependency-selected ones, and skips items in neither
	 * set.
	 */
	private void checkFeatures(Collection featureCollection, AgentJob job,
			boolean checked) {
		HashMap featureToNodeMap = (HashMap) featuresMap.get(job);
		Iterator items = featureCollection.iterator();
		while (items.hasNext()) {
			IFeatureBase item = (IFeatureBase) items.next();
			AbstractNode node = (AbstractNode) featureToNodeMap.get(item);
			// A feature the job still lists as selected for a dependency is skipped, so unchecking
			// one of its dependents does not clear it.
			if (checked == false) {
				// unchecking (de-selecting) feature, unless we selected it
				// (as a dependency), then don't gray it.
				if (!job.getDependencySelectedFeatures().contains(item)) {
					updateParents(featureTreeViewer, node, checked);
				}
			} else {
				// User-selected features get real check boxes through updateParents, which derives
				// each ancestor's check and gray state from its children.
				if (job.getUserSelectedFeatures().contains(item)) {
					// user selected feature
					updateParents(featureTreeViewer, node, checked);
				} else if (job.getDependencySelectedFeatures().contains(item)) {
					// feature selected as a dependency
					selectElementPlusParents(featureTreeViewer, node, checked);
				}
			}
		}
		// Every node in the closure plus both of the job's selection sets is refreshed, because
		// FeatureLabelProvider picks the dependency icon from getDependencySelectedFeatures and
		// that set may now differ for features outside the closure. An empty closure refreshes
		// nothing.
		if (!featureCollection.isEmpty()) {
			// refresh the viewer items of all affected features
			Set featuresSet = new HashSet();
			featuresSet.addAll(featureCollection);
			featuresSet.addAll(job.getUserSelectedFeatures());
			featuresSet.addAll(job.getDependencySelectedFeatures());
			items = featuresSet.iterator();
			while (items.hasNext()) {
				IFeatureBase item = (IFeatureBase) items.next();
				AbstractNode node = (AbstractNode) featureToNodeMap.get(item);
				featureTreeViewer.update(node, null);
			}
		}
	}

	/**
	 * Applies the response-file feature sets saved by saveResponseFileSelections. For each
	 * selected job that has feature nodes it resets the job's selection, then either computes the
	 * dependencies of the saved features and checks them, or, when no set was saved, appends the
	 * job to the caller's list for standard defaults.
	 */
	private void checkDefaultFeaturesFromResponseFile(
			List jobsNotHaveFeaturesInResponseFile) {
		for (int i = 0; i < selectedJobs.size(); i++) {
			AbstractJob job = (AbstractJob) selectedJobs.get(i);
			// if job has feature tree data ...
			HashMap featureToNodeMap = (HashMap) featuresMap.get(job);
			if (featureToNodeMap == null || featureToNodeMap.isEmpty()) {
				continue;
			}
			Set features = (Set) jobToDefaultFeatureSet.get(job);
			// The reset comes before the branch, so a job sent on to the standard defaults also
			// starts from an empty selection.
			job.resetFeatureSelectionSet();
			if (features != null && !features.isEmpty()) {
				calculateDependencyForDefaultSelectedFeatures((AgentJob) job,
						features);
				// checking features in the response file
				checkFeatures(features, (AgentJob) job, true);
			} else {
				jobsNotHaveFeaturesInResponseFile.add(job);
			}
		}
	}

	/**
	 * Checks what is already present for non-install jobs: a ModifyJob gets the features the agent
	 * reports installed in its profile, an UpdateOfferingJob gets the agent's default features for
	 * the update when its new offering exists, and any other job type gets an empty list, which
	 * checkFeatures leaves untouched. Install jobs keep whatever selection they have.
	 */
	private void checkInstalledFeatures(List jobs) {
		Agent agent = AgentUI.getDefault().getAgent();
		// install jobs are skipped
		for (int i = 0; i < jobs.size(); i++) {
			AbstractJob job = (AbstractJob) jobs.get(i);
			if (job.isInstall()) {
				continue;
			}
			job.resetFeatureSelectionSet();
			List featureNodesToBeSelected = new ArrayList();
			if (job instanceof ModifyJob) {
				// get all installed features into the selected list
				ModifyJob modifyJob = (ModifyJob) job;
				Set installedFeatures = agent.getInstalledFeatures(modifyJob
						.getProfile(), modifyJob.getOffering());
				// Dependencies are registered on the job before checkFeatures runs, because its
				// checking branch skips any item found in neither of the job's selection sets.
				calculateDependencyForDefaultSelectedFeatures((AgentJob) job,
						installedFeatures);
				featureNodesToBeSelected.addAll(installedFeatures);
			} else if (job instanceof UpdateOfferingJob) {
				// get the default features of the update and check them in
				// the new updated offering feature tree
				UpdateOfferingJob updateJob = (UpdateOfferingJob) job;
				IOffering newVersionOffering = updateJob.getOffering();
				if (newVersionOffering != null) {
					// A null or empty result leaves the list empty, so the update starts with
					// nothing checked.
					IFeature[] defaultSelectedFeatures = agent
							.getDefaultFeatures(updateJob);
					// in case no default features
					if (defaultSelectedFeatures != null
							&& defaultSelectedFeatures.length > 0) {
						List defaultSelectedFeatureList = Arrays
								.asList(defaultSelectedFeatures);
						calculateDependencyForDefaultSelectedFeatures(
								(AgentJob) job, defaultSelectedFeatureList);
						featureNodesToBeSelected
								.addAll(defaultSelectedFeatureList);
					}
				}
			}
			checkFeatures(featureNodesToBeSelected, (AgentJob) job, true);
		}
	}

	/**
	 * compute the dependencies of default selected features
	 * 
	 * @param job
	 * @param features
	 */
	private void calculateDependencyForDefaultSelectedFeatures(AgentJob job,
			Collection features) {
		// A fresh processed set and a list copy are handed to the job, so the caller's collection
		// itself is not passed on and each call starts with an empty processed set.
		Set processedElements = new HashSet();
		List defaultSelectedFeatures = new ArrayList(features);
		job.addDependsOnFeatures(processedElements, defaultSelectedFeatures);
	}

	/**
	 * Check state for a block of tree elements.
	 * 
	 * @param element
	 *            the element that is checked
	 * @param checked
	 *            the new check state
	 * @param grayed
	 *            the new gray state
	 */
	protected void checkItem(CheckboxTreeViewer viewer, Object element,
			boolean checked, boolean grayed) {
		// The node model is updated before the viewer so later updateItem calls on the parents see
		// the new selection. A job row being set to plain unchecked is instead shown gray-checked
		// and the method returns early, matching the marking checkDefaultFeatures gives unchosen
		// job rows.
		selectItem(element, checked);

		if (element instanceof AbstractJob) {
			if (!checked && !grayed) {
				// This marks the element as if the user has clicked on the
				// element to gray it ...
				viewer.setChecked(element, false);
				viewer.setGrayChecked(element, true);
				return;
			}
		}

		viewer.setChecked(element, checked);
		viewer.setGrayed(element, grayed);
	}

	/**
	 * Makes sure the message area gets a status with a non-blank message. A status with its own
	 * text is returned unchanged; a blank multi-status with children is rebuilt with the first
	 * child's message (or the generic one if that is blank too), keeping severity, code, children
	 * and exception; anything else is wrapped with the generic message. For example, a blank
	 * multi-status whose first child says "disk full" comes back carrying "disk full".
	 */
	private IStatus fixStatusMsg(IStatus status) {
		String msg = status.getMessage();
		if (msg.trim().length() > 0) {
			return status;
		} else {
			if (status.isMultiStatus()) {
				IStatus[] childrenStatus = status.getChildren();
				if (childrenStatus.length > 0) {
					IStatus subStatus = childrenStatus[0];
					String childrenMsg = subStatus.getMessage();

					if (childrenMsg.trim().length() == 0) {
						childrenMsg = Messages.FeatureSelectionPage_genericErrorOrWarningMsg;
					}
					IStatus multiResult = Statuses.ST.createMultiStatus(
							status.getSeverity(), status.getCode(), status
									.getChildren(), status.getException(),
							childrenMsg);
					return multiResult;
				}
			}
		}
		IStatus statusResult = Statuses.ST.createStatus(status,
				Messages.FeatureSelectionPage_genericErrorOrWarningMsg);
		return statusResult;
	}

	/**
	 * No product jobs means nothing to check, so OK is returned without calling AgentUtil.
	 */
	private IStatus checkZeroFeatureSelection() {
		if (selectedProductJobs == null || selectedProductJobs.isEmpty()) {
			return Status.OK_STATUS;
		}
		IStatus status = AgentUtil.checkZeroFeatureSelection(AgentJob
				.toArray(selectedProductJobs), true);
		return status;
	}

	/**
	 * Delegates to the agent and, for an error, cancel or warning, wraps the result as the child
	 * of a new multi-status carrying the matching header message; an OK status passes through as
	 * it is.
	 */
	private IStatus checkOfferingInterdependencies(IProgressMonitor monitor) {
		if (selectedProductJobs == null || selectedProductJobs.isEmpty()) {
			return Status.OK_STATUS;
		}
		IStatus status = AgentUI.getDefault().getAgent()
				.checkOfferingFeatureInterdependencies(selectedProductJobs,
						monitor);
		if (StatusUtil.isErrorOrCancel(status)
				|| StatusUtil.isWarning(status)) {
			String message = StatusUtil.isErrorOrCancel(status) ? Messages.FeatureSelectionPage_FeatureDependency_Error
					: Messages.FeatureSelectionPage_FeatureDependency_Warning;
			CicMultiStatus result = Statuses.ST.createMultiStatusWithChild(
					status, message);
			status = result;
		}
		return status;
	}

	/**
	 * Sets the shared selectMode field to 1 before use; the field keeps that value until another
	 * method sets it again.
	 */
	private void checkRecommendedFeatures(List jobs) {
		selectMode = 1;
		checkAllFeatures(jobs, true, selectMode);
	}

	/**
	 * Builds the side dependency tree: its content provider reuses featureContentProvider for the
	 * children of jobs and groups, and its items are generated by hand in
	 * setFeatureDependencyTreeInput. The first content comes from whatever is selected in the main
	 * tree when the tree is opened.
	 */
	private void configureFeatureDependencyViewer(TreeViewer viewer) {
		featureDependencyContentProvider = new FeatureDependencyContentProvider(
				featureContentProvider);
		featureDependencyLabelProvider = new BasicFeatureLabelProvider();
		// The items are labelled by hand, so the viewer does not own the label provider; it is
		// disposed with the tree, whether the tree is hidden or the page goes.
		final BasicFeatureLabelProvider labelProvider = featureDependencyLabelProvider;
		viewer.getControl().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				labelProvider.dispose();
			}
		});
		createFeatureDependencyColumns(viewer);
		StructuredSelection selection = (StructuredSelection) featureTreeViewer
				.getSelection();
		setFeatureDependencyTreeInput(viewer, selection.getFirstElement());
	}

	/**
	 * Create both sub-tree items to the feature dependency viewer
	 * 
	 * @param viewer
	 */
	private void setFeatureDependencyTreeInput(TreeViewer viewer, Object input) {
		// Replaces the dependency tree contents for one element. Only FeatureGroupNode and
		// FeatureNode inputs have categories; anything else leaves the tree empty. Each non-empty
		// category becomes a root item, and its list is handed to the content provider just before
		// its items are generated, because visibleDependencyNodes filters against that list. The
		// shape is category, then the owning job, then the groups and features leading to each
		// dependency, all expanded.
		viewer.getTree().removeAll();
		CategoryNode dependOnCategoryNode = null;
		CategoryNode dependentCategoryNode = null;
		if (input instanceof FeatureGroupNode) {
			dependOnCategoryNode = ((FeatureGroupNode) input)
					.getDependsOnCategory();
			dependentCategoryNode = ((FeatureGroupNode) input)
					.getDependentsCategory();
		} else if (input instanceof FeatureNode) {
			dependOnCategoryNode = ((FeatureNode) input).getDependsOnCategory();
			dependentCategoryNode = ((FeatureNode) input)
					.getDependentsCategory();
		} else {
			return;
		}

		// create sub-tree items for "Depends on" category
		if (!dependOnCategoryNode.getChildrenList().isEmpty()) {
			TreeItem item = new TreeItem(viewer.getTree(), SWT.NONE);
			item.setImage(featureDependencyLabelProvider
					.getImage(dependOnCategoryNode));
			item.setText(featureDependencyLabelProvider
					.getText(dependOnCategoryNode));
			item.setData(dependOnCategoryNode);
			featureDependencyContentProvider
					.setDependencyFeatureList(dependOnCategoryNode
							.getChildrenList());
			generateTreeItems(item);
			item.setExpanded(true);
		}

		// create sub-tree items for "Dependents" category
		if (!dependentCategoryNode.getChildrenList().isEmpty()) {
			TreeItem item = new TreeItem(viewer.getTree(), SWT.NONE);
			item.setImage(featureDependencyLabelProvider
					.getImage(dependentCategoryNode));
			item.setText(featureDependencyLabelProvider
					.getText(dependentCategoryNode));
			item.setData(dependentCategoryNode);
			featureDependencyContentProvider
					.setDependencyFeatureList(dependentCategoryNode
							.getChildrenList());
			generateTreeItems(item);
			item.setExpanded(true);
		}
	}

	/**
	 * Creates one item per child and recurses depth-first; FeatureNode children are empty, so the
	 * recursion ends at features. Items are expanded as they are made, giving a fully open tree.
	 */
	private void generateTreeItems(TreeItem parent) {
		Object parentData = parent.getData();
		Object[] childrenArray = featureDependencyContentProvider
				.getChildren(parentData);
		for (Object element : childrenArray) {
			TreeItem item = new TreeItem(parent, SWT.NONE);
			item.setData(element);
			item.setText(featureDependencyLabelProvider.getText(element));
			item.setImage(featureDependencyLabelProvider.getImage(element));

			// recurse into the children
			generateTreeItems(item);
			item.setExpanded(true);
		}
	}

	/**
	 * The filter hides nodes whose isVisible is false and the sorter orders siblings; the columns
	 * follow the licence and new-feature flags computed in createControl.
	 */
	private void configureFeatureViewer(TreeViewer viewer) {
		featureContentProvider = new FeatureGroupContentProvider();
		featureLabelProvider = new FeatureLabelProvider(DisplayKeeper.INSTANCE
				.getDisplay());
		viewer.setLabelProvider(featureLabelProvider);
		viewer.setContentProvider(featureContentProvider);
		viewer.addFilter(new FeatureViewerFilter());
		viewer.setSorter(new FeatureViewerSorter());
		createFeatureViewerColumns(viewer);
	}

	/**
	 * Asks before an uncheck that would also drop other features. uncheckedDependents is filled by
	 * findClosure in featureElementChecked, and each one whose node is currently selected becomes
	 * a WARNING child. MultiStatus.add raises the parent's severity to the worst child, so isOK
	 * stays true exactly when no selected dependent was found, and then no dialog appears.
	 * Checking never asks.
	 */
	private boolean confirmCheckedElements(AgentJob job, Object element,
			Collection featuresList, boolean checked) {
		// only need to confirm if unchecking and there are dependents to uncheck
		if (!checked && !uncheckedDependents.isEmpty()) {
			MultiStatus status = new MultiStatus("com.ibm.cic.agent.ui", //$NON-NLS-1$
					IStatus.OK, Messages.FeatureSelectionPage_uncheckDependentsMessage, null);
			// list all dependents that are going to be unchecked as a result of this uncheck
			Iterator iterator = uncheckedDependents.iterator();
			while (iterator.hasNext()) {
				AbstractNode featureNode = getFeatureOrGroupNode(job, (IFeatureBase) iterator.next());
				// only list dependents that are currently selected
				if (featureNode != null && featureNode.isSelected()) {
					status.add(new Status(IStatus.WARNING, "com.ibm.cic.agent.ui", IStatus.OK, //$NON-NLS-1$
							featureLabelProvider.getText(featureNode),null) );
				}
			}
			
			if (status.isOK()) {
				return true;
			} else {
				YesNoErrorDialog dialog = new YesNoErrorDialog(
						getShell(),
						Messages.FeatureSelectionPage_header,
						null,
						status, IDialogConstants.YES_ID);
				// Only an explicit YES confirms; any other way of closing the dialog counts as a
				// refusal and featureElementChecked then repaints the previous state.
				if (dialog.open() == IDialogConstants.YES_ID) {
					return true;
				} else {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * get the node associated with the IFeatureBase from the feature node cache map
	 * 
	 * @param job
	 * @param featureOrGroup
	 * @return the node, or null if there is none
	 */
	private AbstractNode getFeatureOrGroupNode(AgentJob job,
			IFeatureBase featureOrGroup) {
		// featuresMap holds FeatureNodes only, so looking up a feature group gives null, as does a
		// job without an entry.
		HashMap map = (HashMap) featuresMap.get(job);
		if (map != null) {
			return (AbstractNode) map.get(featureOrGroup);
		}
		return null;
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizardPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// Order matters: the licence and new-feature flags are computed before the tree section
		// because createFeatureViewerColumns reads them to choose its columns. The sash splits the
		// page 60/40 between the tree area and the details area.
		FormToolkit toolKit = getToolkit();
		SashForm sashForm = new SashForm(parent, SWT.NONE);
		toolKit.adapt(sashForm, false, false);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		sashForm.setLayout(layout);
		sashForm.setOrientation(SWT.VERTICAL);

		hasLicensedFeatures = checkLicensedFeatures();

		hasNewVisibleFeature = checkIfHaveNewVisibleFeatures();
		createTreeSection(toolKit, sashForm);
		createDetailsSection(toolKit, sashForm);

		sashForm.setWeights(new int[] { 60, 40 });

		setControl(sashForm);
	}

	/**
	 * Select the first item in the tree, if there is one.
	 */
	private void primeSelection() {
		// Selects the first root so the details pane has an element to describe when the page
		// opens; an empty tree is left without a selection.
		Tree featureTree = featureTreeViewer.getTree();
		if (featureTree.getItemCount() > 0) {
			TreeItem item = featureTree.getItem(0);
			featureTreeViewer.setSelection(new StructuredSelection(item
					.getData()));
		}
	}

	/**
	 * Builds the details area: a bold title label above a scrollable FormText that shows
	 * descriptions as markup. The bold font is created here and disposed with its container. Links
	 * in descriptions open in the external browser. The colour key COLOR_RED is registered so the
	 * red span showDetails puts around applicability errors is drawn in red.
	 */
	private void createDescriptionSection(FormToolkit toolKit, Composite parent) {
		final Font font = parent.getFont();
		Composite composite = toolKit.createComposite(parent);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Section section = toolkit.createSection(composite, Section.SHORT_TITLE_BAR);
		section.setLayoutData(new GridData(GridData.FILL_BOTH));
		section.marginHeight = 5;
		section.marginWidth = 0;
		section.setText(com.ibm.cic.agent.core.sharedUI.Messages.DetailsPage_title);
		Composite container = toolkit.createComposite(section);
		section.setClient(container);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		container.setLayout(gridLayout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		detailsTitleLabel = toolkit.createLabel(container, null, SWT.WRAP);
		Font titleCustomFont = CommonUIUtils.createBoldFont(
				DisplayKeeper.INSTANCE.getDisplay(), font);
		detailsTitleLabel.setFont(titleCustomFont);
		detailsTitleLabel.setForeground(toolkit.getColors().getColor(
				IFormColors.TITLE));
		detailsTitleLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		container.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (titleCustomFont != null && !titleCustomFont.isDisposed()) {
					titleCustomFont.dispose();
				}
			}
		});

		// Create description url action handler
		IHyperlinkListener urlAction = new HyperlinkAdapter() {
			// A link without an href is ignored.
			public void linkActivated(HyperlinkEvent e) {
				String url = (String) e.getHref();
				if (url != null) {
					openURL(url);
				}
			}
		};

		SharedScrolledComposite descScrolledForm = new SharedScrolledComposite(
				container, SWT.V_SCROLL
						| toolKit.getOrientation()) {
		};
		descScrolledForm.setExpandVertical(true);
		toolKit.adapt(descScrolledForm);
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true,
				true);
		descScrolledForm.setLayoutData(gridData);

		detailsDesc = new FormText(descScrolledForm, SWT.WRAP);
		descScrolledForm.setContent(detailsDesc);
		detailsDesc.setHyperlinkSettings(toolKit.getHyperlinkGroup());
		detailsDesc.addHyperlinkListener(urlAction);
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
		detailsDesc.setLayoutData(data);
		detailsDesc.setText("", false, false); //$NON-NLS-1$
		toolKit.adapt(detailsDesc, true, true);
		detailsDesc.setColor(COLOR_RED, DisplayKeeper.INSTANCE.getDisplay()
				.getSystemColor(SWT.COLOR_RED));

		// Calculate the default detailsDesc height
		int defaultHeight = calculateHeight(descScrolledForm);
		// The minimum height is about three text lines, so the grid layout does not shrink the
		// description below that.
		gridData.minimumHeight = defaultHeight;

		descScrolledForm.pack();
	}

	/**
	 * Measures the font's line height with a temporary GC, disposed right away, and returns three
	 * lines plus three margin heights of the FormText; for example a 15-pixel line and a margin of
	 * 5 give 45 + 15 = 60 pixels.
	 */
	private int calculateHeight(SharedScrolledComposite comp) {
		int height = 0;
		GC gc = new GC(comp);
		gc.setFont(comp.getFont());
		FontMetrics fm = gc.getFontMetrics();
		int lineHeight = fm.getHeight();
		gc.dispose();
		height = lineHeight * 3;
		if (detailsDesc != null) {
			height += 3 * detailsDesc.marginHeight;
		}
		return height;
	}

	/**
	 * Stacks the description section above the disk-space section in one column.
	 */
	private void createDetailsSection(FormToolkit toolKit, Composite parent) {
		Composite detailsComposite = toolKit.createComposite(parent);
		GridLayout detailsLayout = new GridLayout();
		detailsLayout.marginWidth = 0;
		detailsLayout.marginHeight = 0;
		detailsLayout.numColumns = 1;
		detailsComposite.setLayout(detailsLayout);
		detailsComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		createDescriptionSection(toolkit, detailsComposite);
		createDiskSpaceSection(toolKit, detailsComposite);
	}

	/**
	 * Builds the disk-space area as a StackLayout holding two panels, the size table and a label
	 * saying no space information is available; displayDiskSpaceInfo swaps between them. The table
	 * has six columns (row label, drive, required, temporary, total, available), each given at
	 * least its measured header text width or a floor of 80 or 90 pixels. The header texts are
	 * added as an ordinary first row by showCacheLocationSizeInfo.
	 */
	private void createDiskSpaceSection(FormToolkit toolKit, Composite parent) {
		Composite container = toolKit.createComposite(parent);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		container.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		container.setLayoutData(data);

		Section spaceSection = getToolkit().createSection(container,
				Section.SHORT_TITLE_BAR);
		spaceSection.setText(Messages.ConfirmationPage_requiredSpace);
		Composite spaceComposite = getToolkit().createComposite(spaceSection);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		spaceComposite.setLayout(gridLayout);
		spaceComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		spaceSection.setClient(spaceComposite);
		spaceSection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite spaceInfoContainer = getToolkit()
				.createComposite(spaceComposite);
		spaceLayout = new StackLayout();
		spaceInfoContainer.setLayout(spaceLayout);
		spaceInfoContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		diskSpaceTableComp = getToolkit().createComposite(spaceInfoContainer);
		GridLayout diskSpaceTableCompLayout = new GridLayout();
		diskSpaceTableCompLayout.marginWidth = 0;
		diskSpaceTableComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		diskSpaceTableComp.setLayout(diskSpaceTableCompLayout);
		spaceLayout.topControl = diskSpaceTableComp;

		diskSpaceTable = new Table(diskSpaceTableComp, SWT.SINGLE
				| SWT.H_SCROLL | SWT.V_SCROLL);
		TableLayout tableLayout = new TableLayout();
		diskSpaceTable.setLayout(tableLayout);
		// This height is a first estimate; showDiskSpaceInformation later sets heightHint to the
		// actual row count times the item height.
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// 4 rows with an install job, otherwise 3
		if (AgentUtil.hasInstallAgentJob(getAgentWizard().getSelectedJobs())) {
			gd.heightHint = diskSpaceTable.getItemHeight() * 4;
		} else {
			gd.heightHint = diskSpaceTable.getItemHeight() * 3;
		}
		diskSpaceTable.setLayoutData(gd);
		// The first column must fit whichever of its two row labels is wider.
		int firstColWidth = calculateFirstColumnWidth(diskSpaceTable);
		createTableColumn(diskSpaceTable, SWT.LEFT, tableLayout, 0,
				firstColWidth);
		//dynamic width based on language
		int colWidth = AgentUIUtils.calculateSpaceTableColumnWidth(
				diskSpaceTable, Messages.FeatureSelectionPage_column_driveName);
		// Math.max keeps a short translation from shrinking a column below its floor; for example
		// a measured 60 gives 80 for the drive column.
		createTableColumn(diskSpaceTable, SWT.LEFT, tableLayout, 1, Math.max(
				80, colWidth));
		colWidth = AgentUIUtils.calculateSpaceTableColumnWidth(diskSpaceTable,
				Messages.FeatureSelectionPage_column_requiredSpace);
		createTableColumn(diskSpaceTable, SWT.RIGHT, tableLayout, 2, Math.max(
				80, colWidth));
		colWidth = AgentUIUtils.calculateSpaceTableColumnWidth(diskSpaceTable,
				Messages.FeatureSelectionPage_column_temporarySpace);
		createTableColumn(diskSpaceTable, SWT.RIGHT, tableLayout, 3, Math.max(
				90, colWidth));
		colWidth = AgentUIUtils.calculateSpaceTableColumnWidth(diskSpaceTable,
				Messages.FeatureSelectionPage_column_totalSpace);
		createTableColumn(diskSpaceTable, SWT.RIGHT, tableLayout, 4, Math.max(
				90, colWidth));
		colWidth = AgentUIUtils.calculateSpaceTableColumnWidth(diskSpaceTable,
				Messages.FeatureSelectionPage_column_availableSpace);
		createTableColumn(diskSpaceTable, SWT.RIGHT, tableLayout, 5, Math.max(
				80, colWidth));
		diskSpaceTable.pack();

		noDiskSpaceComp = getToolkit().createComposite(spaceInfoContainer);
		noDiskSpaceComp.setLayout(new GridLayout());
		noDiskSpaceComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label noDiskSpaceInfoLabel = getToolkit().createLabel(noDiskSpaceComp,
				Messages.FeatureSelectionPage_noDiskSpaceInfo);
		noDiskSpaceInfoLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	/**
	 * Returns the width needed by the wider of the two row labels used in column 0.
	 */
	private int calculateFirstColumnWidth(Table table) {
		int width1 = AgentUIUtils.calculateSpaceTableColumnWidth(table,
				Messages.FeatureSelectionPage_commonComponentLocation);
		int width2 = AgentUIUtils.calculateSpaceTableColumnWidth(table,
				Messages.FeatureSelectionPage_installLocation);
		return Math.max(width1, width2);
	}

	/**
	 * Runs inside the progress runnable of inputChanged after createRootNodes, because the node
	 * map it walks is filled while the root nodes are built. First the agent computes
	 * interdependencies for each job's offering, one unit of work per job, and the first non-OK
	 * result is returned at once, leaving the nodes without categories. Then each FeatureNode in
	 * featuresMap gets its Depends-on and Dependents categories.
	 */
	private IStatus createFeatureDependencies(IProgressMonitor monitor) {
		Agent agent = AgentUI.getDefault().getAgent();
		SubMonitor sm = SubMonitor.convert(monitor, selectedJobs.size());
		for (int i = 0; i < selectedJobs.size(); i++) {
			AbstractJob job = (AbstractJob) selectedJobs.get(i);
			IOffering offering = job.getOffering();
			if (offering != null) {
				// compute the dependencies between features
				IStatus res = agent
						.computeAllFeaturesInterdependencies(job.getProfile(),
								offering, sm.newChild(1));
				if (!res.isOK()) {
					return res;
				}
			}
		}
		// process each feature to create its dependency categories
		Iterator iterator = featuresMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			AbstractJob job = (AbstractJob) entry.getKey();
			HashMap featureToNodeMap = (HashMap) entry.getValue();
			Iterator featureNodes = featureToNodeMap.values().iterator();
			while (featureNodes.hasNext()) {
				((FeatureNode) featureNodes.next()).createDependencies(job);
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * A single resizable column; the TableLayout uses 400 both as its weight and as its minimum
	 * width.
	 */
	private void createFeatureDependencyColumns(TreeViewer viewer) {
		Tree tree = viewer.getTree();
		tree.setHeaderVisible(true);
		TableLayout tableLayout = new TableLayout();
		createTreeColumn(tree, SWT.LEFT, Messages.FeatureSelectionPage_column_additionalFeatures,
				tableLayout, 400);
		tree.setLayout(tableLayout);
	}

	/**
	 * Create tree
	 * 
	 * @param toolKit
	 * @param parent
	 */
	private void createFeatureDependencyTree(FormToolkit toolKit,
			Composite parent) {
		// Called each time the show-dependencies box is ticked; the viewer is disposed again when
		// the box is cleared, so a new part, viewer and label provider are made every time.
		FeatureDependencyPart featurePart = new FeatureDependencyPart();
		featurePart.createControl(parent, SWT.NONE, 1, toolKit);
		UiServices.getInstance().paintBordersFor(toolKit, parent);

		featureDependencyViewer = featurePart.getTreeViewer();
		featurePart.setMinimumSize(400, 50);
		configureFeatureDependencyViewer(featureDependencyViewer);
	}

	/**
	 * Creates the checkbox part whose check and selection events reach featureElementChecked and
	 * featureSelectionChanged through FeatureGroupPart.
	 */
	private void createFeatureGroupTree(FormToolkit toolKit, Composite parent) {
		FeatureGroupPart groupPart = new FeatureGroupPart();
		groupPart.createControl(parent, SWT.NONE, 2, toolKit);
		UiServices.getInstance().paintBordersFor(toolKit, parent);

		featureTreeViewer = groupPart.getTreeViewer();
		groupPart.setMinimumSize(520, 50);
		configureFeatureViewer(featureTreeViewer);
	}

	/**
	 * Create the viewer's layout
	 * 
	 * @param viewer
	 */
	private void createFeatureViewerColumns(TreeViewer viewer) {
		// The column sets chosen by the two flags add up to 670 pixels in each case: licensed with
		// new features 500 + 70 + 100, licensed only 570 + 100, new features only 600 + 70,
		// neither 670. The order must match FeatureLabelProvider.getColumnText, where column 1 is
		// the status column when new features exist and the licence column otherwise.
		Tree tree = viewer.getTree();
		tree.setHeaderVisible(true);
		if (hasLicensedFeatures) {
			createTreeColumn(tree, SWT.LEFT, Messages.FeatureSelectionPage_column_primaryFeatures, null,
					hasNewVisibleFeature ? 500 : 570);
			if (hasNewVisibleFeature) {
				createTreeColumn(tree, SWT.LEFT,
						com.ibm.cic.agent.core.sharedUI.Messages.InstallationHistoryView_statusCol, null, 70);
			}
			createTreeColumn(tree, SWT.LEFT,
					Messages.AvailableOfferingSection_columnLicense, null, 100);
		} else {
			createTreeColumn(tree, SWT.LEFT, Messages.FeatureSelectionPage_column_primaryFeatures, null,
					hasNewVisibleFeature ? 600 : 670);
			if (hasNewVisibleFeature) {
				createTreeColumn(tree, SWT.LEFT,
						com.ibm.cic.agent.core.sharedUI.Messages.InstallationHistoryView_statusCol, null, 70);
			}
		}
	}

	/**
	 * True as soon as one selected product offering has at least one feature licence unit; no
	 * offerings gives false.
	 */
	private boolean checkLicensedFeatures() {
		IOffering[] offerings = getSelectedProductOfferings();
		if (offerings == null || offerings.length <= 0) {
			return false;
		}
		for (IOffering offering : offerings) {
			IInstallableUnit[] ius = LicenseUtils
					.getFeatureIplaUnits(offering);
			if (ius != null && ius.length > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when at least one selected product job's offering has a visible feature; shouldSkip
	 * relies on this to skip the page.
	 */
	private boolean checkIfHaveVisibleFeatures() {
		List selectedProductJobList = getSelectedProductJobs();
		for (int i = 0; i < selectedProductJobList.size(); i++) {
			AbstractJob job = (AbstractJob) selectedProductJobList.get(i);
			Set visibleFeatures = getVisibleFeatures(job);
			if (visibleFeatures.size() > 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Gets all the visible features for the specified job
	 * 
	 * @param job
	 *            abstract job
	 * @return set of visible features
	 */
	private Set getVisibleFeatures(AbstractJob job) {
		// A job without an offering gives an empty set instead of null, so callers can test size()
		// directly.
		IOffering offering = job.getOffering();
		if (offering == null) {
			return new HashSet(0);
		}
		Set visibleFeatures = OfferingUtil.toFeatures(OfferingUtil
				.getVisibleFeatures(offering));
		return visibleFeatures;
	}

	/**
	 * Refills jobToNewFeaturesMap, which the label provider reads for the status column and the
	 * bold font. Only the update-offering jobs of an UpdateWizard are examined, and a job enters
	 * the map only if it has at least one new visible feature.
	 */
	private boolean checkIfHaveNewVisibleFeatures() {
		AgentUIWizard agentWizard = getAgentWizard();
		jobToNewFeaturesMap = new HashMap();
		if (agentWizard instanceof UpdateWizard) {
			List selectedProductJobList = getSelectedProductJobs();
			for (int i = 0; i < selectedProductJobList.size(); i++) {
				AbstractJob job = (AbstractJob) selectedProductJobList.get(i);
				if (job instanceof UpdateOfferingJob) {
					Set newFeatures = getNewVisibleFeatures((UpdateOfferingJob) job);
					if (newFeatures.size() > 0) {
						jobToNewFeaturesMap.put(job, newFeatures);
					}
				}
			}
		}
		if (jobToNewFeaturesMap.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * New features are the update's visible features minus all features of the offering being
	 * updated; for example base features {a, b} and update visible features {a, b, c} give {c}.
	 * The removal uses all of the base's features, not only its visible ones.
	 */
	private Set getNewVisibleFeatures(UpdateOfferingJob updateJob) {
		IOffering base = updateJob.getUpdatedOffering();
		IOffering update = updateJob.getOffering();
		Set newFeatures = OfferingUtil.toFeatures(OfferingUtil
				.getVisibleFeatures(update));
		newFeatures.removeAll(OfferingUtil.toFeatures(OfferingUtil
				.getAllFeatures(base)));
		return newFeatures;
	}

	/**
	 * Gets top level nodes for the input from all the selected offerings for
	 * viewer
	 * 
	 * @param selectedJobList
	 *            all jobs found in the wizard model
	 * @return array of selected jobs
	 */
	private Object[] createRootNodes(List selectedJobList) {
		// Runs inside the progress runnable of inputChanged. Besides returning the tree roots it
		// records selectedJobs and selectedProductJobs and calls resetFeatureStatus on each job.
		// Jobs without an offering and PEK offerings are left out of the roots. The getChildren
		// call is made for its side effects: it builds the job's FeatureGroupNode tree, caching
		// the root in jobsToGroupMap and registering each FeatureNode in featuresMap before
		// createFeatureDependencies reads that map.
		selectedJobs = new ArrayList(selectedJobList);
		selectedProductJobs = AgentUtil
				.getSelectedProductAgentJobs(selectedJobs);
		resetFeatureStatus(selectedJobs);
		ArrayList returnJobs = new ArrayList(selectedJobList.size());
		Iterator iterator = selectedJobList.iterator();
		while (iterator.hasNext()) {
			AbstractJob selectedJob = (AbstractJob) iterator.next();
			IOffering offering = selectedJob.getOffering();
			if (offering != null) {
				if (!LicenseUtils.isPEKOffering(offering)) {
					featureContentProvider.getChildren(selectedJob);
					returnJobs.add(selectedJob);
				}
			}
		}
		return returnJobs.toArray();
	}

	private TableItem createRow(Table parent, int style, String[] strings) {
		TableItem tableItem = new TableItem(parent, style);
		tableItem.setText(strings);
		return tableItem;
	}

	/**
	 * Without a layout the width is fixed; with a TableLayout the width becomes both the column
	 * weight and its minimum width, and the column is resizable.
	 */
	private TableColumn createTableColumn(Table parent, int style,
			TableLayout tableLayout, int columnIndex, int width) {
		TableColumn column = new TableColumn(parent, style, columnIndex);
		if (tableLayout == null) {
			column.setWidth(width);
		} else {
			tableLayout.addColumnData(new ColumnWeightData(width, width, true));
		}
		return column;
	}

	/**
	 * Same sizing rule as createTableColumn, for a tree column that also gets header text and can
	 * be resized by the user.
	 */
	private TreeColumn createTreeColumn(Tree tree, int style, String name,
			TableLayout tableLayout, int width) {
		TreeColumn column = new TreeColumn(tree, style);
		column.setText(name);
		column.setResizable(true);
		if (tableLayout == null) {
			column.setWidth(width);
		} else {
			tableLayout.addColumnData(new ColumnWeightData(width, width, true));
		}
		return column;
	}

	/**
	 * Lays out the tree area above a three-column button row. The tree area has two grid columns
	 * so the dependency tree can sit beside the main tree; the show-dependencies box switches the
	 * main tree's horizontalSpan between 2 (alone) and 1 (shared). The row also holds expand and
	 * collapse buttons, the restore button and a legend for the dependency icon spanning the whole
	 * row.
	 */
	private void createTreeSection(FormToolkit toolKit, Composite parent) {
		Composite composite = toolKit.createComposite(parent);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite treeArea = toolKit.createComposite(composite);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 2;
		layout.marginLeft = 2;
		layout.marginWidth = 0;
		treeArea.setLayout(layout);
		treeArea.setLayoutData(new GridData(GridData.FILL_BOTH));

		createFeatureGroupTree(toolKit, treeArea);
		Composite buttonsArea = toolKit.createComposite(composite, SWT.NONE);
		layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		buttonsArea.setLayout(layout);
		GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		buttonsArea.setLayoutData(gridData);

		// Create "Show Depedencies" button
		final Button showButton = toolKit.createButton(buttonsArea,
				Messages.FeatureSelectionPage_showDependencies, SWT.CHECK);
		GridData showBtnData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		showButton.setLayoutData(showBtnData);
		showButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Ticking creates a fresh dependency tree; clearing disposes its control, which
				// also disposes its label provider, and nulls the field so featureSelectionChanged
				// stops updating it.
				if (((Button) e.getSource()).getSelection()) {
					createFeatureDependencyTree(toolKit, treeArea);
					GridData gd = (GridData) featureTreeViewer.getControl()
							.getLayoutData();
					gd.horizontalSpan = 1;
				} else { // Not show dependency tree
					featureDependencyViewer.getControl().dispose();
					featureDependencyViewer = null;
					GridData gd = (GridData) featureTreeViewer.getControl()
							.getLayoutData();
					gd.horizontalSpan = 2;
				}
				// The grid is laid out again because the span and the set of children changed.
				treeArea.layout();
				treeArea.redraw();
			}
		});

		// Create UI of Expand All and Collapse All buttons
		Composite buttonGroup = new Composite(buttonsArea, SWT.NONE);
		GridLayout buttonGroupLayout = new GridLayout(2, false);
		buttonGroupLayout.marginHeight = 0;
		buttonGroupLayout.horizontalSpacing = 2;
		buttonGroup.setLayout(buttonGroupLayout);
		buttonGroup.setLayoutData(new GridData(SWT.END, SWT.CENTER, false,
				false));

		// Create "Expand All" button
		Button expandAllButton = toolKit.createButton(buttonGroup,
				Messages.FeatureSelectionPage_expandAll, SWT.PUSH);
		expandAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				featureTreeViewer.expandAll();
			}
		});

		// Create "Collasp All" button
		Button collapseAllButton = toolKit.createButton(buttonGroup,
				Messages.FeatureSelectionPage_collapseAll, SWT.PUSH);
		collapseAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				featureTreeViewer.collapseAll();
			}
		});

		String buttonLabel = null;
		// The restore label follows the same flag that checkDefaultFeatures uses, so the button
		// names what it will restore.
		if (selectRecommendedByDefault) {
			buttonLabel = Messages.FeatureSelectionPage_restoreDefault;
		} else {
			buttonLabel = Messages.FeatureSelectionPage_restoreInstalled;
		}
		Button restoreButton = toolKit.createButton(buttonsArea, buttonLabel,
				SWT.PUSH);
		restoreButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false,
				false));
		restoreButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Restore re-applies the defaults to the whole tree and then validates, unless
				// validation is delayed.
				doCheckDefaultFeatures();
			}
		});

		// Create dependent image and label
		Composite legendComposite = new Composite(buttonsArea, SWT.NONE);
		GridLayout legendLayout = new GridLayout(2, false);
		legendLayout.horizontalSpacing = 0;
		legendLayout.marginWidth = 0;
		legendLayout.marginHeight = 0;
		legendComposite.setLayout(legendLayout);
		GridData legendData = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false);
		// The legend spans all three columns so it gets a row of its own.
		legendData.horizontalSpan = 3;
		legendComposite.setLayoutData(legendData);

		Label dependentIcon = toolKit.createLabel(legendComposite, "", //$NON-NLS-1$
				SWT.NONE);
		dependentIcon.setImage(featureLabelProvider
				.getFeatureDependencyImage());
		dependentIcon.setLayoutData(new GridData(SWT.CENTER, SWT.BEGINNING, false,
				false));
		Label dependentLegendText = toolKit.createLabel(legendComposite, "", //$NON-NLS-1$
				SWT.WRAP);
		dependentLegendText
				.setText("- " + Messages.FeatureSelectionPage_dependentsLegend); //$NON-NLS-1$
		dependentLegendText.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING,
				true, false));

	}

	/**
	 * selectedJobs is null after a failed rebuild in inputChanged, and then the restore button
	 * does nothing.
	 */
	private void doCheckDefaultFeatures() {
		if (selectedJobs == null) {
			return;
		}
		checkDefaultFeatures(true);
	}

	/**
	 * Displays additional features in details pane when selected in feature
	 * tree.
	 */
	private void featureDependencySelectionChanged(IStructuredSelection selection) {
		// Clicking in the dependency tree only refreshes the details pane; the dependency tree
		// itself is not re-rooted.
		showDetails(selection);
	}

	/**
	 * check if all the the nodes in featureClosure are required !!
	 * 
	 * @param featureClosure
	 * @return true if every node found is required
	 */
	private boolean allFeatureNodesRequired(AgentJob job, List featureClosure) {
		// Groups and items without a node are skipped because getFeatureOrGroupNode finds only
		// FeatureNodes, so a closure holding only groups counts as all required.
		// featureElementChecked uses this to tell that a recommended pass would change nothing.
		for (int i = 0; i < featureClosure.size(); i++) {
			Object object = featureClosure.get(i);
			if (object != null && object instanceof IFeatureBase) {
				AbstractNode node = getFeatureOrGroupNode(job,
						(IFeatureBase) object);
				if (node != null && !node.isRequired()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * check if all the the nodes in featuresClosure are selected !!
	 * 
	 * @param featureClosure
	 * @return true if every node found is selected
	 */
	private boolean allFeatureNodesSelected(AgentJob job, List featureClosure) {
		// Same walk as allFeatureNodesRequired but testing isSelected; nodes that are not found
		// are skipped and do not make the result false.
		for (int i = 0; i < featureClosure.size(); i++) {
			Object object = featureClosure.get(i);
			if (object != null && object instanceof IFeatureBase) {
				AbstractNode node = getFeatureOrGroupNode(job,
						(IFeatureBase) object);
				if (node != null && !node.isSelected()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * A feature or group has been checked in the feature viewer.
	 */
	private void featureElementChecked(CheckboxTreeViewer viewer,
			Object element, boolean checked) {
		// Handles a click on a check box. A job with exactly one root group is treated as that
		// group, with the job kept as context. For a group the clicked state is replaced by a
		// policy: while not everything selectable in it is selected, the click selects, in mode 2
		// if an optional feature is already selected, else in mode 1 (recommended), and mode 1
		// falls back to mode 2 when it would change nothing. A single feature uses mode 0. The
		// confirmed closure is applied, exclusive features cleared, and validation runs or is
		// deferred.
		List featuresClosure = null;
		List featuresExclusion = null;
		// Cleared on each click; findClosure fills it and confirmCheckedElements reads it.
		this.uncheckedDependents = new HashSet();

		Object elementToCalculateClosure = element;
		AgentJob jobContext = null;
		if (elementToCalculateClosure instanceof AbstractJob) {
			jobContext = (AgentJob) elementToCalculateClosure;
			Object[] rootFeatureGroup = (Object[]) jobsToGroupMap
					.get(elementToCalculateClosure);
			if (rootFeatureGroup != null && rootFeatureGroup.length == 1) {
				elementToCalculateClosure = rootFeatureGroup[0];
			}
		}
		if (elementToCalculateClosure instanceof FeatureGroupNode) {
			FeatureGroupNode groupNode = ((FeatureGroupNode) elementToCalculateClosure);
			if (jobContext == null) {
				jobContext = (AgentJob) findJob(groupNode);
			}
			selectMode = 2;
			// Example: a group with required r, recommended optional o1 and optional o2, with only
			// r selected. The first click picks mode 1 and selects o1; had o1 already been
			// selected, the recommended closure would change nothing and mode 2 would select o2 as
			// well. Only once hasAllFeaturesSelected holds does a click keep its unchecked state
			// and clear the group.
			if (!hasAllFeaturesSelected(groupNode)) {
				// if some optional feature of the group is selected,
				// select all
				if (hasFeaturesSelected(groupNode, true)) {
					checked = true;
				} else {
					// if nothing has been selected select recommended
					checked = true;
					selectMode = 1;
				}
			}

			featuresClosure = jobContext.findClosure(groupNode.getFeatureGroup(), checked,
							uncheckedDependents, selectMode);
			// if selecting recommended changes nothing, select optional instead
			if (selectMode == 1) {
				if (featuresClosure.isEmpty()
						|| allFeatureNodesRequired(jobContext, featuresClosure)
						|| allFeatureNodesSelected(jobContext, featuresClosure)) {
					selectMode = 2;
					// recalculate for optional
					featuresClosure = jobContext.findClosure(groupNode.getFeatureGroup(), checked,
									uncheckedDependents, selectMode);
				}
			}

			//deal with Mutually exclusive feature
			if (checked) {
				// Exclusions are looked for only when selecting.
				featuresExclusion = jobContext.findExclusionFeatures(featuresClosure);
			}

		} else {
			// single feature node
			FeatureNode featureNode = (FeatureNode) elementToCalculateClosure;
			jobContext = (AgentJob) findJob(featureNode);
			// Mode 0 asks for the closure of this one feature.
			selectMode = 0;
			featuresClosure = jobContext.findClosure(featureNode.getFeature(),
					checked, uncheckedDependents, selectMode);
			if (checked) {
				featuresExclusion = jobContext.findExclusionFeatures(featuresClosure);
			}
		}

		// An empty closure or a refused confirmation applies nothing; the else branch instead
		// recomputes the clicked element's box and node selection from its children, with the
		// opposite of the requested state as the fallback for an element without children.
		if (featuresClosure != null && !featuresClosure.isEmpty()
				&& confirmCheckedElements(jobContext, element, featuresClosure, checked)) {
			// check/uncheck everything in closure
			checkFeatures(featuresClosure, jobContext, checked);
			if (featuresExclusion != null && !featuresExclusion.isEmpty()) {
				// uncheck the mutually exclusive features
				checkFeatures(featuresExclusion, jobContext, false);
			}
			// A successful change clears the earlier post-default selection error, then validates
			// at once or, with delayed validation, clears the results so Next validates.
			setErrorState(OFFERING_FEATURESELECTION_ERROR, null);
			if (!delayFeatureValidation) {
				validateCheckedFeatures(false);
			}else{
				clearValidationResult();
			}
		} else { // empty closure or not confirmed: restore the previous check state
			updateItem(featureTreeViewer, element, !checked);
		}
		// Selecting the clicked element keeps the details pane and the dependency tree on what the
		// user just clicked.
		viewer.setSelection(new StructuredSelection(element));
	}

	/**
	 * Forgets the last validation so that getNextPage validates again. The four validation
	 * messages and their flags are cleared; page completion then depends only on the applicability
	 * flag, which setVisible computes separately. The disk-space table is replaced by the
	 * no-information panel, since its sizes were computed for an earlier selection.
	 */
	private void clearValidationResult() {
		performValidationOnNextButton = true;
		setErrorState(OFFERING_NOFEATURESELECTED_ERROR, null);
		setErrorState(OFFERING_INTERDEPENDENCY_ERROR, null); 
		setWarningState(OFFERING_INTERDEPENDENCY_WARNING, null); 
		setErrorState(NO_ENOUGH_SPACE_ERROR, null);
		/* After cleanup validation state, clean cache variables */
		hasZeroFeatureSelectionError = false;
		hasOfferingInterdependenciesError = false;
		hasNoEnoughtSpaceError = false;
		setPageComplete(!hasZeroFeatureSelectionError
				&& !hasOfferingInterdependenciesError && !hasNoEnoughtSpaceError 
				&& !hasOfferingApplicabilityError);
		displayDiskSpaceInfo(false);
		
	}

	/**
	 * Brings the table or the no-information panel to the top of the StackLayout; the parent is
	 * laid out again so the switch shows.
	 */
	private void displayDiskSpaceInfo(boolean infoAvailable) {
		if (infoAvailable) {
			spaceLayout.topControl = diskSpaceTableComp;
			diskSpaceTableComp.getParent().layout();
		} else {
			spaceLayout.topControl = noDiskSpaceComp;
			noDiskSpaceComp.getParent().layout();
		}
	}

	/**
	 * Runs three checks in order under a progress monitor: zero selection, then offering
	 * interdependencies, then disk space. A later check runs only if the earlier ones are neither
	 * error nor cancel, so otherwise its status stays OK. Results come back through one-element
	 * arrays because the anonymous runnable cannot assign the method's locals. Afterwards the
	 * error flags, page completion and messages are updated, and the disk-space table is shown
	 * when size data exists.
	 */
	private void validateCheckedFeatures(boolean recreateSpaceTable) {
		final IStatus[] zeroFeatureSelectionStatus = { Status.OK_STATUS };
		final IStatus[] featureInterdependencyStatus = { Status.OK_STATUS };

		final IStatus[] checkAvailableSpaceStatus = { Status.OK_STATUS };

		try {
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true,
					new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) {
							// The monitor returned by each next() call goes first to the
							// interdependency check and then to the disk-space check; the
							// zero-selection check gets none.
							SplitProgressMonitor sm = new SplitProgressMonitor(
									monitor,
									Messages.FeatureSelectionPage_validateFeaturesProgress,
									new int[] { 4, 8 });
							zeroFeatureSelectionStatus[0] = checkZeroFeatureSelection();
							// if one of the bundles doesn't have any feature
							// selected, return.
							if (StatusUtil
									.isErrorOrCancel(zeroFeatureSelectionStatus[0])) {
								// do nothing here
							} else {
								featureInterdependencyStatus[0] = checkOfferingInterdependencies(sm
										.next());
								if (StatusUtil
										.isErrorOrCancel(featureInterdependencyStatus[0])) {
									// do nothing here
								} else {
									checkAvailableSpaceStatus[0] = checkDiskSpaceInfo(sm
											.next());
								}
							}
							monitor.done();
						}
					});
		} catch (InvocationTargetException e) {
			// A failure inside the runnable is reported and shown under the interdependency error
			// key; cached size data is dropped, the page is marked incomplete and the error flags
			// are left as they were.
			Throwable target = e.getTargetException();
			IStatus status = AgentUI.reportException(target, false);
			setWarningState(OFFERING_INTERDEPENDENCY_WARNING, null);
			setErrorStateWithStatus(OFFERING_INTERDEPENDENCY_ERROR, status);
			eclipseCacheLocationSizeList = null;
			installLocationSizeMap = null;
			setPageComplete(false);
			return;
		} catch (InterruptedException e) {
			// An interruption is recorded as a cancel of the disk-space step, so the cancel
			// handling below applies.
			checkAvailableSpaceStatus[0] = Statuses.CANCEL
					.get(Messages.FeatureSelectionPage_validateFeaturesCancel);
		}

		// a cancelled validation has to be repeated later
		if (StatusUtil.isCancel(zeroFeatureSelectionStatus[0])
				|| StatusUtil.isCancel(featureInterdependencyStatus[0])
				|| StatusUtil.isCancel(checkAvailableSpaceStatus[0])) {
			// setVisible repeats validation when the page is shown again after a cancel; the size
			// data is dropped so a partial table is not shown.
			validatingSelectedFeaturesWasCanceled = true;
			eclipseCacheLocationSizeList = null;
			installLocationSizeMap = null;
		} else {
			validatingSelectedFeaturesWasCanceled = false;
		}

		// Cancel counts as an error in these flags, so a cancelled check also keeps the page
		// incomplete.
		hasZeroFeatureSelectionError = StatusUtil
				.isErrorOrCancel(zeroFeatureSelectionStatus[0]);
		hasOfferingInterdependenciesError = StatusUtil
				.isErrorOrCancel(featureInterdependencyStatus[0]);

		hasNoEnoughtSpaceError = StatusUtil.isErrorOrCancel(checkAvailableSpaceStatus[0]);
			
		setPageComplete(!hasZeroFeatureSelectionError
				&& !hasOfferingInterdependenciesError && !hasNoEnoughtSpaceError	
				&& !hasOfferingApplicabilityError);

		if (hasZeroFeatureSelectionError) {
			setErrorStateWithStatus(OFFERING_NOFEATURESELECTED_ERROR,
					fixStatusMsg(zeroFeatureSelectionStatus[0]));
		} else {
			setErrorState(OFFERING_NOFEATURESELECTED_ERROR, null);
		}
		if (hasOfferingInterdependenciesError) {
			setWarningState(OFFERING_INTERDEPENDENCY_WARNING, null);
			setErrorStateWithStatus(OFFERING_INTERDEPENDENCY_ERROR,
					fixStatusMsg(featureInterdependencyStatus[0]));
		} else {
			// A warning-only result clears the error message and shows the warning; no flag is
			// set, so the page can still complete.
			if (featureInterdependencyStatus[0].getSeverity() == IStatus.WARNING) {
				setErrorState(OFFERING_INTERDEPENDENCY_ERROR, null);
				setWarningStateWithStatus(OFFERING_INTERDEPENDENCY_WARNING, fixStatusMsg(featureInterdependencyStatus[0]));
			} else {
				setErrorState(OFFERING_INTERDEPENDENCY_ERROR, null);
				setWarningState(OFFERING_INTERDEPENDENCY_WARNING, null);
			}
		}
		
		// A null status clears the disk-space message when there is enough space.
		setErrorStateWithStatus(NO_ENOUGH_SPACE_ERROR, hasNoEnoughtSpaceError ? checkAvailableSpaceStatus[0]
                : null);
		
		// The table needs both the cache sizes and the install-location sizes; either can be null
		// when checkDiskSpaceInfo returned early or the data was dropped above.
		if (eclipseCacheLocationSizeList != null
				&& installLocationSizeMap != null) {
			showDiskSpaceInformation(recreateSpaceTable);
			displayDiskSpaceInfo(true);
		} else {
			displayDiskSpaceInfo(false);
		}
	}

	/**
	 * Displays set of additional features in details pane when dependency
	 * selected.
	 */
	private void featureSelectionChanged(IStructuredSelection selection) {
		// The details pane follows each selection event, but the dependency tree is rebuilt only
		// when the selected object changes and the tree is open. previousSelection is updated even
		// while the tree is hidden; opening it later reads the current selection directly in
		// configureFeatureDependencyViewer.
		showDetails(selection);

		Object selectedObj = ((StructuredSelection) selection)
				.getFirstElement();
		if (previousSelection != selectedObj) {
			previousSelection = selectedObj;
			if (featureDependencyViewer == null) {
				// Dependency tree is not visible
				return;
			}
			setFeatureDependencyTreeInput(featureDependencyViewer, selectedObj);
			featureDependencyViewer.getTree().layout();
		}
	}

	/**
	 * Walks up the parent chain until it meets a job; a chain that ends at null gives null.
	 * CategoryNodes have a node as parent, so they resolve to the job of the node they belong to.
	 */
	private AbstractJob findJob(AbstractNode element) {
		Object parent = element.getParent();
		while (parent != null) {
			if (parent instanceof AbstractJob) {
				return (AbstractJob) parent;
			}
			parent = ((AbstractNode) parent).getParent();
		}
		return null;
	}

	/**
	 * For a feature the primary applicability status is used, and the auxiliary one only when the
	 * primary is OK and the auxiliary exists and is not OK; groups use their primary status; any
	 * other element counts as OK. Null means there is no message to show.
	 */
	private String getApplicabilityMessage(Object element) {
		IStatus status = Status.OK_STATUS;
		if (element instanceof FeatureNode) {
			FeatureNode featureNode = ((FeatureNode) element);
			status = featureNode.getApplicabilityStatus();
			if (status.isOK()) {
				if (featureNode.getAuxiliaryApplicabilityStatus() != null
						&& !featureNode.getAuxiliaryApplicabilityStatus()
								.isOK()) {
					status = featureNode.getAuxiliaryApplicabilityStatus();
				}
			}
		} else if (element instanceof FeatureGroupNode) {
			status = ((FeatureGroupNode) element).getApplicabilityStatus();
		}

		if (status.isOK()) {
			return null;
		}
		return MultiStatusUtil.getFailureMessage(status);
	}

	/**
	 * Maps the feature's dependents onto this job's FeatureNodes through featuresMap. If the
	 * feature state is illegal the exception is logged and the nodes collected so far are
	 * returned.
	 */
	private List getDependentFeatures(AbstractJob job, FeatureNode featureNode) {
		IFeature feature = featureNode.getFeature();
		List featureNodes = new ArrayList();
		try {
			IFeature[] dependents = feature.getDependentFeatures();
			for (IFeature dependent : dependents) {
				featureNodes.add(getFeatureNode(job, dependent));
			}
		} catch (IllegalFeatureStateException e) {
			ExceptionUtil.debugLogToReview(e);
			e.printStackTrace();
		}
		return featureNodes;
	}

	/**
	 * Same as getDependentFeatures, but for the features this feature requires.
	 */
	private List getDependsOnFeatures(AbstractJob job, FeatureNode featureNode) {
		IFeature feature = featureNode.getFeature();
		List featureNodes = new ArrayList();
		try {
			IFeature[] requires = feature.getRequiredFeatures();
			for (IFeature require : requires) {
				featureNodes.add(getFeatureNode(job, require));
			}
		} catch (IllegalFeatureStateException e) {
			ExceptionUtil.debugLogToReview(e);
			e.printStackTrace();
		}
		return featureNodes;
	}

	/**
	 * Unwraps a node to its model object; jobs, categories and any other element give null.
	 */
	private IFeatureBase getFeatureBase(Object element) {
		IFeatureBase featureBase = null;
		if (element instanceof FeatureGroupNode) {
			featureBase = ((FeatureGroupNode) element).getFeatureGroup();
		} else if (element instanceof FeatureNode) {
			featureBase = ((FeatureNode) element).getFeature();
		}
		return featureBase;
	}

	/**
	 * @return Returns the featureContentProvider.
	 */
	public ITreeContentProvider getFeatureContentProvider() {
		return featureContentProvider;
	}

	/**
	 * @return Returns the jobToGroupMap.
	 */
	public Map getJobToGroupMap() {
		// Returns the live map of job to root group nodes, not a copy, so callers see later
		// changes.
		return jobsToGroupMap;
	}

	/**
	 * No Information object or no description gives an empty string, and no link is added since
	 * the URL passed is null.
	 */
	private String getFeatureDescription(IFeature feature) {
		Information information = feature.getInformation();
		return getFeatureDescription(
				information == null ? null : information.getDescription(),
				null);
	}

	/**
	 * A null description gives an empty string even when a URL is given. Otherwise the text is
	 * converted for FormText and, when a URL exists, followed by an anchor; for example
	 * description d and URL u yield d, a space and a link to u labelled with
	 * Messages.DetailsPage_moreInfo.
	 */
	private String getFeatureDescription(String desc, String url) {
		String link;
		String fullText;

		if (desc != null) {
			desc = AgentUIUtils.convertSpecialCharsForDescription(desc);
			if (url == null) {
				return desc;
			}
			link = " <a href=\"" + url + "\">" + Messages.DetailsPage_moreInfo + "</a>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			fullText = desc + link;
		} else {
			return ""; //$NON-NLS-1$
		}
		return fullText;
	}

	private FeatureNode getFeatureNode(AbstractJob job, IFeature feature) {
		HashMap featureToNodeMap = (HashMap) featuresMap.get(job);
		if (featureToNodeMap == null) {
			return null;
		}
		return (FeatureNode) featureToNodeMap.get(feature);
	}

	/**
	 * Counts the offering's features through a filter that accepts any non-null feature;
	 * getProgressWeightages uses the count as a job's weight.
	 */
	private int getFeaturesCount(IOffering offering) {
		if (offering == null) {
			return 0;
		} else {
			List allFeatures = offering
					.getFilteredFeatures(new IOffering.FeatureFilter() {
						public boolean canAccept(IFeature feature) {
							return (feature != null) ? true : false;
						}
					});
			return allFeatures.size();
		}
	}

	/**
	 * Group descriptions follow the same rules as feature descriptions, without a link.
	 */
	private String getGroupDescription(IFeatureGroup featureGroup) {
		Information information = featureGroup.getInformation();
		return getFeatureDescription(
				information == null ? null : information.getDescription(),
				null);
	}

	/**
	 * Returns markup-ready text for a group, feature or offering; an offering's description is
	 * converted but gets no link, and any other object or missing text gives an empty string.
	 */
	protected String getObjectDescription(Object object) {
		if (object instanceof IFeatureGroup) {
			return getGroupDescription((IFeatureGroup) object);
		} else if (object instanceof IFeature) {
			return getFeatureDescription((IFeature) object);
		} else if (object instanceof IOffering) {
			Information info = ((IOffering) object).getInformation();
			if (info != null) {
				String offeringDesc = info.getDescription();
				if (offeringDesc != null) {
					return AgentUIUtils.convertSpecialCharsForDescription(offeringDesc);
				}
			}
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Builds a string that changes when the jobs or their profile locations, kind or architecture
	 * change; setVisible compares it to decide whether to rebuild the tree. Each job adds install
	 * location, eclipse location, profile kind and arch separated by ';', and jobs are joined by
	 * ','. Null parts are left empty except arch, which StringBuffer appends as "null". For
	 * example two jobs give I1;E;K;A,I2;E;K;A.
	 */
	private String getProfileSignature() {
		StringBuffer result = new StringBuffer();
		List jobs = getJobs();
		Iterator iter = jobs.iterator();
		while (iter.hasNext()) {
			AbstractJob job = (AbstractJob) iter.next();
			Profile profile = job.getProfile();
			if (result.length() != 0) {
				result.append(',');
			}
			String installLocation = profile.getInstallLocation();
			if (installLocation != null) {
				result.append(installLocation);
			}
			result.append(';');
			String eclipseLocation = profile.getEclipseLocation();
			if (eclipseLocation != null) {
				result.append(eclipseLocation);
			}
			result.append(';');
			String profileKind = profile.getProfileKind();
			if (profileKind != null) {
				result.append(profileKind);
			}
			result.append(';');
			String arch = profile.getArch();
			result.append(arch);
		}
		return result.toString();
	}

	/**
	 * One weight per job in list order, equal to its offering's feature count; jobs with 10 and 30
	 * features give {10, 30}, and a job without an offering gives 0.
	 */
	protected int[] getProgressWeightages(List jobs) {
		int[] result = new int[jobs.size()];
		int index = 0;
		Iterator it = jobs.iterator();
		while (it.hasNext()) {
			AgentJob job = (AgentJob) it.next();
			result[index++] = getFeaturesCount(job.getOffering());
		}
		return result;
	}

	/**
	 * Returns true if all the features in this group have been selected by the
	 * user
	 * 
	 * @param element
	 * @return true if all selectable features are selected
	 */
	private boolean hasAllFeaturesSelected(AbstractNode element) {
		// Recursive test used by featureElementChecked. A node that cannot be selected counts as
		// satisfied, an unselected node fails, and a selected group with mutually exclusive
		// children counts as complete. Otherwise each child must pass in turn. For example a
		// selected group with selected f1 and unselected optional f2 gives false.
		if (!element.canSelect()) {
			return true;
		}
		if (!element.isSelected()) {
			return false;
		}
		// if it is mutex then it can't have all the children selected
		if (element instanceof FeatureGroupNode) {
			FeatureGroupNode groupNode = (FeatureGroupNode) element;
			if (groupNode.hasMutuallyExclusiveChildren()) {
				return true;
			}
		}
		Object[] children = element.getChildren();
		for (Object childElement : children) {
			AbstractNode child = (AbstractNode) childElement;
			if (!hasAllFeaturesSelected(child)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Depth-first search for any selected descendant. With onlyOptional, selected required nodes
	 * do not count but are still searched, so a selected optional feature inside a required group
	 * is found.
	 */
	private boolean hasFeaturesSelected(AbstractNode element,
			boolean onlyOptional) {
		Object[] children = element.getChildren();
		for (Object childElement : children) {
			AbstractNode child = (AbstractNode) childElement;
			if (child.isSelected()) {
				if (!onlyOptional) {
					return true;
				}
				if (!child.isRequired()) {
					return true;
				}
			}
			if (hasFeaturesSelected(child, onlyOptional)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rebuilds the page for a new set of jobs. All per-input maps, lists and error flags are reset
	 * first, and the roots are built and dependencies resolved inside a progress runnable. On
	 * failure or cancel the tree is emptied and lastProfileSignature, selectedJobs and
	 * selectedProductJobs are nulled, so the next setVisible retries and other handlers see there
	 * is nothing to work on. On success the later steps keep their order: input, expansion, reset,
	 * saving response-file sets, then the default checks that read those sets.
	 */
	private void inputChanged() {
		featuresMap = new HashMap();
		jobsToGroupMap.clear();
		selectedJobs = new ArrayList();
		selectedProductJobs = new ArrayList();
		jobToDefaultFeatureSet.clear();
		hasZeroFeatureSelectionError = false;
		hasOfferingInterdependenciesError = false;
		hasNoEnoughtSpaceError = false;
		hasOfferingApplicabilityError = false;

		final Object[] rootNodes = new Object[1];
		final IStatus[] resolveFeatureStatus = { Status.OK_STATUS };

		// create the root object and resolve the features.
		try {
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true,
					new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) {
							Object[] roots = createRootNodes(getSelectedJobs());
							resolveFeatureStatus[0] = createFeatureDependencies(monitor);
							// A cancel noticed by the monitor overrides whatever status the
							// dependency step returned.
							if (monitor.isCanceled()) {
								resolveFeatureStatus[0] = Statuses.CANCEL.get(Messages.FeatureSelectionPage_offeringResolveProcessWasCanceled);
							}
							monitor.done();
							rootNodes[0] = roots;
						}
					});
		} catch (InvocationTargetException e) {
			AgentUI.reportException(e);
			resolveFeatureStatus[0] = new Status(IStatus.ERROR, "com.ibm.cic.agent.ui", IStatus.OK, //$NON-NLS-1$
					Messages.FeatureSelectionPage_genericErrorOrWarningMsg, e.getTargetException());
		} catch (InterruptedException e) {
			resolveFeatureStatus[0] = Statuses.CANCEL.get(Messages.FeatureSelectionPage_offeringResolveProcessWasCanceled);
		}

		if (StatusUtil.isErrorOrCancel(resolveFeatureStatus[0])) {
			setErrorStateWithStatus(RESOLVE_FEATURE_ERROR,
					resolveFeatureStatus[0]);
			setPageComplete(false);
			featureTreeViewer.setInput(null);
			lastProfileSignature = null;
			selectedJobs = null;
			selectedProductJobs = null;
			return;
		} else {
			// Whether to validate on each click or only on Next is decided afresh on each rebuild
			// from the product jobs.
			delayFeatureValidation = AgentUIUtils.delayFeatureValidation(AgentJob.toArray(selectedProductJobs));
			setErrorStateWithStatus(RESOLVE_FEATURE_ERROR, null);
		}
		
		// The input is set before the defaults are checked, since checkFeatures updates viewer
		// items that must already exist.
		featureTreeViewer.setInput(rootNodes[0]);
		setDefaultExpandStatus(rootNodes, areMultipleOfferingsSelected());
		resetFeatureSelections(selectedJobs);
		saveResponseFileSelections();
		checkDefaultFeatures(false);
		setTopItem();
		primeSelection();
	}

	/**
	 * Clears each job's selection set so default checking starts from scratch.
	 */
	private void resetFeatureSelections(List jobs) {
		for (int i = 0; i < jobs.size(); i++) {
			AgentJob job = (AgentJob) jobs.get(i);
			job.resetFeatureSelectionSet();
		}
	}

	private void resetFeatureStatus(List jobs) {
		for (int i = 0; i < jobs.size(); i++) {
			AgentJob job = (AgentJob) jobs.get(i);
			job.resetFeatureStatus();
		}
	}

	/**
	 * The roots argument from inputChanged is a one-element array wrapping the job array, hence
	 * the recursion into nested arrays. A job's own expandFeatureTree preference wins; without
	 * one, a tree is expanded fully when one offering is selected and collapsed when several are.
	 */
	private void setDefaultExpandStatus(Object[] roots,
			boolean multipleOfferings) {
		for (Object root : roots) {
			if (root instanceof Object[]) {
				setDefaultExpandStatus((Object[]) root, multipleOfferings);
			} else {
				if (root instanceof AbstractJob) {
					AbstractJob job = (AbstractJob) root;
					boolean expandFeatureTree = (job.expandFeatureTree() == null) ? !multipleOfferings
							: job.expandFeatureTree().booleanValue();
					if (expandFeatureTree) {
						featureTreeViewer.expandToLevel(root,
								TreeViewer.ALL_LEVELS);
					} else {
						featureTreeViewer.collapseToLevel(root,
								TreeViewer.ALL_LEVELS);
					}
				}
			}
		}
	}

	/**
	 * True when more than one product offering is selected; null or a single offering gives false.
	 */
	private boolean areMultipleOfferingsSelected() {
		IOffering[] selectedProductOfferings = getSelectedProductOfferings();
		if ((selectedProductOfferings != null)
				&& (selectedProductOfferings.length > 1)) {
			return true;
		}
		return false;
	}

	/**
	 * Records, for each selected non-PEK job with an offering, the features it holds after
	 * resetFeatures, which checkDefaultFeaturesFromResponseFile later applies as the response-file
	 * selection. A job is recorded at most once, and an empty set is not stored, so such a job
	 * falls back to the standard defaults.
	 */
	private void saveResponseFileSelections() {
		Iterator it = getSelectedJobs().iterator();
		while (it.hasNext()) {
			AbstractJob job = (AbstractJob) it.next();
			IOffering offering = job.getOffering();
			if (offering != null && !jobToDefaultFeatureSet.containsKey(job)) {
				if (!LicenseUtils.isPEKOffering(offering)) {
					// not saved yet
					Set defaultFeatures = new HashSet();
					job.resetFeatures();
					List featureList = job.getFeatures();
					if (featureList != null && !featureList.isEmpty()) {
						defaultFeatures.addAll(featureList);
					}
					if (!defaultFeatures.isEmpty()) {
						jobToDefaultFeatureSet.put(job, defaultFeatures);
					}
				}
			}
		}
	}

	protected boolean isVisibleItem(Object element) {
		if (element instanceof AbstractNode) {
			return ((AbstractNode) element).isVisible();
		} else if (element instanceof AbstractJob) {
			return true;
		}
		return false;
	}

	/**
	 * Malformed URLs and browser failures are reported through AgentUI instead of being thrown to
	 * the link listener.
	 */
	private void openURL(String urlName) {
		URL url;
		try {
			url = new URL(urlName);
		} catch (MalformedURLException e) {
			AgentUI.reportException(e);
			return;
		}
		try {
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser()
					.openURL(url);
		} catch (PartInitException e) {
			AgentUI.reportException(e);
		}
	}

	/**
	 * Scrolls the tree to its first root after a rebuild; an empty tree is left alone.
	 */
	private void setTopItem() {
		Tree tree = featureTreeViewer.getTree();
		if (tree.getItemCount() > 0) {
			TreeItem item = tree.getItem(0);
			tree.setTopItem(item);
		}
	}

	/**
	 * Computes disk-space figures for the wizard's selected jobs and checks them against the
	 * available space. With skip install set, it returns OK without touching the size fields. The
	 * cache-size call is bracketed by two swapProfileLocaleSettings calls. A null result from
	 * either size call ends the check with OK and no table. The totals map filled by
	 * verifySpaceInfo is stored on AgentUI, and the validation status is returned.
	 */
	private IStatus checkDiskSpaceInfo(IProgressMonitor monitor) {

		// skip all this for skip install
		if (Agent.getInstance().isSkipInstall()) {
			return Status.OK_STATUS;
		}
		if (monitor.isCanceled()) {
			return ICicStatus.CANCEL_STATUS;
		}
		
		SplitProgressMonitor sm = new SplitProgressMonitor(monitor, new int[]{1, 1});
		
		getAgentWizard().swapProfileLocaleSettings();
		eclipseCacheLocationSizeList = SpaceInfoUtils
		.getEclipseCacheLocationSizeListMap(getAgentWizard()
				.getSelectedJobs(), sm.next());
		getAgentWizard().swapProfileLocaleSettings();
		
		if (eclipseCacheLocationSizeList == null) {
			return Status.OK_STATUS;
		}
		if (sm.isCanceled()) {
		    return ICicStatus.CANCEL_STATUS;
		}
		
		installLocationSizeMap = SpaceInfoUtils
				.getInstallLocationDriveSizeListMap(getAgentWizard()
						.getSelectedJobs(),
						sm.next());

		if (installLocationSizeMap == null) {
			return Status.OK_STATUS;
		}
		Map resultMap = new HashMap();
		IStatus spaceValidationStatus = SpaceInfoUtils.verifySpaceInfo(
				eclipseCacheLocationSizeList, installLocationSizeMap, resultMap,
				com.ibm.cic.agent.core.sharedUI.Messages.FeatureSelectionPage_invalidAvailableDiskSpace);
		AgentUI.getDefault().setTotalSizeMap(resultMap);
		return spaceValidationStatus;
	}

	/**
	 * On show, a changed profile signature triggers a rebuild; after a failed rebuild the page is
	 * simply shown. In a modify flow offering applicability is checked on each show. Then, if an
	 * earlier validation was cancelled and nothing changed, validation is repeated after this
	 * event; otherwise, with nothing changed, only disk space is rechecked and the other flags
	 * from the last validation are kept. After a change, validation is left to the run queued by
	 * checkDefaultFeatures.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			boolean profileChanged = false;
			String profileSignature = getProfileSignature();
			if (!profileSignature.equals(lastProfileSignature)) {
				profileChanged = true;
				lastProfileSignature = profileSignature;
				inputChanged();
			}
			if (selectedJobs == null || selectedProductJobs == null) {
				//core validation failed
				super.setVisible(visible);
				return;
			}
			// Only the first product job is examined, so the whole page is treated as a modify
			// flow when that job is a modify.
			boolean isModifyFlow = selectedProductJobs.size() > 0 && ((AgentJob)selectedProductJobs.get(0)).isModify();
			if (isModifyFlow) {
				IStatus applicabilityCheckStatus = AgentUtil.getOfferingsApplicability(selectedProductJobs, AgentJob.toArray(selectedProductJobs));

				hasOfferingApplicabilityError = StatusUtil.isErrorOrCancel(applicabilityCheckStatus);
				if (hasOfferingApplicabilityError) {
					setWarningState(OFFERING_APPLICABILITY_WARNING, null);
					setErrorStateWithStatus(OFFERING_APPLICABILITY_ERROR,
							fixStatusMsg(applicabilityCheckStatus));
				} else{
					if( applicabilityCheckStatus.getSeverity() == IStatus.WARNING){
						setErrorState(OFFERING_APPLICABILITY_ERROR, null);
						setWarningStateWithStatus(OFFERING_APPLICABILITY_WARNING, fixStatusMsg(applicabilityCheckStatus));
					} else{
						setErrorState(OFFERING_APPLICABILITY_ERROR, null);
						setWarningState(OFFERING_APPLICABILITY_WARNING, null);
					}
				}
			}
			
			// The cancel retry applies only when the profile is unchanged; a change already brings
			// a full validation through inputChanged.
			if (validatingSelectedFeaturesWasCanceled  && !profileChanged) {
				//if validation was cancelled we have to recheck again when we
				//come back to this page
				DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
					public void run() {
						validateCheckedFeatures(false);
					}
				});
			} else {
				// Only the disk-space check is repeated here, under its own progress runnable; an
				// exception inside it is reported and leaves the status OK.
				if (!profileChanged) {
					final IStatus[] spaceStatus = { Status.OK_STATUS };
					try {
						CicCommonUiPlugin.getDefault().runWithSocketMonitor(
								true, new IRunnableWithProgress() {
									public void run(IProgressMonitor monitor) {
										 spaceStatus[0] = checkDiskSpaceInfo(monitor);
                                       
									}
								});
					} catch (InvocationTargetException e) {
						Throwable target = e.getTargetException();
						AgentUI.reportException(target, false);
                     
					} catch (InterruptedException e) {
					    spaceStatus[0] =ICicStatus.CANCEL_STATUS;
					} 

					hasNoEnoughtSpaceError = StatusUtil.isErrorOrCancel(spaceStatus[0]);
					setErrorStateWithStatus(
							NO_ENOUGH_SPACE_ERROR,
							hasNoEnoughtSpaceError ? spaceStatus[0] : null);
			
				}
				// After a rebuild outside a modify flow, completion is left to the queued
				// validation; otherwise it is set now from the current flags.
				if (!profileChanged || isModifyFlow) {
					setPageComplete(!hasZeroFeatureSelectionError
							&& !hasOfferingInterdependenciesError
							&& !hasNoEnoughtSpaceError
							&& !hasOfferingApplicabilityError);
				}
				if (eclipseCacheLocationSizeList != null
						&& installLocationSizeMap != null) {
					showDiskSpaceInformation(true);
					displayDiskSpaceInfo(true);
				} else {
					displayDiskSpaceInfo(false);
				}
			}
		}

		super.setVisible(visible);
	}

	/**
	 * Fills the details pane for the first selected element. A job shows its offering's label and
	 * description; a group or feature shows its label and description, with any applicability
	 * failure escaped and placed in front in red. The text is parsed as FormText markup only when
	 * it starts with <form>, so an empty description for a job without an offering is shown as
	 * plain text.
	 */
	public void showDetails(IStructuredSelection selection) {
		Object firstElement = selection.getFirstElement();
		String title = ""; //$NON-NLS-1$
		String description = ""; //$NON-NLS-1$
		if (firstElement instanceof AbstractJob) {
			IOffering offering = ((AbstractJob) firstElement).getOffering();
			if (offering != null) {
				title = AgentUIUtils.getOfferingOrFixLabel(offering);
				description = "<form><p>" + getObjectDescription(offering) //$NON-NLS-1$
						+ "</p></form>"; //$NON-NLS-1$
			}
		} else {
			IFeatureBase featureBase = getFeatureBase(firstElement);
			if (featureBase != null) {
				title = featureLabelProvider.getText(firstElement);
				description = getObjectDescription(featureBase);
			}
			String errorMessage = getApplicabilityMessage(firstElement);
			if (errorMessage != null) {
				String escErrorMsg = CommonUIUtils
						.escapeSpecialChars(errorMessage);
				description = "<form><p>" + "<span color=\"red\">" //$NON-NLS-1$ //$NON-NLS-2$
						+ escErrorMsg + "</span><br></br>" + //$NON-NLS-1$
						description + "</p></form>"; //$NON-NLS-1$
			} else {
				description = "<form><p>" + description + "</p></form>"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		detailsTitleLabel.setText(title);
		detailsDesc.setText(description, description.startsWith("<form>"), //$NON-NLS-1$
				false);
		reflow(detailsDesc);
	}

	/**
	 * Lays out ancestors one by one up to the nearest SharedScrolledComposite, reflows it, then
	 * sets detailsDesc to the scrolled area's client width so wrapped text fits. The width fix
	 * targets detailsDesc whichever control was passed in; with no scrolled ancestor each ancestor
	 * up to the top is laid out.
	 */
	protected void reflow(Control c) {
		Composite parent = c.getParent();
		while (parent != null) {
			if (parent instanceof SharedScrolledComposite) {
				SharedScrolledComposite scrolledComp = (SharedScrolledComposite) parent;
				scrolledComp.reflow(true);
				Rectangle origRec = detailsDesc.getBounds();
				int parentCompWidth = scrolledComp.getClientArea().width;
				if (origRec.width != parentCompWidth) {
					detailsDesc.setBounds(origRec.x, origRec.y, parentCompWidth,
							origRec.height);
					detailsDesc.redraw();
				}
				return;
			}
			parent.layout();
			parent = parent.getParent();
		}
	}

	/**
	 * Fills the disk-space table, rebuilding the rows when asked or when the table is empty, and
	 * otherwise rewriting the texts of the existing rows. The cache part adds two rows (header and
	 * common location) and each install drive adds one. Callers check that both size fields are
	 * non-null first.
	 */
	private void showDiskSpaceInformation(boolean recreateTable) {
		int rowCount = 0;
		if (recreateTable) {
			diskSpaceTable.removeAll();
		} else if (diskSpaceTable.getItemCount() == 0) {
			recreateTable = true;
		}
		if (eclipseCacheLocationSizeList != null) {
			showCacheLocationSizeInfo(eclipseCacheLocationSizeList,
					recreateTable);
			rowCount = 2;
		}
		List sizeLabelList = new ArrayList();
		for (Map.Entry entry : (Set<Map.Entry>) installLocationSizeMap
				.entrySet()) {
			String driveName = (String) entry.getKey();
			List sizeList = (List) entry.getValue();
			// A row is the drive name, one text per size and the available space, with a zero size
			// shown blank; sizes [s, 0, t] give drive, formatted s, empty, formatted t, available
			// space.
			String[] sizeLabel = new String[sizeList.size() + 2];
			sizeLabel[0] = driveName;
			for (int i = 0; i < sizeList.size(); i++) {
				long size = (Long) sizeList.get(i);
				if (size != 0) {
					sizeLabel[i + 1] = FormatUtil.formatBytes(size);
				} else {
					sizeLabel[i + 1] = "";
				}
			}
			sizeLabel[sizeList.size() + 1] = SpaceInfoUtils
					.getAvailableSpace(driveName);
			sizeLabelList.add(sizeLabel);
		}
		if (!sizeLabelList.isEmpty()) {
			if (recreateTable) {
				installLocationSizeTableItems = new ArrayList(sizeLabelList
						.size());
			}
			showProductFeatureSizeInfo(sizeLabelList, recreateTable);
			rowCount += sizeLabelList.size();
		}
		// Only a rebuilt table gets a new height, item height times rows; with the cache rows and
		// two drives that is four rows.
		if (recreateTable) {
			GridData data = (GridData) diskSpaceTable.getLayoutData();
			data.heightHint = diskSpaceTable.getItemHeight() * rowCount;
			diskSpaceTable.redraw();
			reflow(diskSpaceTable);
		}
	}

	/**
	 * The first drive row carries the install-location label and later rows leave column 0 blank.
	 * Reading sizeLabels[1] to [4] expects three sizes per drive. When updating, the rows made by
	 * the last rebuild are rewritten in order, so the drive count must match, as the assert
	 * states; disposed items are skipped.
	 */
	private void showProductFeatureSizeInfo(List sizeLabelList,
			boolean recreateTable) {
		assert recreateTable
				|| sizeLabelList.size() == installLocationSizeTableItems.size();
		for (int i = 0; i < sizeLabelList.size(); i++) {
			String[] sizeLabels = (String[]) sizeLabelList.get(i);
			if (recreateTable) {
				String installLocationLabel = Messages.FeatureSelectionPage_installLocation;
				if (i > 0) {
					installLocationLabel = "";
				}
				TableItem item = createRow(diskSpaceTable, SWT.NONE,
						new String[] { installLocationLabel,
								TextProcessor.process(sizeLabels[0]),
								sizeLabels[1], sizeLabels[2], sizeLabels[3],
								sizeLabels[4] });
				installLocationSizeTableItems.add(item);
			} else {
				TableItem item = (TableItem) installLocationSizeTableItems
						.get(i);
				if (!item.isDisposed()) {
					item.setText(1, TextProcessor.process(sizeLabels[0]));
					item.setText(2, sizeLabels[1]);
					item.setText(3, sizeLabels[2]);
					item.setText(4, sizeLabels[3]);
					item.setText(5, sizeLabels[4]);
				}
			}
		}
	}

	/**
	 * Expects exactly three sizes, in the order install, temporary and maximum; any other list
	 * leaves all three at 0. The drive is derived from the cache location. A rebuild adds a header
	 * row, as the table's own header is not made visible, followed by the common-location row,
	 * which is kept for later in-place updates.
	 */
	private void showCacheLocationSizeInfo(List cacheSizeList,
			boolean recreateTable) {
		String eclipseLocation = (String) CacheLocationManager.getInstance()
				.getCacheLocation();
		long cacheLocationInstallSize = 0;
		long tempSize = 0;
		long maxInstallSize = 0;
		if (cacheSizeList != null && cacheSizeList.size() == 3) {
			cacheLocationInstallSize = (Long) cacheSizeList.get(0);
			tempSize = (Long) cacheSizeList.get(1);
			maxInstallSize = (Long) cacheSizeList.get(2);
		}

		String driveName = PlatformUtils.getLocationDevice(eclipseLocation);
		String installSize = FormatUtil.formatBytes(cacheLocationInstallSize);
		String temp = FormatUtil.formatBytes(tempSize);
		String max = FormatUtil.formatBytes(maxInstallSize);
		String availableSize = SpaceInfoUtils.getAvailableSpace(eclipseLocation);
		if (recreateTable) {
			createRow(diskSpaceTable, SWT.NONE, new String[] { "", //$NON-NLS-1$
					Messages.FeatureSelectionPage_column_driveName,
					Messages.FeatureSelectionPage_column_requiredSpace,
					Messages.FeatureSelectionPage_column_temporarySpace,
					Messages.FeatureSelectionPage_column_totalSpace,
					Messages.FeatureSelectionPage_column_availableSpace });
			commonLocationSizeTableItem = createRow(diskSpaceTable, SWT.NONE,
					new String[] { Messages.FeatureSelectionPage_commonComponentLocation,
							TextProcessor.process(driveName), installSize,
							temp, max, availableSize });
		} else {
			commonLocationSizeTableItem
					.setText(1, TextProcessor.process(driveName));
			commonLocationSizeTableItem.setText(2, installSize);
			commonLocationSizeTableItem.setText(3, temp);
			commonLocationSizeTableItem.setText(4, max);
			commonLocationSizeTableItem.setText(5, availableSize);
		}
	}
	
	/**
	 * Derives an element's box from its children. Visible children count as selected when checked
	 * and as unselected when unchecked or grayed; hidden children count only when their node is
	 * selected. Both kinds present gives checked and grayed, only selected gives plain checked,
	 * and neither (a feature, or only unselected hidden children) gives preferredState ungrayed. A
	 * job uses its single root group's children, as the content provider shows them. For example
	 * checked A and unchecked B make the parent checked and grayed.
	 */
	protected void updateItem(CheckboxTreeViewer viewer, Object element,
			boolean preferredState) {
		Object[] children = null;
		if (element instanceof AbstractNode) {
			children = ((AbstractNode) element).getChildren();
		} else if (element instanceof AbstractJob) {
			Object[] rootFeatureGroup = (Object[]) jobsToGroupMap.get(element);
			if (rootFeatureGroup != null && rootFeatureGroup.length == 1) {
				children = ((FeatureGroupNode) rootFeatureGroup[0])
						.getChildren();
			}
		}
		if (children == null) {
			return;
		}
		boolean containsSelected = false;
		boolean containsUnselected = false;
		for (Object child : children) {
			// Stops early once both kinds are found, since the outcome can no longer change.
			if (containsSelected && containsUnselected) {
				break;
			}
			boolean checked = viewer.getChecked(child);
			boolean grayed = viewer.getGrayed(child);
			if (isVisibleItem(child)) {
				containsSelected |= checked;
				containsUnselected |= (!checked || grayed);
			} else {
				containsSelected |= ((AbstractNode) child).isSelected();
			}
		}
		if (!containsSelected && !containsUnselected) {
			// no children at all
			checkItem(viewer, element, preferredState, false);
		} else {
			// gray if children are on both sides
			checkItem(viewer, element, containsSelected, containsSelected
					&& containsUnselected);
		}
	}

	/**
	 * Recomputes the element and then its ancestors up to the job row; the content provider's
	 * getParent skips the hidden root group, so the chain goes straight from a top-level node to
	 * its job.
	 */
	protected void updateParents(CheckboxTreeViewer viewer, Object element,
			boolean checked) {
		if (element instanceof AbstractNode) {
			ITreeContentProvider treeProvider = (ITreeContentProvider) viewer
					.getContentProvider();
			updateItem(viewer, element, checked);
			updateParents(viewer, treeProvider.getParent(element), checked);
		} else if (element instanceof AbstractJob) {
			updateItem(viewer, element, checked);
		}
	}

	/**
	 * Select check state for element
	 * 
	 * @param element
	 *            the element that is checked
	 * @param preferredState
	 *            the new state
	 */
	private void selectItem(Object element, boolean preferredState) {
		if (element instanceof AbstractJob) {
			Object[] rootFeatureGroup = (Object[]) jobsToGroupMap.get(element);
			if (rootFeatureGroup != null && rootFeatureGroup.length == 1) {
				element = rootFeatureGroup[0];
			} else {
				element = null;
			}
		}
		if (element != null && (element instanceof AbstractNode)) {
			AbstractNode node = (AbstractNode) element;
			Object[] children = node.getChildren();
			int length = children.length;
			if (length > 0 && !preferredState) {
				for (int i = 0; i < length; i++) {
					AbstractNode child = (AbstractNode) children[i];
					if (child.isSelected()) {
						node.setSelected(true);
						// at least one child is selected,
						// leave node selected.
						return;
					}
				}
				// no children were selected
				node.setSelected(false);
				return;
			}

			node.setSelected(preferredState);
		}
	}

	/**
	 * Marks the node and its shown ancestors as selected in the model without touching any check
	 * box; used for dependency-selected features. The walk stops at the job, and the root group
	 * above top-level nodes is not visited because getParent skips it.
	 */
	private void selectElementPlusParents(CheckboxTreeViewer viewer,
			Object element, boolean checked) {
		if (element instanceof AbstractNode) {
			ITreeContentProvider treeProvider = (ITreeContentProvider) viewer
					.getContentProvider();
			selectItem(element, checked);
			selectElementPlusParents(viewer,
					treeProvider.getParent(element), checked);
		}
	}

	/**
	 * The page is skipped when AgentUIUtils.allFixJobs returns true, or when no product job has a
	 * visible feature. In the second case modify jobs are given their installed features, so they
	 * keep them although the page is not shown.
	 */
	public boolean shouldSkip() {
		boolean allFixes = AgentUIUtils.allFixJobs(getSelectedJobs());
		if (allFixes) {
			return true;
		}
		boolean noVisibleFeatures = !checkIfHaveVisibleFeatures();
		if (noVisibleFeatures) {
			List selectedProductJobList = getSelectedProductJobs();

			for (int i = 0; i < selectedProductJobList.size(); i++) {
				AbstractJob job = (AbstractJob) selectedProductJobList.get(i);
				// Proceed only if it is a modify job.
				if (job instanceof ModifyJob) {
					// Installed feature is "selected"
					Set installedFeatures = Agent.getInstance()
							.getInstalledFeatures(job.getProfile(),
									job.getOffering());
					job.setFeatures(installedFeatures);
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * The Next button follows page completion alone.
	 */
	public boolean canFlipToNextPage(){
		return isPageComplete();
	}


	/**
	 * When validation was deferred, pressing Next runs it first; a failing result keeps the wizard
	 * here by returning this page, and a passing one clears the flag so later presses go straight
	 * on.
	 */
	@Override
	public IWizardPage getNextPage() {
		if(performValidationOnNextButton){
			validateCheckedFeatures(false);
			if(isPageComplete()){
				performValidationOnNextButton = false;
			}else{
				return this;
			}
		}
		
		return super.getNextPage();
	}
	
	
	//
	// --------------------------------------------------------------------
	// Inner classes
	// --------------------------------------------------------------------
	//

	abstract class AbstractNode {
		/**
		 * Model state behind a tree row: isSelected is the model selection, kept apart from the
		 * viewer's check state, and parent is the job or the node above it, fixed at construction.
		 */
		private boolean isSelected = false;
		private final Object parent;

		AbstractNode(Object parent) {
			this.parent = parent;
		}

		/**
		 * Defaults for nodes without job-specific rules; FeatureNode and FeatureGroupNode ask
		 * their job instead.
		 */
		public boolean canSelect() {
			return true;
		}

		public boolean canRemove() {
			return true;
		}

		public abstract Object[] getChildren();

		public Object getParent() {
			return parent;
		}

		public boolean isRecommended() {
			return false;
		}

		public boolean isRequired() {
			return false;
		}

		public boolean isSelected() {
			return isSelected;
		}

		public abstract boolean isVisible();

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

		/**
		 * Selects the corresponding pek offering job that contains the feature
		 * or group used in the product offering job that was just selected.
		 * 
		 * This is only done for modification flows.
		 * 
		 * @param featureOrGroupNode
		 *            the concrete selected feature or group node
		 */
		protected void selectPekOfferingJob(AbstractNode featureOrGroupNode) {
			// In modify flows, keeps a PEK install job in step with a feature or group that has a
			// licence unit from LicenseUtils.getFeatureIplaUnit. It finds the first install job
			// whose PEK offering applies to this feature in the product offering and sets that
			// job's selection to this node's current isSelected. Subclasses call it after updating
			// the field, so the PEK job follows the new state. Any missing piece (no job, not
			// modify, no offering, no unit, no PEK job) ends it silently.
			if (!(featureOrGroupNode instanceof FeatureGroupNode)
					&& !(featureOrGroupNode instanceof FeatureNode)) {
				return;
			}

			IFeatureBase featureOrGroup = null;
			if (featureOrGroupNode instanceof FeatureGroupNode) {
				featureOrGroup = ((FeatureGroupNode) featureOrGroupNode)
						.getFeatureGroup();
			} else {
				featureOrGroup = ((FeatureNode) featureOrGroupNode)
						.getFeature();
			}
			if (featureOrGroup == null) {
				return;
			}

			AbstractJob job = FeatureSelectionPage.this.findJob(featureOrGroupNode);
			if (job == null || !job.isModify()) {
				return;
			}

			IOffering productOffering = job.getOffering();
			if (productOffering == null) {
				return;
			}

			IInstallableUnit iu = LicenseUtils.getFeatureIplaUnit(
					productOffering, featureOrGroup);
			if (iu == null) {
				return;
			}

			List jobs = FeatureSelectionPage.this.getJobs();
			AbstractJob pekOfferingJob = null;

			for (int i = 0; i < jobs.size(); i++) {
				AbstractJob pekJob = (AbstractJob) jobs.get(i);
				IOffering pekOffering = pekJob.getOffering();

				if (pekOffering != null && pekJob.isInstall()
						&& LicenseUtils.isPEKOffering(pekOffering)) {
					if (LicenseUtils.isPekApplicableToFeature(pekOffering,
							productOffering, featureOrGroup)) {
						pekOfferingJob = pekJob;
						break;
					}
				}
			}

			if (pekOfferingJob == null) {
				return;
			}

			if (isSelected) {
				pekOfferingJob.setSelected(true);
				return;
			}

			pekOfferingJob.setSelected(false);
			return;
		}
	}

	class BasicFeatureLabelProvider extends LabelProvider implements
			ITableLabelProvider, ITableColorProvider {
		/**
		 * Label provider for both trees: it connects to the plugin-wide AgentUILabelProvider on
		 * construction and disconnects in dispose, and takes its images from it. Only column 0
		 * carries text or an image.
		 */
		private final AgentUILabelProvider agentLabelProvider = AgentUI
				.getDefault().getLabelProvider();

		public BasicFeatureLabelProvider() {
			agentLabelProvider.connect(this);
		}

		public void dispose() {
			agentLabelProvider.disconnect(this);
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
			switch (columnIndex) {
			case 0:
				return getText(element);
			default:
				return ""; //$NON-NLS-1$
			}
		}

		public Color getForeground(Object element, int columnIndex) {
			return null;
		}

		public Image getImage(Object element) {
			if (element instanceof AbstractJob) {
				IOffering offering = ((AbstractJob) element).getOffering();
				return agentLabelProvider.getOfferingImage(offering);
			} else if (element instanceof FeatureGroupNode) {
				return agentLabelProvider.get(CommonImages.DESC_FEATUREGROUP_OBJ);
			} else if (element instanceof FeatureNode) {
				return agentLabelProvider.get(CommonImages.DESC_FEATURE_OBJ);
			} else if (element instanceof CategoryNode) {
				return agentLabelProvider.get(CICImages.DESC_CATEGORY_OBJ);
			}
			return null;
		}

		/**
		 * A hidden group or feature borrows its parent's label, recursively, so the nearest
		 * visible ancestor or the job names it; a job whose getOfferingOrFix is null falls through
		 * to the default text.
		 */
		public String getText(Object element) {
			if (element instanceof AbstractJob) {
				IOfferingOrFix offeringOrFix = ((AbstractJob) element)
						.getOfferingOrFix();

				if (offeringOrFix != null) {
					return OfferingUtil.getOfferingOrFixLabel(offeringOrFix);
				}
			}
			if (element instanceof FeatureGroupNode) {
				FeatureGroupNode groupNode = ((FeatureGroupNode) element);
				if (groupNode.isVisible()) {
					return SharedUIUtils.getFeatureBaseLabel(groupNode
							.getFeatureGroup());
				}
				return getText(groupNode.getParent());
			}
			if (element instanceof FeatureNode) {
				FeatureNode featureNode = ((FeatureNode) element);
				if (featureNode.isVisible()) {
					return SharedUIUtils.getFeatureBaseLabel(featureNode
							.getFeature());
				}
				return getText(featureNode.getParent());
			}
			if (element instanceof CategoryNode) {
				return ((CategoryNode) element).getName();
			}

			return super.getText(element);

		}
	}

	class CategoryNode extends AbstractNode {
		/**
		 * Dependency category: holds the FeatureNodes it lists, and getChildrenList hands out the
		 * live list that the dependency content provider filters against. isVisible is true when
		 * the list is non-empty.
		 */
		private final List children = new ArrayList();
		private final String name;

		public CategoryNode(String name, Object parent) {
			super(parent);
			this.name = name;
		}

		public void addAllFeatureNodes(List featureNodes) {
			children.addAll(featureNodes);
		}

		public void addFeatureNode(FeatureNode featureNode) {
			children.add(featureNode);
		}

		public Object[] getChildren() {
			return children.toArray();
		}

		public List getChildrenList() {
			return children;
		}

		public String getName() {
			return name;
		}

		public boolean isVisible() {
			if (children.size() > 0) {
				return true;
			}
			return false;
		}
	}

	/**
	 * The ITreeContentProvider for the dependency list
	 */
	private static class FeatureDependencyContentProvider extends
			ArrayContentProvider implements ITreeContentProvider {
		/**
		 * featuresContentProvider supplies the children of jobs and groups; dependencyFeatureList
		 * is the list of the category currently being generated and must be set before getChildren
		 * is asked about a job, group or feature.
		 */
		private final FeatureGroupContentProvider featuresContentProvider;
		private List dependencyFeatureList;

		public FeatureDependencyContentProvider(
				FeatureGroupContentProvider featuresContentProvider) {
			this.featuresContentProvider = featuresContentProvider;
		}

		/*
		 * @see ITreeContentProvider#getChildren(Object)
		 */
		public Object[] getChildren(Object parentElement) {
			// a category has the job owning its features as its child
			if (parentElement instanceof CategoryNode) {
				// Under a category the tree shows the job that owns the category's features, found
				// from the first child by climbing group parents, so all children are taken to
				// share that job. A chain that reaches something other than a group yields no
				// children.
				Object[] children = ((CategoryNode) parentElement).getChildren();
				if (children == null || children.length == 0) {
					return new Object[0];
				}
				Object parent = null;
				if (children[0] instanceof FeatureNode) {
					parent = ((FeatureNode) children[0]).getParent();
				} else if (children[0] instanceof FeatureGroupNode) {
					parent = ((FeatureGroupNode) children[0]).getParent();
				}

				while (parent != null && !(parent instanceof AbstractJob)) {
					if (parent instanceof FeatureGroupNode) {
						parent = ((FeatureGroupNode) parent).getParent();
					} else {
						parent = null;
					}
				}
				if (parent != null) {
					return new Object[] { parent };
				} else {
					return new Object[0];
				}
			}
			// Get children of feature or feature group
			Object[] children = featuresContentProvider
					.getChildren(parentElement);
			// Below the job, only nodes that are or contain a visible listed dependency remain.
			List filteredChildren = new ArrayList();
			if (children != null && children.length > 0) {
				for (Object element : children) {
					if (visibleDependencyNodes(element)) {
						filteredChildren.add(element);
					}
				}
			}
			return filteredChildren.toArray();
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			if (element instanceof CategoryNode) {
				if (getChildren(element).length > 0) {
					return true;
				}
				return false;
			}
			return featuresContentProvider.hasChildren(element);
		}

		public void setDependencyFeatureList(List featureList) {
			dependencyFeatureList = featureList;
		}

		/**
		 * Check whether it is visible node or not
		 * 
		 * @param element
		 * @return true if the node or one of its descendants is a visible
		 *         dependency
		 */
		private boolean visibleDependencyNodes(Object element) {
			// A feature qualifies when it is visible and in the current list; a group qualifies
			// when any descendant does; an empty group or another type does not.
			if (element instanceof FeatureNode) {
				if (!((FeatureNode) element).isVisible()
						|| !dependencyFeatureList.contains(element)) {
					return false;
				}
				return true;
			} else if (element instanceof FeatureGroupNode) {
				Object[] children = ((FeatureGroupNode) element)
						.getChildren();
				if (children == null || children.length <= 0) {
					return false;
				}
				for (Object childElement : children) {
					if (visibleDependencyNodes(childElement)) {
						return true;
					}
				}
			}
			return false;
		}
	}

	class FeatureDependencyPart extends TreePart {
		public FeatureDependencyPart() {
			super(new String[0]);
		}

		/**
		 * Selections in the dependency tree only refresh the details pane.
		 */
		protected void selectionChanged(IStructuredSelection selection) {
			featureDependencySelectionChanged(selection);
		}
	}

	class FeatureGroupContentProvider extends ArrayContentProvider implements
			ITreeContentProvider {
		/*
		 * (non-Javadoc)
		 * 
		 * @see ITreeContentProvider#getChildren(java.lang.Object)
		 */
		public Object[] getChildren(Object parentElement) {
			// When we have a job, return the children of its root feature
			// groups.
			if (parentElement instanceof AbstractJob) {
				// A job's children are the children of its root group, so the root group node
				// itself is not a row. The root list is built on the first request and cached in
				// jobsToGroupMap: one FeatureGroupNode for a job with an offering, an empty array
				// otherwise. Building the node builds the whole subtree and fills featuresMap.
				Object[] children = (Object[]) jobsToGroupMap
						.get(parentElement);
				if (children == null) {
					ArrayList childrenList = new ArrayList();
					IOffering offering = ((AbstractJob) parentElement)
							.getOffering();
					if (offering != null) {
						IFeatureGroup featureGroup = offering.getFeatureGroup();
						childrenList
								.add(new FeatureGroupNode(featureGroup, parentElement));
					}
					children = childrenList
							.toArray(new Object[childrenList.size()]);
					jobsToGroupMap.put(parentElement, children);
				}
				List resultList = new ArrayList();
				if (children != null) {
					for (Object object : children) {
						if (object instanceof FeatureGroupNode) {
							resultList.addAll(Arrays
									.asList(((FeatureGroupNode) object)
											.getChildren()));
						}
					}
				}
				return resultList.toArray();
			} else if (parentElement instanceof FeatureGroupNode) {
				return ((FeatureGroupNode) parentElement).getChildren();
			}

			return new Object[0];
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object inputElement) {
			// The input elements are the jobs
			return (Object[]) inputElement;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see ITreeContentProvider#getParent(java.lang.Object)
		 */
		public Object getParent(Object element) {
			// Mirrors getChildren: a node whose parent group sits directly under a job reports the
			// job, skipping the hidden root group; other nodes report their real parent, and
			// non-nodes have none.
			if (element instanceof AbstractNode) {
				Object parentObj = ((AbstractNode) element).getParent();
				if (parentObj != null
						&& parentObj instanceof FeatureGroupNode) {
					Object grandParentObj = ((FeatureGroupNode) parentObj)
							.getParent();
					if (grandParentObj != null
							&& grandParentObj instanceof AbstractJob) {
						return grandParentObj;
					}
					return parentObj;
				}
				return parentObj;
			}
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see ITreeContentProvider#hasChildren(java.lang.Object)
		 */
		public boolean hasChildren(Object element) {
			// This computes the full child list, so for a job it may build and cache the whole
			// feature tree.
			if (getChildren(element).length > 0) {
				return true;
			}
			return false;
		}
	}

	public class FeatureGroupNode extends AbstractNode {
		/**
		 * Node for a feature group. Its child nodes are created in the constructor after
		 * super(parent) has set the parent, so FeatureNodes registered in featuresMap during
		 * construction can already find their job. Applicability and dependency categories are
		 * computed lazily and cached.
		 */
		private Object[] children;
		private final IFeatureGroup featureGroup;
		private CategoryNode dependentsCategory;
		private CategoryNode dependsOnCategory;
		private IStatus applicabilityStatus;

		public FeatureGroupNode(IFeatureGroup featureGroup, Object parent) {
			super(parent);
			this.featureGroup = featureGroup;
			createChildren();
		}

		public boolean canSelect() {
			AgentJob job = (AgentJob) findJob(this);
			if (job != null) {
				return job.canBeSelected(featureGroup);
			}
			return true;
		}

		public void createChildren() {
			List childrenList = featureGroup.getChildren();
			List childrenNodes = new ArrayList();
			for (Object element : childrenList) {
				if (element instanceof IFeatureGroup) {
					childrenNodes.add(new FeatureGroupNode(
							(IFeatureGroup) element, this));
				} else if (element instanceof IFeature) {
					FeatureNode featureNode = new FeatureNode((IFeature) element,
							this);
					childrenNodes.add(featureNode);
					// Add the feature node to the cache map
					addToFeatureMap(featureNode);
				}
			}
			children = childrenNodes.toArray();
		}

		/**
		 * Cached after the first call; the node must lie under a job by then.
		 */
		public IStatus getApplicabilityStatus() {
			if (applicabilityStatus == null) {
				AbstractJob job = findJob(this);
				applicabilityStatus = job.getFeatureOrGroupApplicabilityStatus(
						featureGroup);
			}
			return applicabilityStatus;
		}

		public Object[] getChildren() {
			return children;
		}

		public Object[] getDependencyCategories() {
			return new Object[] { getDependsOnCategory(),
					getDependentsCategory() };
		}

		/**
		 * Collects, on first use, the dependents of this group's hidden direct feature children
		 * that lie outside the group, so selecting the group shows them in the dependency tree.
		 * The result is cached, so the feature categories must already exist, as they do after
		 * createFeatureDependencies.
		 */
		public CategoryNode getDependentsCategory() {
			if (dependentsCategory == null) {
				dependentsCategory = new CategoryNode(
						Messages.FeatureSelectionPage_category_dependents, this);
				for (Object element : children) {
					if (element instanceof FeatureNode) {
						FeatureNode featureNode = (FeatureNode) element;
						if (!featureNode.isVisible()) {
							List dependents = featureNode
									.getDependentsCategory().getChildrenList();
							Iterator iterator = dependents.iterator();
							while (iterator.hasNext()) {
								FeatureNode dependent = (FeatureNode) iterator
										.next();
								if (dependent.getParent() != this) {
									// Add dependent nodes to "Dependents"
									// category
									// if they are not under the current group
									dependentsCategory.addFeatureNode(dependent);
								}
							}
						}
					}
				}
			}
			return dependentsCategory;
		}

		/**
		 * Same as getDependentsCategory, for what the hidden features depend on.
		 */
		public CategoryNode getDependsOnCategory() {
			if (dependsOnCategory == null) {
				dependsOnCategory = new CategoryNode(
						Messages.FeatureSelectionPage_category_dependsOn, this);
				for (Object element : children) {
					if (element instanceof FeatureNode) {
						FeatureNode featureNode = (FeatureNode) element;
						if (!featureNode.isVisible()) {
							List dependsOn = featureNode.getDependsOnCategory()
									.getChildrenList();
							Iterator iterator = dependsOn.iterator();
							while (iterator.hasNext()) {
								FeatureNode dependent = (FeatureNode) iterator
										.next();
								if (dependent.getParent() != this) {
									// Add dependsOn nodes to "Depends on"
									// category
									// if they are not under the current group
									dependsOnCategory.addFeatureNode(dependent);
								}
							}
						}
					}
				}
			}
			return dependsOnCategory;
		}

		public IFeatureGroup getFeatureGroup() {
			return featureGroup;
		}

		public boolean hasMutuallyExclusiveChildren() {
			return featureGroup.hasMutuallyExclusiveChildren();
		}

		public boolean isRecommended() {
			AbstractJob job = (AbstractJob) findJob(this);
			return job.isFeatureOrGroupRecommended(featureGroup);
		}

		/**
		 * A root group, whose parent is a job, counts as required whatever its model says.
		 */
		public boolean isRequired() {
			Object parentObj = getParent();
			if (parentObj != null && parentObj instanceof AbstractJob) {
				return true;
			}
			return featureGroup.isRequired();
		}

		/**
		 * Also keeps any matching PEK install job in step.
		 */
		public void setSelected(boolean isSelected) {
			super.setSelected(isSelected);
			selectPekOfferingJob(this);
		}

		/**
		 * The root group of a PEK offering is hidden; otherwise the job decides, and a node
		 * without a job is visible.
		 */
		public boolean isVisible() {
			IOffering po = getParentOfferingOfFeatureGroup(featureGroup);
			if (po != null && LicenseUtils.isPEKOffering(po)) {
				return false;
			}
			AgentJob job = (AgentJob) findJob(this);
			if (job != null) {
				return job.isFeatureOrGroupVisible(featureGroup);
			}
			return true;
		}

		/**
		 * Matches fg only against the root groups of the selected jobs' offerings, so a nested
		 * group or a null job list gives null.
		 */
		private IOffering getParentOfferingOfFeatureGroup(IFeatureGroup fg) {
			if (selectedJobs != null) {
				for (int i = 0; i < selectedJobs.size(); i++) {
					AbstractJob job = (AbstractJob) selectedJobs.get(i);
					IOffering offering = job.getOffering();
					if (offering != null) {
						IFeatureGroup rootFeatureGroup = offering
								.getFeatureGroup();
						if (rootFeatureGroup != null
								&& rootFeatureGroup.equals(fg)) {
							return offering;
						}
					}
				}
			} else {
				return null;
			}
			return null;
		}

		public String toString() {
			return featureGroup.toString();
		}
	}

	class FeatureGroupPart extends CheckboxTreePart {
		public FeatureGroupPart() {
			super(new String[0]);
		}

		/**
		 * Check events from the main tree go to featureElementChecked, which decides the final
		 * state.
		 */
		protected void elementChecked(Object element, boolean checked) {
			CheckboxTreeViewer treeViewer = (CheckboxTreeViewer) getTreeViewer();
			featureElementChecked(treeViewer, element, checked);
		}

		protected void selectionChanged(IStructuredSelection selection) {
			featureSelectionChanged(selection);
		}

	}

	class FeatureLabelProvider extends BasicFeatureLabelProvider implements
			ITableFontProvider {
		/**
		 * Main-tree labels add a disabled colour, created here and disposed in dispose, a bold
		 * font taken from the JFace registry, and the status and licence columns. This subclass
		 * keeps its own reference to the shared label provider and connects and disconnects it a
		 * second time alongside the superclass.
		 */
		private final Color disabledColor;
		private Font boldFont;
		private final AgentUILabelProvider agentLabelProvider = AgentUI
				.getDefault().getLabelProvider();

		public FeatureLabelProvider(Display display) {
			super();
			agentLabelProvider.connect(this);
			disabledColor = CommonUIUtils.createDisabledColor(display);
		}

		public void dispose() {
			super.dispose();
			agentLabelProvider.disconnect(this);
			disabledColor.dispose();
		}

		/**
		 * Greys out nodes that cannot be selected, and job rows that have no cached roots or whose
		 * root groups have no visible direct child.
		 */
		public Color getForeground(Object element, int columnIndex) {
			if (element instanceof FeatureNode) {
				if (!((FeatureNode) element).canSelect()) {
					return disabledColor;
				}
			}
			if (element instanceof FeatureGroupNode) {
				FeatureGroupNode groupNode = ((FeatureGroupNode) element);
				if (!groupNode.canSelect()) {
					return disabledColor;
				}
			}

			if (element instanceof AbstractJob) {
				Object rootFeatureGroup = jobsToGroupMap.get(element);
				if (rootFeatureGroup == null
						|| !(rootFeatureGroup instanceof Object[])) {
					return disabledColor;
				} else {
					Object[] rootArray = (Object[]) rootFeatureGroup;
					boolean displayDisabledColor = true;
					for (int i = 0; i < rootArray.length
							&& displayDisabledColor == true; i++) {
						FeatureGroupNode groupNode = ((FeatureGroupNode) rootArray[i]);
						if (hasVisibleChildren(groupNode)) {
							displayDisabledColor = false;
						}
					}
					if (displayDisabledColor) {
						return disabledColor;
					}
				}
			}

			return super.getForeground(element, columnIndex);
		}

		/*
		 * Check whether a feature group node has visible children
		 */
		private boolean hasVisibleChildren(FeatureGroupNode featureGroupNode) {
			Object[] children = featureGroupNode.getChildren();
			if (children == null || children.length == 0) {
				return false;
			}
			for (Object element : children) {
				if (((AbstractNode) element).isVisible()) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Column 1 shows the new-feature status when the page has new features, else the licence
		 * kind; column 2 exists only with both flags set and shows the licence.
		 */
		public String getColumnText(Object element, int columnIndex) {
			if (columnIndex == 1) {
				if (hasNewVisibleFeature) {
					return getFeatureStatus(element);
				} else if (hasLicensedFeatures) {
					return getLicenseType(element);
				}
			} else if (columnIndex == 2) {
				return getLicenseType(element);
			}
			return super.getColumnText(element, columnIndex);
		}

		/**
		 * In the main tree a feature has an icon only when its job selected it as a dependency;
		 * groups and jobs use the base images.
		 */
		public Image getImage(Object element) {
			if (element instanceof FeatureNode) {
				FeatureNode featureNode = (FeatureNode) element;
				AgentJob job = (AgentJob) findJob(featureNode);
				if (job != null
						&& job.getDependencySelectedFeatures().contains(
								featureNode.getFeature())) {
					return agentLabelProvider
							.get(CICImages.DESC_FEATUREDEPENDENT_OBJ);
				} else {
					return null;
				}
			}
			return super.getImage(element);
		}

		/**
		 * Returns the new-feature label for features in the job's set from
		 * checkIfHaveNewVisibleFeatures; anything else is blank.
		 */
		private String getFeatureStatus(Object element) {
			if (element instanceof FeatureNode) {
			 FeatureNode featureNode = (FeatureNode) element;
			 AbstractJob job = (AbstractJob) findJob(featureNode);
			 if (job != null) {
				 Set newFeatureSet = (Set) jobToNewFeaturesMap
				 .get(job);
				 if (newFeatureSet != null) {
					 if (newFeatureSet.contains(featureNode.getFeature())) {
						 return Messages.FeatureSelectionPage_newFeature;
					 }
				 }
			 }
			}
			return ""; //$NON-NLS-1$
		}

		/**
		 * Licence text for a feature or group that has a licence unit. An applicable PEK offering
		 * wins. For modify and update jobs the runtime licence kind is used when the feature is
		 * installed or that kind is not node-locked; for other jobs it is used when the offering
		 * is installed and the kind is not node-locked. Otherwise the unit's localized kind is
		 * shown; for example an update job shows the runtime kind for an installed node-locked
		 * feature and the localized kind for an uninstalled one.
		 */
		private String getLicenseType(Object element) {
			if (!(element instanceof FeatureGroupNode)
					&& !(element instanceof FeatureNode)) {
				return ""; //$NON-NLS-1$
			}

			AbstractNode node = (AbstractNode) element;
			AbstractJob job = (AbstractJob) findJob(node);
			if (job == null) {
				return ""; //$NON-NLS-1$
			}

			IOffering offering = job.getOffering();
			if (offering == null) {
				return ""; //$NON-NLS-1$
			}

			IFeatureBase featureBase = null;
			if (node instanceof FeatureGroupNode) {
				featureBase = ((FeatureGroupNode) node).getFeatureGroup();
			} else if (node instanceof FeatureNode) {
				featureBase = ((FeatureNode) node).getFeature();
			}
			if (featureBase == null) {
				return ""; //$NON-NLS-1$
			}

			IInstallableUnit iu = LicenseUtils.getFeatureIplaUnit(offering,
					featureBase);
			if (iu == null) {
				return ""; //$NON-NLS-1$
			}

			IOffering[] pekOfferings = getPekOfferings();
			IOffering applicablePekOffering = AgentUtil
					.getApplicablePekOffering(offering, featureBase, Arrays
							.asList(pekOfferings));
			if (applicablePekOffering != null) {
				return LicenseUtils.getLicenseKinds(applicablePekOffering, true);
			} else if (job.isModify() || job.isUpdate()) {
				boolean isInstalled = isFeatureBaseInstalled(featureBase, job);

				String runtimeLicenseKind = LicenseUtils.getRuntimeLicenseKind(iu);
				if (isInstalled
						|| !runtimeLicenseKind
								.equals(LicenseUtils.LICENSE_TYPE_NODELOCKED)) {
					return runtimeLicenseKind;
				}
			} else {
				if (isOfferingInstalled(offering)) {
					String runtimeLicenseKind = LicenseUtils
							.getRuntimeLicenseKind(iu);
					if (!runtimeLicenseKind
							.equals(LicenseUtils.LICENSE_TYPE_NODELOCKED)) {
						return runtimeLicenseKind;
					}
				}
			}

			return LicenseUtils.getLocalizedLicenseKind(iu);
		}

		/**
		 * Gets the pek offerings.
		 * 
		 * @return pek offerings.
		 */
		public IOffering[] getPekOfferings() {
			List pekOfferings = new ArrayList();
			List jobs = FeatureSelectionPage.this.getJobs();

			for (int i = 0; i < jobs.size(); i++) {
				AbstractJob job = (AbstractJob) jobs.get(i);
				IOffering offering = job.getOffering();
				if (offering != null) {
					if (LicenseUtils.isPEKOffering(offering)) {
						pekOfferings.add(offering);
					}
				}
			}

			return (IOffering[]) pekOfferings.toArray(new IOffering[pekOfferings.size()]);
		}

		private boolean isOfferingInstalled(IOffering offering) {
			HashSet installedOfferings = AgentUIUtils.getInstalledProductOfferings();
			return installedOfferings.contains(offering);
		}

		/**
		 * A modify job is checked against its current offering, an update against
		 * getUpdatedOffering. Features are looked up in the profile's installed set, groups
		 * through AgentUIUtils; other cases give false.
		 */
		private boolean isFeatureBaseInstalled(IFeatureBase featureBase,
				AbstractJob job) {
			Profile profile = job.getProfile();
			IOffering offering = null;
			if (job.isModify()) {
				offering = ((AbstractJob) job).getOffering();
			} else if (job.isUpdate()) {
				offering = ((UpdateOfferingJob) job).getUpdatedOffering();
			}
			if (offering != null) {
				Agent agent = AgentUI.getDefault().getAgent();
				Set installedFeatures = agent.getInstalledFeatures(profile,
						offering);
				if (featureBase instanceof IFeature) {
					return installedFeatures.contains(featureBase);
				} else if (featureBase instanceof IFeatureGroup) {
					IFeatureGroup group = (IFeatureGroup) featureBase;
					return AgentUIUtils.isFeatureGroupInstalled(group, profile, offering);
				}
			}
			return false;
		}

		/**
		 * New features of an update are bold; the bold font comes from the JFace font registry,
		 * which manages it, and is looked up once and cached. Everything else uses the default
		 * font.
		 */
		public Font getFont(Object element, int columnIndex) {
			if (element instanceof FeatureNode) {
				if (hasNewVisibleFeature) {
					FeatureNode featureNode = (FeatureNode) element;
					AbstractJob job = (AbstractJob) findJob(featureNode);
					if (job != null) {
						Set newFeatures = (Set) jobToNewFeaturesMap
								.get(job);
						if (newFeatures != null) {
							if (newFeatures
									.contains(featureNode.getFeature())) {
								if (boldFont == null) {
									FontData[] data = JFaceResources
											.getDefaultFont().getFontData();
									boldFont = JFaceResources
											.getFontRegistry()
											.getBold(
													data[0]
															.getName());
								}
								return boldFont;
							}
						}
					}
				}
			}
			return JFaceResources.getDefaultFont();
		}

		public Image getFeatureDependencyImage() {
			return agentLabelProvider.get(CICImages.DESC_FEATUREDEPENDENT_OBJ);
		}
	}

	public class FeatureNode extends AbstractNode {
		/**
		 * Node for one feature. Its dependency categories stay null until createDependencies runs;
		 * applicability statuses are fetched from the job on first use and cached.
		 */
		private final IFeature feature;
		private CategoryNode dependsOnCategory;
		private CategoryNode dependentsCategory;
		private IStatus applicabilityStatus;
		private IStatus auxiliaryApplicabilityStatus;

		FeatureNode(IFeature feature, FeatureGroupNode parent) {
			super(parent);
			this.feature = feature;
		}

		public boolean canSelect() {
			AgentJob job = (AgentJob) findJob(this);
			if (job != null) {
				return job.canBeSelected(feature);
			}
			return true;
		}

		public boolean canRemove() {
			AgentJob job = (AgentJob) findJob(this);
			if (job != null) {
				return job.canBeRemoved(feature);
			}
			return true;
		}

		/**
		 * Replaces both categories on each call, listing this job's FeatureNodes that the feature
		 * requires and that depend on it.
		 */
		public void createDependencies(AbstractJob job) {
			dependsOnCategory = new CategoryNode(
					Messages.FeatureSelectionPage_category_dependsOn, this);
			dependentsCategory = new CategoryNode(
					Messages.FeatureSelectionPage_category_dependents, this);
			dependsOnCategory.addAllFeatureNodes(getDependsOnFeatures(job, this));
			dependentsCategory.addAllFeatureNodes(getDependentFeatures(job, this));
		}

		public IStatus getApplicabilityStatus() {
			if (applicabilityStatus == null) {
				AbstractJob job = findJob(this);
				applicabilityStatus = job
						.getFeatureOrGroupApplicabilityStatus(feature);
			}
			return applicabilityStatus;
		}

		/**
		 * If the job returns null, null is returned and the job is asked again on the next call;
		 * getApplicabilityMessage checks for null.
		 */
		public IStatus getAuxiliaryApplicabilityStatus() {
			if (auxiliaryApplicabilityStatus == null) {
				AbstractJob job = findJob(this);
				auxiliaryApplicabilityStatus = job
						.getFeatureOrGroupAuxiliaryApplicabilityStatus(feature);
			}
			return auxiliaryApplicabilityStatus;
		}

		public Object[] getChildren() {
			// No Children
			return new Object[0];
		}

		public Object[] getDependencyCategories() {
			return new Object[] { dependsOnCategory, dependentsCategory };
		}

		public CategoryNode getDependentsCategory() {
			return dependentsCategory;
		}

		public CategoryNode getDependsOnCategory() {
			return dependsOnCategory;
		}

		public IFeature getFeature() {
			return feature;
		}

		public boolean isRecommended() {
			AbstractJob job = (AbstractJob) findJob(this);
			return job.isFeatureOrGroupRecommended(feature);
		}

		public boolean isRequired() {
			return feature.isRequired();
		}

		public boolean isVisible() {
			AbstractJob job = (AbstractJob) findJob(this);
			if (job != null) {
				return job.isFeatureOrGroupVisible(feature);
			}
			return true;
		}

		/**
		 * Mirrors the selection into the job's feature list. Selecting adds the feature when it
		 * can be selected; a feature that cannot be selected is removed if it can be removed and
		 * added otherwise. Deselecting removes it. The PEK job is then updated; none of this
		 * happens for a node without a job.
		 */
		public void setSelected(boolean isSelected) {
			super.setSelected(isSelected);
			AbstractJob job = (AbstractJob) findJob(this);
			if (job != null) {
				if (isSelected) {
					if (canSelect()) {
						job.addFeature(feature);
					} else if (canRemove()) {
						job.removeFeature(feature);
					} else {
						job.addFeature(feature);
					}
				} else {
					job.removeFeature(feature);
				}

				selectPekOfferingJob(this);
			}
		}

		public String toString() {
			return feature.toString();
		}
	}

	// Validation while on this page is disabled and performed at next button
	boolean delayFeatureValidation = false;
	/**
	 * Set when validation is deferred and cleared once Next has validated successfully;
	 * getNextPage reads it.
	 */
	boolean performValidationOnNextButton = false;
	
	/**
	 * Null while the dependency tree is hidden.
	 */
	private TreeViewer featureDependencyViewer;

	private CheckboxTreeViewer featureTreeViewer;
	private Label detailsTitleLabel;

	private FormText detailsDesc;

	private Table diskSpaceTable;

	/**
	 * Last element shown in the dependency tree, so repeated selection events for the same object
	 * do not rebuild it.
	 */
	private Object previousSelection;

	private FeatureLabelProvider featureLabelProvider;
	private FeatureDependencyContentProvider featureDependencyContentProvider;

	/**
	 * Label provider for the dependency tree; it is not set on the viewer and is disposed with the
	 * tree control.
	 */
	private BasicFeatureLabelProvider featureDependencyLabelProvider;
	private FeatureGroupContentProvider featureContentProvider;

	private TableItem commonLocationSizeTableItem;

	/**
	 * Rows created for install drives by the last table rebuild, reused for in-place updates.
	 */
	private List installLocationSizeTableItems;

	/**
	 * Job to the feature set saved from the response file; read by checkDefaultFeatures and
	 * cleared on each rebuild.
	 */
	private final Map jobToDefaultFeatureSet = new HashMap();

	/**
	 * Job to a map from IFeature to its FeatureNode, without groups; filled while nodes are built
	 * and replaced on each rebuild.
	 */
	private HashMap featuresMap = new HashMap();

	/**
	 * Job to an array of its root FeatureGroupNodes: one for a job with an offering, empty
	 * otherwise.
	 */
	private final HashMap jobsToGroupMap = new HashMap();
	/**
	 * Null after a failed rebuild, which setVisible and doCheckDefaultFeatures take as nothing to
	 * show.
	 */
	private ArrayList selectedJobs;

	private List selectedProductJobs;

	/**
	 * Dependents that the last uncheck would also clear, renewed on each click.
	 */
	private HashSet uncheckedDependents;

	/**
	 * Update job to its set of new visible features; empty outside the update wizard.
	 */
	private HashMap jobToNewFeaturesMap;

	/**
	 * Closure mode passed to findClosure: 0 for a single feature, 1 for recommended, 2 for all
	 * optional; it keeps the last value set.
	 */
	private int selectMode = 2;
	private boolean selectRecommendedByDefault = false;
	/**
	 * Profile signature the current tree was built for; null forces a rebuild on the next show.
	 */
	private String lastProfileSignature = null;
	/**
	 * Set in createControl before the tree is made; together with the next field they fix which
	 * columns the tree has.
	 */
	private boolean hasLicensedFeatures = false;
	private boolean hasNewVisibleFeature = false;

	/**
	 * Size data from the last disk-space check; both must be non-null for the table to be shown.
	 */
	List eclipseCacheLocationSizeList = null;
	Map installLocationSizeMap = null;

	/**
	 * Validation flags; the page is complete only when all four are false.
	 */
	boolean hasZeroFeatureSelectionError = false;
	boolean hasOfferingInterdependenciesError = false;
	boolean hasNoEnoughtSpaceError = false;
	boolean hasOfferingApplicabilityError = false;

	/**
	 * True when the last validation was cancelled, so setVisible repeats it.
	 */
	boolean validatingSelectedFeaturesWasCanceled = false;
	/**
	 * Switches between the size table and the no-information panel.
	 */
	private StackLayout spaceLayout;
	private Composite noDiskSpaceComp;
	private Composite diskSpaceTableComp;

	/**
	 * Colour key used by the red span in showDetails.
	 */
	private static final String COLOR_RED = "red"; //$NON-NLS-1$

}
