/*
 * Static helpers for the agent's installation wizards, working on lists of jobs, the packages
 * (offerings or fixes) those jobs carry, and the profiles they target. Job lists are filtered by
 * selection and package kind, and selected packages are prepared and resolved under one weighted
 * progress monitor. Precheck bundles are prepared first and then evaluated per job, and dependency
 * bundles are loaded and unloaded per resulting package, each stopping at the first error or
 * cancel. Other helpers build profile-grouped trees, sort viewer elements by type-specific orders,
 * offer to relaunch an installed product, and pick dialogs for repository test results. No state
 * is kept between calls; every helper reads the shared agent and UI plug-in instances or its
 * arguments.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.internal.ui.wizards.AbstractJob;
import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentRelaunch;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.SortUtil;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.core.console.manager.InstalledOfferingsState;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.core.sharedUI.IContainsFix;
import com.ibm.cic.agent.core.sharedUI.IContainsOffering;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.factories.LauncherFactory;
import com.ibm.cic.agent.internal.ui.parts.TreeFilterBoxPart;
import com.ibm.cic.agent.internal.ui.wizards.WizardConstructionPage;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.impl.DiskUtil;
import com.ibm.cic.common.core.artifactrepo.impl.IVolumeAccessByDisk;
import com.ibm.cic.common.core.model.ExtensionCategory;
import com.ibm.cic.common.core.model.FixUtil;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.sharedUI.CommonSharedUIUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.MultiStatusUtil;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.CommonUIUtils;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.utils.DisplayKeeper;
import com.ibm.cic.licensing.common.util.LicenseStatus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class AgentUIUtils {

	/**
	 * Prefers the human-readable version from the package's information block and falls back to
	 * the internal version when that block or its version string is absent; for example, info
	 * version "8.5" gives "8.5", while a missing info block gives the version object's string
	 * form.
	 */
	public static String getDisplayableVersion(IOfferingOrFix offeringOrFix) {
		// A null package yields this empty string rather than null.
		String result = "";
		if (offeringOrFix == null)
			return result;
		Information info = offeringOrFix.getInformation();
		if (info == null) {
			return offeringOrFix.getVersion().toString();
		}
		result = info.getVersion();
		if (result == null) {
			return offeringOrFix.getVersion().toString();
		}
		return result;
	}
	
	/**
	 * The label includes the internal version only when the agent preference for showing internal
	 * versions is set.
	 */
	public static String getOfferingOrFixLabel(IOfferingOrFix offeringOrFix) {
		boolean showInternalVersion = AgentUI.getDefault().getAgentPreferenceStore().getBoolean(ICicPreferenceConstants.DISPLAY_INTERNAL_VERSION.key());
		return OfferingUtil.getOfferingOrFixLabel(offeringOrFix, showInternalVersion);
	}
	
	/**
	 * Each line-break form becomes one HTML break tag. Handling "\r\n" before the lone "\r" and
	 * "\n" keeps a Windows break from turning into two tags: "a\r\nb\nc" becomes
	 * "a<br></br>b<br></br>c". Null and empty input are returned unchanged.
	 */
	public static String convertReturnChar(String value) {
		if (value == null)
			return null;
		if (value.length() == 0)
			return value;
		// Convert \r\n -> \r -> \n to HTML break tag.
		value = value.indexOf("\r\n") != -1 ? value.replaceAll("\r\n", "<br></br>") : value;
		value = value.indexOf("\r") != -1 ? value.replaceAll("\r", "<br></br>") : value;
		value = value.indexOf("\n") != -1 ? value.replaceAll("\n", "<br></br>") : value;
		return value;
	}

	/**
	 * Escapes the characters that FormText markup reserves.
	 */
	public static String escapeSpecialChars(String value) {
		return CommonUIUtils.escapeSpecialChars(value);
	}

	/**
	 * @return the width in pixels of the text in the control's font, plus extraChars average character widths
	 */
	public static int calculateStringWidth(Control control, String text, int extraChars) {
		return CommonUIUtils.calculateStringWidth(control, text, extraChars);
	}

	/**
	 * Escaping runs before the break conversion so that the break tags added by convertReturnChar
	 * keep their markup and are not escaped themselves.
	 */
	public static String convertSpecialCharsForDescription(final String value) {
		String desc = CommonUIUtils.escapeSpecialChars(value);
		return convertReturnChar(desc);
	}
	
	/**
	 * Passes skipPrepare as true, so each selected package is only resolved, never prepared.
	 */
	public static boolean resolveSelectedJobs(List jobs) {
		return prepareAndResolveSelectedJobs(jobs, true);
	}

	/**
	 * A null job list gives an empty list; otherwise selected jobs keep their original order.
	 */
	public static List getSelectedJobs(List jobs) {
		List selectedJobs = new ArrayList();
		if (jobs != null) {
			for (int i = 0; i < jobs.size(); i++) {
				AbstractJob job = (AbstractJob) jobs.get(i);
				if (job.isSelected()) {
					selectedJobs.add(job);
				}
			}
			return selectedJobs;
		}
		return selectedJobs;
	}
	
	/**
	 * Collects the package of each selected job in list order; the list must be non-null and
	 * contain only AbstractJob elements.
	 */
	public static List getSelectedOfferingsOrFixes(List jobs) {
		List offeringsOrFixes = new ArrayList();
		for (int i=0; i<jobs.size(); i++) {
			final AbstractJob job = (AbstractJob)jobs.get(i);
			if (job.isSelected()) {
				offeringsOrFixes.add(job.getOfferingOrFix());
			}
		}	
		return offeringsOrFixes;
	}

	public static List getSelectedOfferingOrFixIds(List jobs) {
		List offeringOrFixIds = new ArrayList();
		for (int i = 0; i < jobs.size(); i++) {
			final AbstractJob job = (AbstractJob) jobs.get(i);
			if (job.isSelected()) {
				offeringOrFixIds.add(job.getOfferingOrFix().getIdentity()
						.getId());
			}
		}
		return offeringOrFixIds;
	}

	/**
	 * Like getSelectedOfferingsOrFixes, but drops selected offerings for which
	 * LicenseUtils.isPEKOffering is true; fixes and any other non-offering package are always
	 * kept.
	 */
	public static List getSelectedVisibleOfferingsOrFixes(List jobs) {
		List offeringsOrFixes = new ArrayList();
		for (int i=0; i<jobs.size(); i++) {
			final AbstractJob job = (AbstractJob)jobs.get(i);
			if (job.isSelected()) {
				IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
				if (offeringOrFix instanceof IOffering) {
					if (!LicenseUtils.isPEKOffering((IOffering)offeringOrFix)) {
						offeringsOrFixes.add(offeringOrFix);
					}
				}
				else {
					offeringsOrFixes.add(offeringOrFix);
				}			
			}
		}	
		return offeringsOrFixes;
	}
		
	public static IOffering[] getSelectedProductOfferingArray(List jobs) {
		List return_value = getSelectedProductOfferings(jobs);
		return (IOffering[])return_value.toArray(new IOffering[return_value.size()]);	
	}
	
	/**
	 * Keeps only selected jobs that carry an offering that is neither a PEK offering nor the
	 * agent's own offering, so fix-only jobs are excluded.
	 */
	public static List getSelectedProductOfferings(List jobs) {
		List offeringList = new ArrayList();
		for (int i=0; i<jobs.size(); i++) {
			final AbstractJob job = (AbstractJob)jobs.get(i);
			if (job.isSelected()) {
				IOffering offering = job.getOffering();
				if (offering != null && !LicenseUtils.isPEKOffering(offering) && !Agent.getInstance().isAgentOffering(offering)) {
					offeringList.add(offering);
				}
			}
		}	
		return offeringList;		
	}
	
	public static boolean prepareAndResolveSelectedJobs(List jobs) {
		return prepareAndResolveSelectedJobs(jobs, false);
	}
	
	/**
	 * Extracts the packages of the selected jobs and hands them to prepareAndResolveOfferings;
	 * with skipPrepare false each offering is prepared before being resolved.
	 */
	public static boolean prepareAndResolveSelectedJobs(List jobs, boolean skipPrepare) {
		final List offeringsToPrepare = getSelectedOfferingsOrFixes(jobs);
		return prepareAndResolveOfferings(offeringsToPrepare, skipPrepare);
	}

	/**
	 * Runs inside the UI plug-in's socket-monitored progress runnable and returns true only when
	 * the runnable finishes without an InvocationTargetException or InterruptedException.
	 * Offerings are handled strictly in list order, and the first failing or cancelled prepare or
	 * resolve throws, ending the loop so later offerings are not touched. An invocation failure is
	 * reported to the user before false is returned; an interruption returns false silently.
	 */
	public static boolean prepareAndResolveOfferings(final List offeringsToPrepare, final boolean skipPrepare) {
		try {
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					final Agent agent = AgentUI.getDefault().getAgent();
					
					// One progress weight per package, indexed in the same order as the list; the
					// loop below depends on that alignment when it reads weights[i++].
					int[] weights = SharedUIUtils.getProgressWeightages(offeringsToPrepare);
					int work = 0;
					for (int weight : weights) {
						work += weight;
					}				
					// The total work is the sum of all weights, so with weights 3 and 1 the first
					// package consumes three quarters of the bar.
					final SubMonitor sm = SubMonitor.convert(monitor, work);

					int i = 0;
					for (Iterator iterator = offeringsToPrepare.iterator(); iterator.hasNext();) {
						int ticks = weights[i++];
						// Each package's child monitor is sized by its own weight and then split
						// into equal steps below.
						SubMonitor sm2 = sm.newChild(ticks, SubMonitor.SUPPRESS_NONE);
						IOfferingOrFix offeringOrFix = (IOfferingOrFix)iterator.next();
						// Only offerings are prepared, and only when skipPrepare is false; fixes
						// and skipped offerings go straight to resolve.
						if (offeringOrFix instanceof IOffering && !skipPrepare) {
							// Two steps: one for prepare, one for resolve.
							sm2.setWorkRemaining(2);
							IStatus status = agent.prepare(offeringOrFix, ExtensionCategory.ALL, sm2.newChild(1, SubMonitor.SUPPRESS_NONE));
							if (!status.isOK()) {
								if (status.matches(IStatus.CANCEL)) {
									throw new OperationCanceledException(MultiStatusUtil.getFailureMessage(status));
								}
								throw new RuntimeException(MultiStatusUtil.getFailureMessage(status));
							}
						}
						else {
							// only the resolve step remains
							sm2.setWorkRemaining(1);
						}
						// Resolve runs for every package, whether or not it was prepared.
						IStatus status = agent.resolve(offeringOrFix, sm2.newChild(1, SubMonitor.SUPPRESS_NONE));
						// Only the shared CANCEL_STATUS instance is recognised as a resolve cancel
						// here; any other non-OK status, including other cancel statuses, is
						// raised as a RuntimeException by the check below.
						if (status == Status.CANCEL_STATUS) {
							OperationCanceledException e = new OperationCanceledException(com.ibm.cic.agent.internal.ui.Messages.FeatureSelectionPage_offeringResolveProcessWasCanceled);
							throw e;
						}
						if (!status.isOK()) {
							throw new RuntimeException(MultiStatusUtil.getFailureMessage(status));
						}
					}
					if (monitor != null) {
						monitor.done();
					}
				}
			});
			return true;
		} catch (InvocationTargetException e) {
			AgentUI.reportException(e);
		} catch (InterruptedException e) {
			// do nothing
		}
		return false;
	}
		
	/**
	 * Returns the installed offering with the same identity that ranks just below the highest in
	 * compareVersion order, or null when fewer than two are installed. With installed versions
	 * 1.0, 3.0 and 2.0 the sort gives 1.0, 2.0, 3.0 and 2.0 is returned.
	 */
	public static IOffering getNextLatestVersion(IOffering offering, Profile profile) {
		IOffering[] installed = AgentUI.getDefault().getAgent().getInstalledOfferings(profile, offering.getIdentity());
		if (installed.length < 2)
			return null;

		Arrays.sort(installed, new Comparator() {
			public int compare(Object o1, Object o2) {
				final IOffering of1 = (IOffering)o1;
				final IOffering of2 = (IOffering)o2;
				return of1.compareVersion(of2);
			}			
		});
		return installed[installed.length - 2];
	}
	
	/**
	 * The column width is the pixel width of the header text plus five average character widths of
	 * padding.
	 */
	public static int calculateSpaceTableColumnWidth(final Table table, final String columnText) {
		return CommonUIUtils.calculateStringWidth(table, columnText, 5);
	}
		
	/**
	 * Trial licenses without an expiry date show the localized license status instead; otherwise
	 * the expiry string is returned as is and may be null.
	 */
	public static String getLicenseExpirationDateLabel(LicenseStatus licenseStatus) {
		String expdateStr = licenseStatus.getExpireDateString();
		boolean isTrial = licenseStatus.isLumTrial();
		
		if (isTrial && expdateStr == null) {
			return licenseStatus.getLocalizedStatusString();
		}
		
		return expdateStr;
	}
	
	/**
	 * Helper method to update help reference on a wizard page when the page is being invoked inside a wizard.
	 * @param page
	 * @param helpRef
	 */
	public static void updateHelpRefInsidePage(WizardConstructionPage page, String helpRef) {
		// The help reference is stored on the page first because the shell's help binding below
		// reads it back from the page.
		page.setHelpRef(helpRef);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(page.getShell(), page.getHelpRef());

		// if page is inside wizard, fire page changed to refresh help
		IWizardContainer container = page.getWizard().getContainer();
		// A page-changed event is fired only when the wizard's container is the CIC wizard view
		// and it already has a current page, so help is refreshed without touching other
		// containers.
		if (container instanceof AbstractCicWizardView) {
			AbstractCicWizardView wizardView = (AbstractCicWizardView) container;
			if (wizardView.getCurrentPage() != null) {
				((AbstractCicWizardView) container).fireCurrentPageChanged();
			}
		}
	}
	
	public static HashSet getInstalledProductOfferings() {
		return InstalledOfferingsState.getInstalledProductOfferings();
	}
	
	/**
	 * Returns true when any direct feature of the group is installed, else searches nested groups
	 * depth first. Each recursive call asks the agent again for the installed feature set of the
	 * same profile and offering.
	 */
	public static boolean isFeatureGroupInstalled(IFeatureGroup group, Profile profile, IOffering offering) {
		Agent agent = AgentUI.getDefault().getAgent();
		Set installedFeatures = agent.getInstalledFeatures(profile, offering);		
		
		List features = group.getFeatures();
		if (features != null && !features.isEmpty()) {
			for (int i=0; i<features.size(); i++) {
				IFeature feature = (IFeature)features.get(i);
				if (installedFeatures.contains(feature))
					return true;	
			}
		}

		// A group with no nested groups ends the search with false once none of its own features
		// matched.
		List groups = group.getGroups();
		if (groups != null && !groups.isEmpty()) {
			for (int i=0; i<groups.size(); i++) {
				IFeatureGroup oneGroup = (IFeatureGroup)groups.get(i);
				if (isFeatureGroupInstalled(oneGroup, profile, offering))
					return true;
			}
		} else
			return false;
		
		return false;
	}
	
	public static boolean isFeatureInstalled(IFeature feature, Profile profile, IOffering offering) {
		Agent agent = AgentUI.getDefault().getAgent();
		Set installedFeatures = agent.getInstalledFeatures(profile, offering);		

		return installedFeatures.contains(feature);
	}
	
	/**
	 * The result holds either no entries or, in order, the formatted needed disk numbers and the
	 * formatted numbers of needed disks that are unavailable. An IOException or CoreException is
	 * reported and whatever was added before it is returned, so the list can also hold only the
	 * first entry.
	 */
	public static List getDiskInfoFromDiskSet(IArtifactSession session, IVolumeAccessByDisk diskRep, IVolumeAccessByDisk.IDiskSet diskSet, IVolumeAccessByDisk.IDiskSetDisks neededDisks) {
		List return_value = new ArrayList();
		try {
			int[] neededDiskNum = neededDisks.getDiskNumbers();
			if (neededDiskNum != null && neededDiskNum.length > 0) {
				String neededDiskString = DiskUtil.formatDiskNumbers(neededDisks);				
				return_value.add(neededDiskString);
				
				IVolumeAccessByDisk.IDiskSetDisks unavailable = DiskUtil.getUnavailableNeededDisks(session, diskRep, neededDisks, new NullProgressMonitor());
				String unavailableNum = DiskUtil.formatDiskNumbers(unavailable);
				return_value.add(unavailableNum);
			}
		} catch (IOException e) {
			AgentUI.reportException(e, false);
		} catch (CoreException e) {
			AgentUI.reportException(e, false);
		}
		
		return return_value;
	}
	
	
	/**
	 * Offers to relaunch an installed product after the wizard, and only when all of these hold:
	 * agent input mode is 1, the command line contains -restartPackage, the agent itself needs no
	 * relaunch, the profile exists with a fixed install location that is an existing directory,
	 * and at least one launcher is found for its offerings. The user must then confirm; a failed
	 * launch status is reported to the user.
	 */
	public static void checkForProductRestart(Shell shell, Profile profile) {
		if (AgentInput.getInstance().getMode() != 1)
			return;
		if (!CmdLine.CL.containsCommand("-restartPackage")) //$NON-NLS-1$
			return;
		if (AgentRelaunch.getInstance().needsRelaunch())
			return;
		if (profile == null || profile.isInstallLocationChangeable())
			return;

		// If install location specified is not a directory, then there is no point launching it 
		File workingDirectory = new File(profile.getInstallLocation());
		if (!workingDirectory.isDirectory())
			return;
		
		// Launchers are gathered from every offering installed in the profile, not only from those
		// the wizard just handled.
		LauncherFactory.Launcher[] launchers = getLaunchers(profile);
		if (launchers.length < 1)
			return;
		
		LauncherFactory.Launcher launcher = promptForLauncher(shell, launchers);
		if (launcher == null)
			return;
		// The chosen launcher receives the profile just before launching so it starts the product
		// from that profile.
		launcher.setProfile(profile);

		IStatus status = launcher.launch();
		if (!status.isOK())
			AgentUI.reportStatus(status, true);
	}
	
	/**
	 * Combines the launchers of all installed offerings in offering order, dropping any launcher
	 * equal to one already collected, so a launcher shared by two offerings is offered once.
	 */
	private static LauncherFactory.Launcher[] getLaunchers(Profile profile) {
		ArrayList result = new ArrayList();
		IOffering[] offerings = Agent.getInstance().getInstalledOfferings(profile);
		for (IOffering offering : offerings) {
			LauncherFactory.Launcher[] launchers = LauncherFactory.getInstance().findLaunchersFor(offering);
			for (LauncherFactory.Launcher launcher : launchers) {
				if (!result.contains(launcher))
					result.add(launcher);
			}
		}
		return (LauncherFactory.Launcher[])result.toArray(new LauncherFactory.Launcher[result.size()]);	
	}

	/**
	 * Returns the launcher to start, or null when the user declines or cancels.
	 */
	private static LauncherFactory.Launcher promptForLauncher(Shell shell, LauncherFactory.Launcher[] launchers) {
		// With a single launcher a plain yes/no question naming it is enough, and no list is
		// shown.
		if (launchers.length == 1) {
			LauncherFactory.Launcher launcher = launchers[0];
			boolean answeredYes = MessageDialog.openQuestion(shell,
					Messages.AgentUIUtils_restartTitle,
					NLS.bind(Messages.AgentUIUtils_restartMessage, launcher.getLabel()));
			return answeredYes ? launcher : null;
		}
		
		// makes more sense to use "Yes, No", although generic ListDialog says "OK, Cancel"
		ListDialog dialog = new ListDialog(shell) {
			protected void createButtonsForButtonBar(Composite parent) {
				createButton(parent, IDialogConstants.OK_ID, JFaceResources.getString("yes"), true); //$NON-NLS-1$
				createButton(parent, IDialogConstants.CANCEL_ID, JFaceResources.getString("no"), false); //$NON-NLS-1$
			}
		};
		dialog.setContentProvider(new ArrayContentProvider());
		dialog.setLabelProvider(new LabelProvider());
		dialog.setInput(launchers);
		dialog.setTitle(Messages.AgentUIUtils_restartTitle);
		dialog.setMessage(Messages.AgentUIUtils_restartPackageMessage);
		dialog.setWidthInChars(80);		// use an arbitrary size that's nicely wide
		dialog.setHeightInChars(5);		// just to match the confirmation dialog
		// The first launcher starts selected so pressing Yes without choosing launches it.
		dialog.setInitialSelections(new Object[] {launchers[0]});
		
		dialog.open();
		// getResult is null when the dialog was cancelled; otherwise the first selected launcher
		// is returned.
		Object[] launcher = (Object[])dialog.getResult();
		if (launcher == null)
			return null;
		return (LauncherFactory.Launcher)launcher[0];
	}

	/**
	 * Returns true when no job carries an offering other than a PEK offering, so jobs with only
	 * fixes or only PEK offerings count as fix jobs. The loop stops at the first product offering,
	 * and an empty list gives true.
	 */
	public static boolean allFixJobs(List jobs) {
		boolean allFixes = true;
		for (int i=0; i<jobs.size() && allFixes; i++) {
			final AbstractJob job = (AbstractJob)jobs.get(i);
			IOffering offering = job.getOffering();
			if (offering != null && !LicenseUtils.isPEKOffering(offering))
				allFixes = false;
		}
		return allFixes;
	}
	
	/**
	 * Returns the visible installed features, and every visible ancestor group, that appear in the
	 * offering's licensed feature list. For an installed visible licensed feature F under group G
	 * under group H, where G is licensed and visible and H is not, the result holds F and G. A
	 * null argument or an offering without licensed features gives an empty array.
	 */
	public static IFeatureBase[] getInstalledVisibleLicensedFeatureOrGroup(IOffering offering, Profile profile) {
		if (offering == null || profile==null)
			return new IFeatureBase[0];
		
		IFeatureBase[] licensedFeatureOrGroup = LicenseUtils.getLicensedFeatures(offering);
		if (licensedFeatureOrGroup == null || licensedFeatureOrGroup.length == 0)
			return new IFeatureBase[0];

		List return_result = new ArrayList();
		Agent agent = AgentUI.getDefault().getAgent();
		// A set gives constant-time membership checks for each installed feature and each ancestor
		// visited.
		Set licensedFeatureOrGroupSet = new HashSet(Arrays.asList(licensedFeatureOrGroup));
		Set installedFeatures = agent.getInstalledFeatures(profile, offering);		
		Iterator it = installedFeatures.iterator();
		while (it.hasNext()) {
			IFeatureBase installedFeature = (IFeatureBase)it.next();
			
			// if licensed feature, then return
			if (installedFeature.isVisible() && licensedFeatureOrGroupSet.contains(installedFeature))
				return_result.add(installedFeature);
			
			// check parent is visible and licensed group
			IFeatureGroup parent = installedFeature.getParent();
			while (parent != null) {
				// The contains check keeps a group added only once when several installed features
				// share it as an ancestor.
				if (parent.isVisible() && licensedFeatureOrGroupSet.contains(parent) && !return_result.contains(parent)) {
					return_result.add(parent);
				}
				parent = parent.getParent();
			}
		}
	
		return (IFeatureBase[])return_result.toArray(new IFeatureBase[return_result.size()]);	
	}
	
	/*
	 * Checks if two sets are equal or not. Equality means they contain same jobs (product & fixes) for same profiles.
	 */
	public static boolean sameJobs(List list1, List list2) {
		// Two empty lists are equal; otherwise the lists must have the same size, the same
		// profiles after grouping, and per profile the same packages as judged by
		// hasSameOfferings.
		if (list1.isEmpty() && list2.isEmpty())
			return true;
		if (list1.size() != list2.size())
			return false;

		final Map profileToJobMap1 = SpaceInfoUtils.createProfileJobsMap(list1);
		final Map profileToJobMap2 = SpaceInfoUtils.createProfileJobsMap(list2);
		if (profileToJobMap1.size() != profileToJobMap2.size())
			return false;
		
		Set entrySet = profileToJobMap1.entrySet();
		for (Iterator iterator = entrySet.iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Profile profile = (Profile)entry.getKey();
			List jobList1 = (List)entry.getValue();
			// A profile present in the first grouping but absent in the second makes the sets
			// unequal.
			List jobList2 = (List)profileToJobMap2.get(profile);
			if (jobList2 == null)
				return false;
			if (!hasSameOfferings(jobList1, jobList2))
				return false;
		}
		
		return true;
	}
	
	/**
	 * Compares the packages of two equally sized job lists regardless of order. Jobs without a
	 * package are ignored, and since both lists are indexed together the second list must be at
	 * least as long as the first, which the size check ensures.
	 */
	public static boolean hasSameOfferings(List jobs1, List jobs2) {
		if (jobs1.isEmpty() && jobs2.isEmpty())
			return true;
		if (jobs1.size() != jobs2.size())
			return false;

		// Two copies per side are needed because removeAll empties one copy while the other side's
		// untouched copy supplies the elements to remove.
		final List copyList11 = new ArrayList();
		final List copyList12 = new ArrayList();
		final List copyList21 = new ArrayList();
		final List copyList22 = new ArrayList();
		AbstractJob job;
		for (int i=0; i<jobs1.size(); i++) {
			job = (AbstractJob)jobs1.get(i);
			IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
			if (offeringOrFix != null) {
				copyList11.add(offeringOrFix);
				copyList12.add(offeringOrFix);
			}
			job = (AbstractJob)jobs2.get(i);
			offeringOrFix = job.getOfferingOrFix();
			if (offeringOrFix != null) {
				copyList21.add(offeringOrFix);
				copyList22.add(offeringOrFix);
			}
		}

		// removeAll drops every occurrence, so multiplicity is not compared: [A, A] against [A, B]
		// leaves the second side as [B] and fails, while [A, A, B] against [A, B, B] empties both
		// sides and succeeds.
		boolean removed1 = copyList11.removeAll(copyList21);
		boolean removed2 = copyList22.removeAll(copyList12);
		// Both removals must have changed something and emptied their lists, so at least one
		// non-null package is needed on each side for a true result.
		if (removed1 && copyList11.isEmpty() && removed2 && copyList22.isEmpty()) {
			return true;
		}
		return false;
	}
	
	/*
	 * Prepare and run precheck bundles according to the configurations of an AgentJob.
	 * Returns OK if job uses no precheck bundles.
	 */
	public static IStatus runPrecheckBundles(AgentJob job) {
		return runPrecheckBundles(job, true);
	}
	
	/**
	 * A job whose package has an empty precheck bundles property passes at once with OK. Otherwise
	 * the bundles are optionally prepared under a progress runnable and then evaluated for the
	 * job; an error or cancel from preparation is returned without evaluating. A null job throws
	 * IllegalArgumentException.
	 */
	public static IStatus runPrecheckBundles(final AgentJob job, final boolean prepareBundles) {
		if (job == null)
			throw new IllegalArgumentException("job cannot be null"); //$NON-NLS-1$
		if (job.getOfferingOrFix() == null || OfferingProperty.getPrecheckBundlesProperty(job.getOfferingOrFix()).length() <= 0)
			return Status.OK_STATUS;
		
		final IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
		final Agent agent = AgentUI.getDefault().getAgent();
		
		// A one-element array lets the anonymous runnable hand its status back to this method,
		// since local variables captured by it must be final.
		final IStatus[] statuses = new IStatus[1];
		statuses[0] = Status.OK_STATUS;
		try {
			if (offeringOrFix != null) {
				final ISelectionExpression.ISelectedByBundle[] bundles = agent.getPrecheckBundles(offeringOrFix);
				// Preparation is skipped when prepareBundles is false, as the multi-job overloads
				// do after preparing all bundles themselves.
				if (bundles.length > 0 && prepareBundles) {
					CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) {
							statuses[0] = agent.prepareAgentBundles(offeringOrFix, bundles, monitor);
						}
					});
				}

				if (StatusUtil.isErrorOrCancel(statuses[0]))
					return statuses[0];

				return AgentUI.getDefault().getAgent().evaluateOfferingBundles((ISelectionExpression[])bundles, job, false);
			}
		} catch (InvocationTargetException e) {
			AgentUI.reportException(e);
		} catch (InterruptedException e) {
			AgentUI.reportException(e);
		}
		// Reached only after an InvocationTargetException or InterruptedException, which have
		// already been reported; the status is whatever preparation had recorded by then.
		return statuses[0];
	}

	/**
	 * Copies the list into an AbstractJob array for the array overload, so every element must be
	 * an AbstractJob.
	 */
	public static IStatus runPrecheckBundles(final List agentJobs, boolean prepareBundles) {
		if (agentJobs == null)
			throw new IllegalArgumentException("agentJobs cannot be null"); //$NON-NLS-1$	
		return runPrecheckBundles((AbstractJob[])agentJobs.toArray(new AbstractJob[agentJobs.size()]), prepareBundles);
	}
	
	/*
	 * First prepare applicable precheck bundles
	 * Then for each job
	 *   run its precheck bundles and return first failing
	 * Returns OK if all jobs pass.
	 * 
	 * Precondition: agentJobs must not be null
	 */
	public static IStatus runPrecheckBundles(final AbstractJob[] agentJobs, boolean prepareBundles) {
		if (agentJobs == null)
			throw new IllegalArgumentException("agentJobs cannot be null"); //$NON-NLS-1$		
		// first prepare all applicable bundles if requested
		final IStatus[] statuses = new IStatus[1];
		// Preparation runs as a single progress runnable covering all jobs, with one monitor slice
		// per job.
		if (prepareBundles && agentJobs.length > 0) {
			final Agent agent = AgentUI.getDefault().getAgent();
			try {
				CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) {
						// Each job consumes exactly one slice: jobs without a package or without
						// precheck bundles mark their slice done at once so the bar still
						// advances.
						SplitProgressMonitor pm = new SplitProgressMonitor(monitor, agentJobs.length);
						try {
							for (AbstractJob agentJob : agentJobs) {
								IOfferingOrFix offeringOrFix = agentJob.getOfferingOrFix();
								if (offeringOrFix == null) {
									// nothing to prepare
									pm.next().done();
								} else {
									ISelectionExpression.ISelectedByBundle[] bundles = agent.getPrecheckBundles(offeringOrFix);
									if (bundles.length > 0) {
										// The first preparation that ends in error or cancel stops
										// the remaining preparations by returning from the
										// runnable, and its status is kept in statuses[0].
										statuses[0] = agent.prepareAgentBundles(offeringOrFix, bundles, pm.next());
										if (StatusUtil.isErrorOrCancel(statuses[0]))
											return;
									} else {
										pm.next().done();
									}
								}
							}
						} finally {
							pm.done();
						}
					}
				});
			} catch (InvocationTargetException e) {
				AgentUI.reportException(e);
			} catch (InterruptedException e) {
				AgentUI.reportException(e);
			}
		}

		// return first failure if present
		if (statuses[0] == null || !StatusUtil.isErrorOrCancel(statuses[0])) {
			// Evaluation runs only when preparation was skipped (statuses[0] still null) or its
			// last status is neither error nor cancel, and it stops at the first job whose checks
			// fail.
			for (AbstractJob agentJob : agentJobs) {
				IStatus status = runPrecheckBundles(agentJob, false); // bundles are prepared already
				if (StatusUtil.isErrorOrCancel(status)) {
					return status;
				}
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * A null list gives OK instead of throwing, unlike runPrecheckBundles with a list.
	 */
	public static IStatus runPrecheckBundlesWithMonitor(final List jobList, final boolean prepareBundles, IProgressMonitor monitor) {
		if (jobList != null)
			return runPrecheckBundlesWithMonitor((AbstractJob[]) jobList.toArray(new AbstractJob[jobList.size()]), prepareBundles, monitor);
		return Status.OK_STATUS;
	}

	
	/*
	 * First prepare applicable precheck bundles
	 * Then for each job
	 *   run its precheck bundles and return first failing
	 * Returns OK if all jobs pass.
	 * 
	 * Precondition: agentJobs must not be null
	 */
	public static IStatus runPrecheckBundlesWithMonitor(final AbstractJob[] agentJobs, boolean prepareBundles, IProgressMonitor monitor) {
		if (agentJobs == null)
			throw new IllegalArgumentException("agentJobs cannot be null"); //$NON-NLS-1$		
		// first prepare all applicable bundles if requested
		final IStatus[] statuses = new IStatus[1];
		// Same preparation steps as runPrecheckBundles with an array, but run directly on the
		// caller's monitor and thread instead of inside a new progress runnable.
		if (prepareBundles && agentJobs.length > 0) {
			final Agent agent = AgentUI.getDefault().getAgent();
			SplitProgressMonitor pm = new SplitProgressMonitor(monitor, agentJobs.length);
			try {
				for (AbstractJob agentJob : agentJobs) {
					IOfferingOrFix offeringOrFix = agentJob.getOfferingOrFix();
					if (offeringOrFix == null) {
						// nothing to prepare
						pm.next().done();
					} else {
						ISelectionExpression.ISelectedByBundle[] bundles = agent.getPrecheckBundles(offeringOrFix);
						if (bundles.length > 0) {
							// A failed or cancelled preparation breaks out of the loop; the
							// finally block still completes the monitor.
							statuses[0] = agent.prepareAgentBundles(offeringOrFix, bundles, pm.next());
							if (StatusUtil.isErrorOrCancel(statuses[0]))
								break;
						} else {
							pm.next().done();
						}
					}
				}
			} finally {
				pm.done();
			}
		}

		// return first failure if present
		if (statuses[0] == null || !StatusUtil.isErrorOrCancel(statuses[0])) {
			// Each job is then evaluated on its own with preparation off, and the first error or
			// cancel status is returned.
			for (AbstractJob agentJob : agentJobs) {
				IStatus status = runPrecheckBundles(agentJob, false); // bundles are prepared already
				if (StatusUtil.isErrorOrCancel(status)) {
					return status;
				}
			}
		}
		return Status.OK_STATUS;
	}

	/*
	 * Display a repository testing message using UI message box
	 */
	public static void reportRepositoryConnectionMsg(Shell shell, IStatus connectionStatus, Map repLocationMsgMap) {
		// Nothing is shown when there are no repository messages to report.
		String repStatusMsg = CommonSharedUIUtils.constructRepositoryMessages(repLocationMsgMap, true);
		if (repStatusMsg.length() > 0) {
			// if connection failure
			if (connectionStatus.isOK() == false) {
				// A failed connection shows an error dialog with the not-connected text, the
				// status message and the repository messages, separated by blank lines.
				StringBuffer buffer = new StringBuffer();
				buffer.append(com.ibm.cic.common.core.sharedUI.Messages.TestConnectionResultDlg_notConnected);
				buffer.append("\n\n"); //$NON-NLS-1$
				buffer.append(connectionStatus.getMessage());
				buffer.append("\n\n"); //$NON-NLS-1$
				buffer.append(repStatusMsg);
				MessageDialog.openError(shell, com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_RepInfo, buffer.toString());
			}
			else if (CommonSharedUIUtils.repositoryMessageContainWarning(repLocationMsgMap)) {
				// A successful connection shows a warning dialog when any repository message
				// carries a warning, and an information dialog otherwise.
				MessageDialog.openWarning(shell, com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_RepWarning, repStatusMsg);
			}
			else {
				MessageDialog.openInformation(shell, com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_RepInfo, repStatusMsg);
			}
		}
	}
		
	/**
	 * Returns true as soon as any installed offering in a visible profile, other than agent and
	 * license profiles, has the property for configuring licenses with the agent.
	 */
	public static boolean containUseIMManageLicenseOffering() {
		Profile[] profiles = Agent.getInstance().getVisibleProfiles();
		for (int i = 0; i < profiles.length; i++) {
			if (profiles[i].isAgentProfile() || profiles[i].isLicenseProfile()) {
				continue;
			}
			else {
				IOffering[] offerings = Agent.getInstance().getInstalledOfferings(profiles[i]);
				for (IOffering offering : offerings) {
					if (OfferingProperty.configureLicenseWithIM(offering)) {
						return true;
					}
				}
			}				
		}
		return false;
	}

	
	/*
	 * Helper method to get a list of AgentJobs that have been deselected from one selected job list.
	 * 
	 * @param previousSelectedJobs: previous selected job list
	 * @param currentSelectedJobs: current selected job list
	 * 
	 * @return a list of AgentJobs that have deselected
	 */
	public static List getDeselectedJobs(List previousSelectedJobs, List currentSelectedJobs) {
		// With no current selection the previous list itself is returned, not a copy, and may be
		// null. Otherwise a previous job counts as deselected when no current job has both an
		// equal profile and an equal package; for previous jobs (P1, A) and (P2, B) against
		// current (P1, A), only (P2, B) is returned.
		if (currentSelectedJobs == null || currentSelectedJobs.isEmpty())
			return previousSelectedJobs;
		// A null or empty previous list with a non-empty current list gives this empty list.
		List return_result = new ArrayList();
		if (previousSelectedJobs != null && previousSelectedJobs.size() > 0) {
			for (int i = 0; i < previousSelectedJobs.size(); i++) {
				AgentJob previousJob = (AgentJob) previousSelectedJobs.get(i);
				// AgentJob with the same profile and offering_or_fix was found, we should not uninstalled it.
				boolean found = false;
				for (int j = 0; j < currentSelectedJobs.size(); j++) {
					AgentJob currentJob = (AgentJob) currentSelectedJobs.get(j);
					// if profile are same consider to compare offerings
					if (previousJob.getProfile().equals(currentJob.getProfile())
							&& previousJob.getOfferingOrFix().equals(currentJob.getOfferingOrFix())) {
						found = true;
						break;
					}
				}
				if (!found) {
					return_result.add(previousJob);
				}
			}
			return return_result;
		}
		return return_result;
	}

	/**
	 * Returns true at the first job that carries a fix; every element must be an AgentJob.
	 */
	public static boolean hasFixJob(List jobs) {
		for (int i = 0; i < jobs.size(); i++) {
			AgentJob job = (AgentJob) jobs.get(i);
			IFix fix = job.getFix();
			if (fix != null) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Groups the selected jobs under one ProfileJobNode per profile, skipping jobs whose profile
	 * kind is "license". Jobs keep their list order within a node, but the node order follows
	 * HashMap iteration and is unspecified.
	 */
	public static List createProfileJobTreeView(List selectedJobs) {
		List profileJobNodeList = new ArrayList();
		Map profileToNodeMap = new HashMap();
		for (int i = 0; i < selectedJobs.size(); i++) {
			AbstractJob job = (AbstractJob) selectedJobs.get(i);
			Profile profile = job.getProfile();			
			if (profile.getProfileKind().equals("license")) { //$NON-NLS-1$
				//License profile should not be shown
				continue;
			}

			ProfileJobNode node = (ProfileJobNode) profileToNodeMap.get(profile);
			if (node == null) {
				node = new ProfileJobNode(profile);
				profileToNodeMap.put(profile, node);
			}
			node.getChildren().add(job);
		}
		profileJobNodeList.addAll(profileToNodeMap.values());
		return profileJobNodeList;
	}
	
	/*
	 * Helper method used to check if the given offering will be updated.
	 * 
	 * @param offering: given offering
	 * @param updateOfferingJobs: offerings to be updated
	 * 
	 * @return true if the offering is going to be updated
	 */
	public static boolean offeringBeUpdated(IOffering offering, List updateOfferingJobs) {
		// Matches on offering identity only, so any version of the same offering in the job list
		// counts as an update.
		if (updateOfferingJobs == null || updateOfferingJobs.isEmpty())
			return false;
		for (int i=0; i<updateOfferingJobs.size(); i++) {
			final AbstractJob job = (AbstractJob)updateOfferingJobs.get(i);
			IOffering update = job.getOffering();
			if (update != null && offering.getIdentity().equals(update.getIdentity())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * With preliminaryProfile false the packages are those AgentUtil computes as resulting for the
	 * first job's profile, without adjusting the jobs; with true they are simply the packages
	 * carried by the jobs. Each package's unique dependency bundle ids are prepared with the
	 * dependency handler selectors, one monitor slice per package. The first error or cancel is
	 * returned at once; otherwise all statuses are collected into one multi-status.
	 */
	public static IStatus loadAgentDependencyBundles(AgentJob[] jobs, boolean preliminaryProfile, IProgressMonitor monitor) {
		if (jobs == null || jobs.length == 0)
			return Status.OK_STATUS;
		CicMultiStatus returnStatus = Statuses.ST.createMultiStatus();
		Profile profile = null;
		if (!preliminaryProfile) {
			profile = jobs[0].getProfile();
		}
		IOfferingOrFix[] pkgs = null;
		if (!preliminaryProfile) {
			boolean adjustJobs = false;
			pkgs = AgentUtil.getResultingOfferingsAndFixes(profile, jobs, adjustJobs);
		} else {
			pkgs = getOfferingOrFixFromJobs(jobs);
		}
		
		SplitProgressMonitor subMonitor = new SplitProgressMonitor(monitor, pkgs.length);
		for (IOfferingOrFix pkg : pkgs) {
			OfferingUtil.IBundleIdAndClassName[] bundles = OfferingUtil.getDependenciesBundles(pkg);
			String[] bundleIds = OfferingUtil.getUniqueBundleIds(bundles);
			IStatus loadStatus = Agent.getInstance().prepareAgentBundles(pkg, bundleIds,
					Agent.DEPENDENCY_HANDLER_SELECTOR_IDS, subMonitor.next());
			if (StatusUtil.isErrorOrCancel(loadStatus)) {
				return loadStatus;
			}
			returnStatus.add(loadStatus);
		}
		return returnStatus;
	}
	
	/**
	 * Mirrors loadAgentDependencyBundles for unloading, always using the jobs' own packages; a
	 * null or empty job array returns an empty multi-status.
	 */
	public static IStatus unloadAgentDependencyBundles(AgentJob[] jobs, IProgressMonitor monitor) {
		CicMultiStatus returnStatus = Statuses.ST.createMultiStatus();
		IOfferingOrFix[] pkgs = getOfferingOrFixFromJobs(jobs);
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, pkgs.length);
		for (IOfferingOrFix pkg : pkgs) {
			OfferingUtil.IBundleIdAndClassName[] bundles = OfferingUtil.getDependenciesBundles(pkg);
			String[] bundleIds = OfferingUtil.getUniqueBundleIds(bundles);
			IStatus unloadStatus = Agent.getInstance().unloadAgentBundles(pkg, bundleIds,
					Agent.DEPENDENCY_HANDLER_SELECTOR_IDS, pm.next());
			if (StatusUtil.isErrorOrCancel(unloadStatus)) {
				return unloadStatus;
			}
			returnStatus.add(unloadStatus);
		}
		return returnStatus;
	}
	
	/**
	 * Jobs without a package are skipped, so the array can be shorter than the job array.
	 */
	private static IOfferingOrFix[] getOfferingOrFixFromJobs(AgentJob[] jobs) {
		if (jobs != null) {
			List returnList = new ArrayList(jobs.length);
			for (AgentJob job : jobs) {
				IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
				if (offeringOrFix != null) {
					returnList.add(offeringOrFix);
				}
			}
			return (IOfferingOrFix[]) returnList.toArray(new IOfferingOrFix[returnList.size()]);
		}
		return new IOfferingOrFix[0];
	}
	
	/**
	 * Scans the profile's installed fixes for one equal to the given fix; a null or empty
	 * installed list gives false.
	 */
	public static boolean isFixInstalled(IFix fix, Profile profile) {
		IFix[] installedFixes = Agent.getInstance().getInstalledFixes(profile);
		if (installedFixes != null && installedFixes.length > 0) {
			for (IFix installedFix : installedFixes) {
				if (installedFix.equals(fix)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Builds one ProfileTreeNode per non-license profile, keyed by profile. Jobs carrying an
	 * offering become direct children; every other job is treated as a fix job and placed under
	 * each offering it applies to by generateFixTreeNode.
	 */
	public static Map generateProfileJobFeatureTree(List selectedJobs) {
		Map returnResult = new HashMap();
		for (int i = 0; i < selectedJobs.size(); i++) {
			AbstractJob job = (AbstractJob) selectedJobs.get(i);
			Profile profile = job.getProfile();
			if (profile.getProfileKind().equals("license")) { //$NON-NLS-1$
				// License profile should not be shown
				continue;
			}
			ProfileTreeNode profileNode = (ProfileTreeNode) returnResult.get(profile);
			if (profileNode == null) {
				profileNode = new ProfileTreeNode(profile);
				returnResult.put(profile, profileNode);
			}
			IOfferingOrFix offeringOrFix = job.getOfferingOrFix();

			if (offeringOrFix instanceof IOffering) {
				profileNode.addChild(job);
			} else {
				generateFixTreeNode(job, profileNode, selectedJobs);
			}
		}
		return returnResult;
	}

	/**
	 * Attaches the fix job under every offering in the same profile that the fix applies to, first
	 * those carried by selected jobs and then offerings already installed in the profile.
	 */
	private static void generateFixTreeNode(AbstractJob fixJob, ProfileTreeNode profileNode, List selectedJobs) {
		Profile profile = fixJob.getProfile();
		IFix fix = fixJob.getFix();
		// The scan runs over all selected jobs, including those outside this profile, and filters
		// by profile equality.
		for (int i = 0; i < selectedJobs.size(); i++) {
			AbstractJob job = (AbstractJob) selectedJobs.get(i);
			if (!job.getProfile().equals(profile)) {
				continue;
			}
			IOffering offering = job.getOffering();
			if (offering != null) {
				if (FixUtil.isFixApplicable(fix, offering)) {
					OfferingTreeNode offeringNode = profileNode.addChild(job);
					offeringNode.addFix(fixJob);
				}
			}
		}

		IOffering[] installedOfferings = Agent.getInstance().getInstalledOfferings(profile);
		for (int i = 0; i < installedOfferings.length; i++) {
			// Installed offerings whose identity matches an offering in the selected jobs are
			// skipped, so the fix is attached under the selected offering and not under the
			// installed one it replaces.
			if (offeringBeUpdated(installedOfferings[i], selectedJobs)) {
				continue;
			}
			if (FixUtil.isFixApplicable(fix, installedOfferings[i])) {
				OfferingTreeNode offeringNode = profileNode.addChild(installedOfferings[i]);
				offeringNode.addFix(fixJob);
			}
		}
	}
	
	//Check if shared install is supported for the given offering
	//There can be one or more offerings
	public static boolean supportMultipleProfileInstall(IOffering[] offerings) {
		// Returns false at the first offering without multiple-profile install support; an empty
		// array gives true.
		for (int i = 0; i < offerings.length; i++) {
			if (!OfferingProperty.supportMultipleProfileInstall(offerings[i])) {
				return false;
			}
		}
		return true;
	}
	
	// jobs consist of product jobs with or without embedded fixes
	public static boolean supportMultipleProfileInstall(AgentJob[] productJobs) {
		// A job without an offering also makes the result false.
		for (AgentJob productJob : productJobs) {
			IOffering offering = productJob.getOffering();
			if (offering == null || !OfferingProperty.supportMultipleProfileInstall(offering)) {
				return false;
			}
		}
		return true;
	}
	
	/*
	 * Helper method used to check if the given fixjob has been processed or not
	 * Returns true if the same fix job is found in processedFixJobs, otherwise returns false.  
	 * 
	 * @param fixJob: a fix job to be checked whether it is in processedFixJobs or not.
	 * @param processedFixJobs: a list of existing fix jobs
	 * @param checkProfile: whether the profiles of the fix jobs must match too
	 * 
	 * @return true if the fix job is found in existing fix jobs
	 */
	public static boolean inExistingFixJobs(AgentJob fixJob, List processedFixJobs, boolean checkProfile) {
		// Compares fixes with equals and, when checkProfile is true, also requires equal profiles;
		// every listed job and the given job must carry a fix.
		if (processedFixJobs.isEmpty())
			return false;

		Iterator it = processedFixJobs.iterator();
		while (it.hasNext()) {
			AgentJob existingFixJob = (AgentJob)it.next();
			// same fix
			if (fixJob.getFix().equals(existingFixJob.getFix())) {
				if (checkProfile) {
					// also check profile match
					if (fixJob.getProfile().equals(existingFixJob.getProfile())) {
						return true;
					}
				} else {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Sort the given elements in place with the given sorter.  The appropriate internal sorter is chosen, depending on the type of elements given.  A generalized sorter
	 * can be provided to perform comparisons, but the sorted order must be compatible with the lower precedence order imposed by the internal sort.  In case of difference,
	 * the arrangement shall be done by the internal sorter.
	 * @param viewer
	 * @param sorter
	 * @param elements
	 */
	public static void sortByNameAndVersion(final Viewer viewer, final ViewerSorter sorter, Object[] elements) {
		sortByNameAndVersion(viewer, sorter, elements, false);
	}
		
	/**
	 * Sort the given elements in place with the given sorter.  The appropriate internal sorter is chosen, depending on the type of elements given.  A generalized sorter
	 * can be provided to perform comparisons, but the sorted order must be compatible with the lower precedence order imposed by the internal sort.  In case of difference,
	 * the arrangement shall be done by the internal sorter.
	 * @param viewer
	 * @param sorter
	 * @param elements
	 * @param uninstall
	 */
	public static void sortByNameAndVersion(final Viewer viewer, final ViewerSorter sorter, Object[] elements, boolean uninstall) {
		// The sorter is chosen from the type of the first element, so the array is expected to
		// hold elements of one kind; arrays with fewer than two elements are left untouched.
		if (elements.length < 2)
			return;
		if (elements[0] instanceof AgentJob)
			sortJobs(elements, uninstall);
		else if ((elements[0] instanceof IContainsOffering) || (elements[0] instanceof IContainsFix))
			sortPackagesAndOthers(elements);
		else if (elements[0] instanceof IProfileAndOfferings)
			sortProfiles(elements, uninstall);
		else {
			Arrays.sort(elements, new Comparator() {
				public int compare(Object a, Object b) {
					return sorter.compare(viewer, a, b);
				}				
			});
		}
	}
	
	/**
	 * SortUtil needs an AgentJob array, so the elements are copied into one, sorted there and
	 * copied back to keep the sort in place; a non-AgentJob element makes the first copy fail.
	 */
	private static void sortJobs(Object[] elements, boolean uninstall) {
		AgentJob[] jobs = new AgentJob[elements.length];
		System.arraycopy(elements, 0, jobs, 0, elements.length);
		SortUtil.sortByProfileNameAndVersion(jobs, uninstall);
		System.arraycopy(jobs, 0, elements, 0, elements.length);
	}
		
	/**
	 * Rearranges the elements in place in this order: the single only-fixes node, then version
	 * nodes that have a parent sorted by ascending offering version, then packages in
	 * PackageSorter order, then any other elements in input order. For input [offering B,
	 * versionNode 2.0 under A, onlyFixes, versionNode 1.0 under A] the result is onlyFixes, 1.0,
	 * 2.0, then B.
	 */
	private static void sortPackagesAndOthers(Object[] elements) {
		final Map<IOfferingOrFix, Object> pkgToElement = new HashMap<IOfferingOrFix, Object>();
		final SortUtil.PackageSorter sorter = new SortUtil.PackageSorter();
		OnlyFixesNode onlyFixesNode = null;
		List<VersionNode> versions = new ArrayList<VersionNode>(elements.length);
		List<Object> others = new ArrayList<Object>(elements.length);
		for (Object element : elements) {
			if (element instanceof OnlyFixesNode) {
				assert onlyFixesNode == null;
				onlyFixesNode = (OnlyFixesNode)element;
				continue;
			}
			IOfferingOrFix pkg;
			if (element instanceof VersionNode) {
				VersionNode versionNode = (VersionNode)element;
				// Parentless version nodes are sorted as ordinary packages by their offering.
				if (versionNode.getParent() != null) {
					versions.add(versionNode);
					continue;
				}
				pkg = ((IContainsOffering)element).getOffering();
			} else if (element instanceof IContainsOffering){
				pkg = ((IContainsOffering)element).getOffering();
			} else if (element instanceof IContainsFix){
				pkg = ((IContainsFix)element).getFix();
			} else {
				others.add(element);
				continue;
			}
			sorter.add(pkg);
			// Keys are packages, so two elements with equal packages would map to one element.
			pkgToElement.put(pkg, element);
		}
		int index = 0;
		if (onlyFixesNode != null)
			elements[index++] = onlyFixesNode;
		Collections.sort(versions, new Comparator<VersionNode>() {
			public int compare(VersionNode a, VersionNode b) {
				return a.getOffering().compareVersion(b.getOffering());
			}
		});
		for (VersionNode version : versions)
			elements[index++] = version;
		for (IOfferingOrFix offering : sorter.getSortedPkgs())
			elements[index++] = pkgToElement.get(offering);
		for (Object other : others)
			elements[index++] = other;
		// Each element is placed in exactly one of the four groups, so every slot is refilled.
		assert index == elements.length;
	}

	/**
	 * Profiles that have offerings are placed in the order the profile sorter gives for install or
	 * uninstall; profiles without offerings follow in input order.
	 */
	private static void sortProfiles(Object[] elements, boolean uninstall) {
		final Map<Profile, IProfileAndOfferings> profileToElement = new HashMap<Profile, IProfileAndOfferings>();
		final SortUtil.ProfileSorter sorter = new SortUtil.ProfileSorter();
		// profiles without offerings are not in the sorter; they follow the sorted ones
		List<Object> noOfferings = new ArrayList<Object>();
		for (Object element : elements) {
			IProfileAndOfferings p = (IProfileAndOfferings)element;
			Profile profile = p.getProfile();
			profileToElement.put(profile, p);
			for (IOffering offering : p.getOfferings()) {
				sorter.add(profile, offering);
			}
			if (p.getOfferings().isEmpty())
				noOfferings.add(p);
		}
		int i = 0;
		for (Profile profile : sorter.getSortedProfiles(uninstall))
			elements[i++] = profileToElement.get(profile);
		for (Object p : noOfferings)
			elements[i++] = p;
	}
	/**
	 * Return false if none of profiles to be installed and not installed yet have any offering 
	 * with delayFeatureValidation True
	 * @param jobs
	 * @return true if any relevant offering delays feature validation
	 */
	public static boolean delayFeatureValidation(AgentJob[] jobs) {
		// first evaluate according to currently selected jobs of a subset of profiles 
		//  - including only the jobs selected for the current feature selection page
		//  - jobs for other profile (e.g. the ones with same shared sources) are not included
		for (AgentJob job : jobs) {
			// The first pass covers only the offerings of the jobs passed in.
			IOffering offering = job.getOffering();
			if (offering != null && OfferingProperty.isDelayFeatureValidation(offering)) {
				// one of the profiles that we are installing to
				//  has an offering with the delay feature validation property
				return true;
			}
		}

		// next evaluate according to all other offerings in the shared profiles - 
		//  including the jobs other profiles that participate in the sharing  
		Collection groupedJobs = AgentUtil.groupByProfile(jobs, false);
		// The second pass checks the offerings already installed in the profile of each group's
		// first job, skipping groups whose profile is a shadow.
		for (Iterator it = groupedJobs.iterator(); it.hasNext();) {
			AgentJob[] jobsInOneGroup = (AgentJob[])it.next();
			Profile profileInGroup = jobsInOneGroup[0].getProfile();			
			if (!profileInGroup.isShadow()) {
				// only need to check the profile with the representative jobs
				IOffering[] installedOfferings = Agent.getInstance().getInstalledOfferings(profileInGroup);
				for (IOffering installedOffering : installedOfferings) {
					if (OfferingProperty.isDelayFeatureValidation(installedOffering)) {
						// one of the profiles that we already installed in the shared configuration
						//  has an offering with the delay feature validation property
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Lays out each ancestor in turn and stops at the first ScrolledForm above them, which is
	 * reflowed so its scroll extent matches the new layout; without one, every ancestor up to the
	 * top is laid out.
	 */
	public static void reflowForControl(Control c) {
		Composite parent = (Composite) c.getParent();
		while (parent != null) {
			parent.layout();
			parent = parent.getParent();
			// The ScrolledForm itself is not laid out by the loop; its reflow call handles it.
			if (parent instanceof ScrolledForm) {
				((ScrolledForm) parent).reflow(true);
				break;
			}
		}
	}
	
	
	/**
	 * The check is queued with asyncExec so it runs later on the UI thread, after the current
	 * event has been processed, and sees the tree's scroll state at that point. The filter box is
	 * shown only when the tree's vertical scroll bar is visible; a tree without a vertical bar
	 * leaves the filter box unchanged.
	 */
	public static void showOrHideFilterBoxAsync(final TreeViewer viewer, final TreeFilterBoxPart filterBox) {
		DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
			public void run() {
				ScrollBar vScrollBar = viewer.getTree().getVerticalBar();
				if (vScrollBar != null) {
					boolean showFilterBox = vScrollBar.isVisible();
					filterBox.resetFilterBoxState(showFilterBox);
				}
			}
		});
	}
}
