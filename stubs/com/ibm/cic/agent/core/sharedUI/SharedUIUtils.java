/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Text, status and file helpers are done here; the steps that prepare offerings, read profiles or
 * history belong to the engine and are not.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.ICustomPanel;
import com.ibm.cic.agent.core.custompanel.api.TemplateRadioGroup;
import com.ibm.cic.agent.core.custompanel.api.TemplateSelectableWidget;
import com.ibm.cic.agent.internal.core.history.IActivity;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.logging.Level;
import com.ibm.cic.common.logging.parser.EntryRecord;
import com.ibm.cic.common.logging.parser.MessageRecord;
import com.ibm.cic.common.logging.parser.StackRecord;
import com.ibm.cic.common.logging.parser.ThrownRecord;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Static helpers shared by the agent user interfaces.
 */
public class SharedUIUtils {

	private static final String PLUGIN_ID = "com.ibm.cic.agent.core"; //$NON-NLS-1$

	/**
	 * Labels of the history activity types, indexed by IActivity.getActivityType() (the
	 * IActivity constants INSTALL, UNINSTALL, MODIFY, UPDATE and ROLLBACK).
	 */
	public static final String[] ACTIVITY_TYPE = createActivityTypeLabels();

	private SharedUIUtils() {
	}

	private static String[] createActivityTypeLabels() {
		String[] labels = new String[5];
		labels[IActivity.INSTALL] = Messages.ActivityType_install;
		labels[IActivity.UNINSTALL] = Messages.ActivityType_uninstall;
		labels[IActivity.MODIFY] = Messages.ActivityType_modify;
		labels[IActivity.UPDATE] = Messages.ActivityType_update;
		labels[IActivity.ROLLBACK] = Messages.ActivityType_rollback;
		return labels;
	}

	// ---------------------------------------------------------------- text helpers

	/** Overwrites the characters with zeros, so a secret does not stay in memory; null is ignored. */
	public static void clearText(char[] text) {
		if (text != null) {
			Arrays.fill(text, '\0');
		}
	}

	/** The product name for window titles and the about dialog. */
	public static String getFullProductName() {
		IProduct product = Platform.isRunning() ? Platform.getProduct() : null;
		String name = product == null ? null : product.getName();
		if (name == null || name.trim().length() == 0) {
			return Messages.SharedUIUtils_defaultProductName;
		}
		return name;
	}

	/** The display name of a feature or feature group, or null when it has none. */
	public static String getFeatureBaseLabel(IFeatureBase featureBase) {
		Information information = null;
		if (featureBase instanceof IFeature) {
			information = ((IFeature) featureBase).getInformation();
		} else if (featureBase instanceof IFeatureGroup) {
			information = ((IFeatureGroup) featureBase).getInformation();
		}
		if (information == null) {
			return null;
		}
		String name = information.getName();
		return name == null || name.length() == 0 ? null : name;
	}

	/** The label of a log level (a Level constant). */
	public static String getLogSeverity(int level) {
		if (level == Level.ERROR) {
			return Messages.LogSeverity_error;
		} else if (level == Level.WARNING) {
			return Messages.LogSeverity_warning;
		} else if (level == Level.INFO) {
			return Messages.LogSeverity_info;
		} else if (level == Level.NOTE) {
			return Messages.LogSeverity_note;
		} else if (level == Level.DEBUG) {
			return Messages.LogSeverity_debug;
		}
		return Messages.LogSeverity_unknown;
	}

	/**
	 * The text of a log entry: its message with the arguments put in place of {0}, {1}...; an
	 * entry without a message gives an empty string.
	 */
	public static String constructLogDescription(EntryRecord entry) {
		MessageRecord record = entry.getMessageRecord();
		String message = record == null ? null : record.getMessage();
		if (message == null) {
			return ""; //$NON-NLS-1$
		}
		List<String> args = record.getArgs();
		if (args == null || args.isEmpty()) {
			return message;
		}
		return NLS.bind(message, args.toArray());
	}

	/** The recorded exception as text: its first line, then one "at" line per stack frame. */
	public static String formatStackTrace(ThrownRecord thrown) {
		if (thrown == null || thrown.getThrown() == null) {
			return ""; //$NON-NLS-1$
		}
		StringBuilder text = new StringBuilder(thrown.getThrown());
		for (StackRecord frame : thrown.getStacks()) {
			text.append('\n').append("\tat ").append(frame.getStack()); //$NON-NLS-1$
		}
		return text.toString();
	}

	// ---------------------------------------------------------------- custom panels

	/** Whether any radio button of the group asks for a panel update when selected. */
	public static boolean anyRadioButtonTriggerUpdate(TemplateRadioGroup radioGroup) {
		for (TemplateSelectableWidget item : radioGroup.getItems()) {
			if (item.getTriggerUpdate()) {
				return true;
			}
		}
		return false;
	}

	/** An error status for a custom panel that threw; job may be null for a common panel. */
	public static IStatus generateCustomPanelExceptionStatus(AgentJob job, ICustomPanel panel, Throwable e) {
		String panelId = panel == null ? null : panel.getPanelId();
		if (panelId == null) {
			panelId = panel == null ? "" : panel.getClass().getName(); //$NON-NLS-1$
		}
		String cause = e.getMessage() != null && e.getMessage().length() > 0 ? e.getMessage() : e.toString();
		IOfferingOrFix offeringOrFix = job == null ? null : job.getOfferingOrFix();
		String message;
		if (offeringOrFix == null) {
			message = NLS.bind(Messages.SharedUIUtils_customPanelError, panelId, cause);
		} else {
			message = NLS.bind(Messages.SharedUIUtils_customPanelErrorForPackage, new Object[] { panelId,
					OfferingUtil.getOfferingOrFixLabel(offeringOrFix, false), cause });
		}
		return new Status(IStatus.ERROR, PLUGIN_ID, message, e);
	}

	/** An error status for the custom panel of the pair that threw. */
	public static IStatus generateCustomPanelExceptionStatus(CustomPanelJobPair pair, Throwable e) {
		return generateCustomPanelExceptionStatus(pair.getJob(), pair.getPanel(), e);
	}

	// ---------------------------------------------------------------- data location

	/**
	 * Checks a folder proposed as the agent data location: it must be an absolute path to a
	 * folder that can be written to, or that can be created.
	 */
	public static IStatus verifyDataLocation(String location) {
		if (location == null || location.trim().length() == 0) {
			return error(Messages.SharedUIUtils_dataLocationEmpty);
		}
		File folder = new File(location.trim());
		if (!folder.isAbsolute()) {
			return error(Messages.SharedUIUtils_dataLocationNotAbsolute);
		}
		if (folder.exists()) {
			if (!folder.isDirectory()) {
				return error(NLS.bind(Messages.SharedUIUtils_dataLocationNotDirectory, folder.getPath()));
			}
			if (!folder.canWrite()) {
				return error(NLS.bind(Messages.SharedUIUtils_dataLocationNotWritable, folder.getPath()));
			}
			return Status.OK_STATUS;
		}
		File parent = folder.getAbsoluteFile().getParentFile();
		while (parent != null && !parent.exists()) {
			parent = parent.getParentFile();
		}
		if (parent == null || !parent.isDirectory() || !parent.canWrite()) {
			return error(NLS.bind(Messages.SharedUIUtils_dataLocationCannotCreate, folder.getPath()));
		}
		return Status.OK_STATUS;
	}

	private static IStatus error(String message) {
		return new Status(IStatus.ERROR, PLUGIN_ID, message);
	}

	// ---------------------------------------------------------------- preferences

	/** Whether the user may change the preference, as the preference manager says. */
	public static boolean isPreferenceEditable(ICicPreferenceConstants.PreferenceTag preference) {
		return CicPreferenceManager.getInstance().isEditable(preference);
	}

	// ---------------------------------------------------------------- engine steps

	/**
	 * The result of a history activity, as text: a word for its severity, followed by the message
	 * recorded with it when it did not succeed.
	 */
	public static String getLocalizedStatus(IActivity activity) {
		IStatus status = activity.getStatus();
		if (status == null) {
			return Messages.ActivityStatus_unknown;
		}
		String label;
		switch (status.getSeverity()) {
		case IStatus.OK:
		case IStatus.INFO:
			return Messages.ActivityStatus_ok;
		case IStatus.WARNING:
			label = Messages.ActivityStatus_warning;
			break;
		case IStatus.CANCEL:
			label = Messages.ActivityStatus_cancel;
			break;
		default:
			label = Messages.ActivityStatus_error;
		}
		String message = status.getMessage();
		if (message == null || message.trim().length() == 0) {
			return label;
		}
		return NLS.bind(Messages.ActivityStatus_withMessage, label, message);
	}

	/** Whether any offering is installed in a profile the user sees. */
	public static boolean haveInstalledOfferings() {
		com.ibm.cic.agent.core.Agent agent = com.ibm.cic.agent.core.Agent.getInstance();
		for (Profile profile : agent.getVisibleProfiles()) {
			// the agent's own group is shown only while the agent offering is installed in it
			if (Profile.KIND_SELF.equals(profile.getProfileKind()) && agent.isAgentOfferingHidden())
				continue;
			IOffering[] offerings = agent.getInstalledOfferings(profile);
			if (offerings != null && offerings.length > 0)
				return true;
		}
		return false;
	}

	/**
	 * Whether the offering is a version of the agent's own offering that is not listed to the
	 * user: one no higher than the agent version installed (installing it would change nothing
	 * or go back). While the agent is installed nowhere, its offering is listed, so that it can
	 * be installed. inJob (the offering comes in a job, not from a repository) does not change the rule.
	 */
	public static boolean isHiddenAgentOffering(IOfferingOrFix offeringOrFix, boolean inJob) {
		com.ibm.cic.agent.core.Agent agent = com.ibm.cic.agent.core.Agent.getInstance();
		if (!(offeringOrFix instanceof IOffering) || !agent.isAgentOffering(offeringOrFix))
			return false;
		IOffering installed = agent.getAgentOffering();
		return installed != null && ((IOffering) offeringOrFix).getVersion().compareTo(installed.getVersion()) <= 0;
	}

	/** The share of the progress each offering or fix takes while it is prepared. */
	public static int[] getProgressWeightages(List offeringsOrFixes) {
		// preparing reads the same small descriptor for each, so each takes an equal share
		int[] weights = new int[offeringsOrFixes.size()];
		Arrays.fill(weights, 1);
		return weights;
	}

	/** Prepares the offerings and fixes of the selected jobs and resolves their contents. */
	public static IStatus prepareAndResolveSelectedJobs(List jobs, IProgressMonitor monitor) {
		List offeringsOrFixes = new java.util.ArrayList();
		for (Object job : jobs) {
			IOfferingOrFix offeringOrFix = ((AgentJob) job).getOfferingOrFix();
			if (offeringOrFix != null) {
				offeringsOrFixes.add(offeringOrFix);
			}
		}
		return prepareAndResolveOfferingsAndFixes(offeringsOrFixes, false, monitor);
	}

	/** Prepares the offerings and fixes and resolves their contents. */
	public static IStatus prepareAndResolveOfferingsAndFixes(List offeringsOrFixes, boolean skipPrepare, IProgressMonitor monitor) {
		return prepareOrResolve(offeringsOrFixes, !skipPrepare, true, monitor);
	}

	/** Prepares (reads the full definitions of) the offerings and fixes. */
	public static IStatus prepareOfferingsAndFixes(List offeringsOrFixes, IProgressMonitor monitor) {
		return prepareOrResolve(offeringsOrFixes, true, false, monitor);
	}

	/**
	 * Prepares and/or resolves each offering or fix through the agent; stops at a cancel.
	 * @return OK, the one status that is not OK, or a multi-status of those that are not
	 */
	private static IStatus prepareOrResolve(List offeringsOrFixes, boolean prepare, boolean resolve, IProgressMonitor monitor) {
		org.eclipse.core.runtime.SubMonitor progress = org.eclipse.core.runtime.SubMonitor.convert(monitor,
				offeringsOrFixes.size() * ((prepare ? 1 : 0) + (resolve ? 1 : 0)));
		com.ibm.cic.agent.core.Agent agent = com.ibm.cic.agent.core.Agent.getInstance();
		java.util.List<IStatus> problems = new java.util.ArrayList<IStatus>();
		try {
			for (Object element : offeringsOrFixes) {
				IOfferingOrFix offeringOrFix = (IOfferingOrFix) element;
				IStatus status = Status.OK_STATUS;
				if (prepare) {
					status = agent.prepare(offeringOrFix, com.ibm.cic.common.core.model.ExtensionCategory.ALL, progress.split(1));
				}
				if (resolve && !status.matches(IStatus.ERROR | IStatus.CANCEL)) {
					status = agent.resolve(offeringOrFix, progress.split(1));
				}
				if (!status.isOK()) {
					problems.add(status);
				}
				if (status.matches(IStatus.CANCEL)) {
					return status;
				}
			}
		} catch (org.eclipse.core.runtime.OperationCanceledException e) {
			return Status.CANCEL_STATUS;
		} finally {
			progress.done();
		}
		if (problems.isEmpty()) {
			return Status.OK_STATUS;
		}
		if (problems.size() == 1) {
			return problems.get(0);
		}
		return new org.eclipse.core.runtime.MultiStatus(problems.get(0).getPlugin(), 0,
				problems.toArray(new IStatus[problems.size()]), Messages.PrepareProblems, null);
	}

	/** Prepares (reads the full definitions of) the offerings and fixes. */
	public static IStatus prepareOfferingsAndFixes(IOfferingOrFix[] offeringsOrFixes, IProgressMonitor monitor) {
		return prepareOfferingsAndFixes(Arrays.asList(offeringsOrFixes), monitor);
	}

	/** Checks that the jobs' artifacts fit the bit mode of the profile. */
	public static IStatus checkBitModeArtifacts(List jobs, Profile profile) {
		// the artifacts of an offering are those of the platforms it names (BitModeUtils)
		java.util.List<IStatus> problems = new java.util.ArrayList<IStatus>();
		for (Object job : jobs) {
			IOfferingOrFix offeringOrFix = ((AgentJob) job).getOfferingOrFix();
			if (offeringOrFix == null)
				continue;
			IStatus status = offeringOrFix instanceof com.ibm.cic.common.core.model.IFix
					? com.ibm.cic.agent.core.BitModeUtils.checkSupportedPlatformsAgainstProfile(
							(com.ibm.cic.common.core.model.IFix) offeringOrFix, profile)
					: com.ibm.cic.agent.core.BitModeUtils.checkSupportedPlatforms((IOffering) offeringOrFix);
			if (!status.isOK())
				problems.add(status);
		}
		if (problems.isEmpty())
			return Status.OK_STATUS;
		if (problems.size() == 1)
			return problems.get(0);
		return new org.eclipse.core.runtime.MultiStatus(problems.get(0).getPlugin(), 0,
				problems.toArray(new IStatus[problems.size()]), problems.get(0).getMessage(), null);
	}

	/**
	 * Checks that the agent is one the jobs' offerings and fixes accept (Agent.checkAgentRequirement):
	 * OK, or an ERROR with one child for each that does not.
	 */
	public static IStatus getAgentToleranceStatus(List jobs) {
		com.ibm.cic.common.core.utils.CicMultiStatus result = com.ibm.cic.common.core.utils.Statuses.ST
				.createMultiStatus(com.ibm.cic.agent.core.UpdateMessages.Tolerance_problems);
		if (jobs != null) {
			for (Object job : jobs) {
				IOfferingOrFix target = ((AgentJob) job).getOfferingOrFix();
				if (target != null) {
					IStatus status = com.ibm.cic.agent.core.Agent.getInstance().checkAgentRequirement(target, false);
					if (!status.isOK())
						result.add(status);
				}
			}
		}
		return result.isOK() ? Status.OK_STATUS : result;
	}

	/** Checks that the features the jobs leave installed form a valid set. */
	public static IStatus getFeatureSetCheckStatus(List jobs) {
		// A rollback puts back the features the earlier version had: features installed now that it
		// did not have go away, which the user is warned about.
		com.ibm.cic.agent.core.Agent agent = com.ibm.cic.agent.core.Agent.getInstance();
		List<IStatus> warnings = new java.util.ArrayList<IStatus>();
		for (Object element : jobs) {
			AgentJob job = (AgentJob) element;
			com.ibm.cic.common.core.model.IOffering target = job.getOffering();
			Profile profile = job.getProfile();
			if (job.getType() != AgentJob.AgentJobType.ROLLBACK_JOB || target == null || profile == null) {
				continue;
			}
			com.ibm.cic.common.core.model.IOffering installed = agent.getInstalledOffering(profile, target.getIdentity());
			if (installed == null) {
				continue;
			}
			java.util.Set<String> restored = new java.util.HashSet<String>();
			for (Object feature : agent.getInstalledFeatures(profile, target)) {
				restored.add(((IFeature) feature).getIdentity().getId());
			}
			StringBuilder lost = new StringBuilder();
			for (Object feature : agent.getInstalledFeatures(profile, installed)) {
				if (!restored.contains(((IFeature) feature).getIdentity().getId())) {
					lost.append(lost.length() == 0 ? "" : ", ").append(((IFeature) feature).getName()); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			if (lost.length() > 0) {
				warnings.add(new Status(IStatus.WARNING, com.ibm.cic.agent.core.Agent.PI_AGENT, NLS.bind(
						Messages.FeatureSetCheck_featuresRemoved, new Object[] { OfferingUtil.getOfferingOrFixLabel(installed),
								OfferingUtil.getOfferingOrFixLabel(target), lost.toString() })));
			}
		}
		if (warnings.isEmpty()) {
			return Status.OK_STATUS;
		}
		if (warnings.size() == 1) {
			return warnings.get(0);
		}
		return new org.eclipse.core.runtime.MultiStatus(com.ibm.cic.agent.core.Agent.PI_AGENT, 0,
				warnings.toArray(new IStatus[warnings.size()]), Messages.FeatureSetCheck_problems, null);
	}
}
