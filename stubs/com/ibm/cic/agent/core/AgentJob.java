/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * A job holds what one install, update, modify, uninstall or rollback step works on: its type, offering or fix,
 * profile and selected features.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IllegalFeatureStateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * A job with its selected features and the rules for selecting them.
 */
public class AgentJob implements IAgentJob {

	/**
	 * What a job does with its offering or fix.
	 */
	public enum AgentJobType {
		INSTALL_JOB, UPDATE_JOB, MODIFY_JOB, UNINSTALL_JOB, ROLLBACK_JOB
	}

	private final AgentJobType type;
	private final IOfferingOrFix offeringOrFix;
	private Profile profile;

	/** The selected features, in the order they were selected. */
	private List<IFeature> features = new ArrayList<IFeature>();
	/** Features the user picked. */
	private final Set<IFeature> userSelectedFeatures = new LinkedHashSet<IFeature>();
	/** Features picked because a selected feature needs them. */
	private final Set<IFeature> dependencySelectedFeatures = new LinkedHashSet<IFeature>();

	/** Comma-separated feature ids of a modify step, or "-" for no feature change. */
	private String featureIds;
	private String baseId;
	private boolean acceptLicense;
	private IOffering pekOffering;
	/** The job's state as the engine last reported it; a new job has no problem. */
	private IStatus status = Status.OK_STATUS;

	/**
	 * A modify job of an installed offering starts with the installed features selected, so that
	 * running it unchanged changes nothing.
	 */
	public AgentJob(AgentJobType type, IOfferingOrFix offeringOrFix, Profile profile) {
		this.type = type;
		this.offeringOrFix = offeringOrFix;
		this.profile = profile;
		if (type == AgentJobType.MODIFY_JOB && profile != null && offeringOrFix instanceof IOffering) {
			features = new ArrayList<IFeature>(Agent.getInstance().getInstalledFeatures(profile, (IOffering) offeringOrFix));
		}
	}

	/**
	 * The jobs of the list as an array; throws ArrayStoreException if the list holds anything else.
	 */
	public static AgentJob[] toArray(List jobs) {
		return (AgentJob[]) jobs.toArray(new AgentJob[jobs.size()]);
	}

	public AgentJobType getType() {
		return type;
	}

	public boolean isInstall() {
		return type == AgentJobType.INSTALL_JOB;
	}

	public boolean isUpdate() {
		return type == AgentJobType.UPDATE_JOB;
	}

	public boolean isModify() {
		return type == AgentJobType.MODIFY_JOB;
	}

	public IOfferingOrFix getOfferingOrFix() {
		return offeringOrFix;
	}

	/**
	 * @return the offering, or null when the job is about a fix
	 */
	public IOffering getOffering() {
		return offeringOrFix instanceof IOffering ? (IOffering) offeringOrFix : null;
	}

	/**
	 * @return the fix, or null when the job is about an offering
	 */
	public IFix getFix() {
		return offeringOrFix instanceof IFix ? (IFix) offeringOrFix : null;
	}

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public IProfile getAssociatedProfile() {
		return profile;
	}

	public boolean isError() {
		return status.matches(IStatus.ERROR);
	}

	/**
	 * Records the job's state; the engine sets it when it finds a problem with the job.
	 */
	public void setStatus(IStatus status) {
		this.status = status;
	}

	public boolean isAcceptLicense() {
		return acceptLicense;
	}

	public void setAcceptLicense(boolean acceptLicense) {
		this.acceptLicense = acceptLicense;
	}

	/**
	 * Records the id of the base offering an extension job was found for.
	 */
	public void setBaseId(String baseId) {
		this.baseId = baseId;
	}

	/**
	 * Records the features of a modify step as comma-separated ids, "-" meaning no feature change.
	 */
	public void setFeatureIds(String featureIds) {
		this.featureIds = featureIds;
	}

	/**
	 * @return the features of a modify step as comma-separated ids, "-" for no feature change, or
	 *         null when the job is no modify step
	 */
	public String getFeatureIds() {
		return featureIds;
	}

	/**
	 * Whether the job's offering applies to this system: its operating systems and platforms
	 * (BitModeUtils.checkSupportedPlatforms). Uninstall jobs and fixes always apply.
	 */
	public IStatus checkOfferingApplicability() {
		IOffering offering = getOffering();
		if (offering == null || type == AgentJobType.UNINSTALL_JOB) {
			return Status.OK_STATUS;
		}
		return BitModeUtils.checkSupportedPlatforms(offering);
	}

	/**
	 * @return the licence kit (PEK) offering to install with this job, as the input that made the
	 *         job named it; null when it names none
	 */
	public IOffering getPEKOffering() {
		return pekOffering;
	}

	/** Records the licence kit (PEK) offering the input names for this job. */
	public void setPEKOffering(IOffering pekOffering) {
		this.pekOffering = pekOffering;
	}

	/**
	 * @return the version of the job's offering that is installed in the job's package group, or null
	 */
	public IOffering getExistingOffering() {
		IOffering offering = getOffering();
		if (offering == null || profile == null) {
			return null;
		}
		return Agent.getInstance().getInstalledOffering(profile, offering.getIdentity());
	}

	// --- selected features ---

	/**
	 * @return the selected features; the list is the job's own
	 */
	public List<IFeature> getFeatures() {
		return features;
	}

	/**
	 * Replaces the selected features with those given, in their order.
	 */
	public void setFeatures(Collection features) {
		this.features = new ArrayList<IFeature>(features);
		featureSelectionStatus = null;
	}

	/**
	 * Selects a feature the user picked.
	 */
	public void addFeature(IFeature feature) {
		if (!features.contains(feature)) {
			features.add(feature);
		}
		dependencySelectedFeatures.remove(feature);
		userSelectedFeatures.add(feature);
		featureSelectionStatus = null;
	}

	/**
	 * Unselects a feature, however it was selected.
	 */
	public void removeFeature(IFeature feature) {
		features.remove(feature);
		userSelectedFeatures.remove(feature);
		dependencySelectedFeatures.remove(feature);
		featureSelectionStatus = null;
	}

	public Set<IFeature> getUserSelectedFeatures() {
		return Collections.unmodifiableSet(userSelectedFeatures);
	}

	public Set<IFeature> getDependencySelectedFeatures() {
		return Collections.unmodifiableSet(dependencySelectedFeatures);
	}

	/**
	 * Forgets how features were selected; the selected features stay.
	 */
	public void resetFeatureSelectionSet() {
		userSelectedFeatures.clear();
		dependencySelectedFeatures.clear();
	}

	// --- feature rules (the engine's feature model) ---
	//
	// The descriptor gives each feature a required flag and a selected-by-default flag
	// (AgentInstaller.defaultFeatures); features have no platform filters, so every one applies.
	// Required features are always selected and cannot be removed. Relations between features come
	// from IFeature.getRequiredFeatures/getDependentFeatures.

	/** The status of the current feature selection, computed when asked; null: not computed. */
	private IStatus featureSelectionStatus;

	/**
	 * Sets the selected features back to those the job was made with: the features its feature
	 * ids name ("-" names none), else those the input (a response file) names for its offering,
	 * else none. How features were selected is forgotten.
	 */
	public void resetFeatures() {
		List<IFeature> preset = new ArrayList<IFeature>();
		IOffering offering = getOffering();
		String ids = featureIds == null && offering != null ? AgentInput.getInstance().getFeatures(offering, profile) : featureIds;
		if (offering != null && ids != null) {
			for (String id : ids.split(",")) { //$NON-NLS-1$
				IFeature feature = findFeature(offering, id.trim());
				if (feature != null && !preset.contains(feature))
					preset.add(feature);
			}
		}
		features = preset;
		resetFeatureSelectionSet();
		featureSelectionStatus = null;
	}

	/** Forgets the computed feature selection status; the next getFeatureSelectionStatus computes it again. */
	public void resetFeatureStatus() {
		featureSelectionStatus = null;
	}

	/**
	 * OK, or an ERROR naming the problems of the selection: a required feature not selected, a
	 * selected feature whose required feature is not selected, a selected feature that cannot be
	 * selected.
	 */
	public IStatus getFeatureSelectionStatus() {
		if (featureSelectionStatus != null)
			return featureSelectionStatus;
		IOffering offering = getOffering();
		if (offering == null || type == AgentJobType.UNINSTALL_JOB) {
			return Status.OK_STATUS;
		}
		MultiStatus status = new MultiStatus(Agent.PI_AGENT, 0, NLS.bind(InstallCheckMessages.Features_selectionProblems,
				offering.getName()), null);
		for (IFeature feature : allFeatures(offering.getFeatureGroup())) {
			boolean selected = features.contains(feature);
			if (feature.isRequired() && !selected) {
				status.add(new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(InstallCheckMessages.Features_requiredNotSelected,
						feature.getName())));
			} else if (selected) {
				if (!getFeatureOrGroupApplicabilityStatus(feature).isOK()) {
					status.add(new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(InstallCheckMessages.Features_notApplicable,
							feature.getName())));
				}
				for (IFeature required : requiredOf(feature)) {
					if (!features.contains(required))
						status.add(new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(
								InstallCheckMessages.Features_requiresNotSelected, feature.getName(), required.getName())));
				}
			}
		}
		featureSelectionStatus = status.isOK() ? Status.OK_STATUS : status;
		return featureSelectionStatus;
	}

	/**
	 * Whether the feature tree of this job opens expanded: null, because the descriptor has no
	 * such setting and the page decides.
	 */
	public Boolean expandFeatureTree() {
		return null;
	}

	/**
	 * Selects the features of the list as the user's, and the features they require (at any
	 * depth) as dependencies; those are added to the list. processedElements holds the features
	 * already handled.
	 */
	public void addDependsOnFeatures(Set processedElements, List features) {
		for (int i = 0; i < features.size(); i++) {
			IFeature feature = (IFeature) features.get(i);
			if (!processedElements.add(feature))
				continue;
			addFeature(feature);
			for (IFeature required : requiredOf(feature)) {
				if (!this.features.contains(required)) {
					this.features.add(required);
					dependencySelectedFeatures.add(required);
				}
				if (!features.contains(required))
					features.add(required);
			}
		}
		featureSelectionStatus = null;
	}

	/**
	 * The features that change with the feature: when selecting, the feature and the features it
	 * requires (at any depth) that can be selected, which the job then selects (the feature as the
	 * user's, the others as dependencies); nothing if it cannot be selected. When unselecting, the
	 * feature and the selected features that depend on it (at any depth), which are also put into
	 * uncheckedDependents; nothing if it is required. The selection itself is left to the caller
	 * then.
	 */
	public List findClosure(IFeature feature, boolean select, Set uncheckedDependents, int selectMode) {
		List<IFeature> closure = new ArrayList<IFeature>();
		if (select) {
			if (!canBeSelected(feature))
				return closure;
			closure.add(feature);
			addFeature(feature);
			addRequired(feature, closure);
		} else {
			if (!canBeRemoved(feature))
				return closure;
			closure.add(feature);
			dependencySelectedFeatures.remove(feature);
			addDependents(feature, closure, uncheckedDependents);
		}
		featureSelectionStatus = null;
		return closure;
	}

	/**
	 * The features of the group (at any depth) that change with it. selectMode 1 selects the
	 * recommended features, any other mode all features that can be selected; required features
	 * are always part of a selection. Unselecting takes all features that can be removed and the
	 * selected features that depend on them. As for a single feature, a selection is made here.
	 */
	public List findClosure(IFeatureGroup group, boolean select, Set uncheckedDependents, int selectMode) {
		List<IFeature> closure = new ArrayList<IFeature>();
		for (IFeature feature : allFeatures(group)) {
			if (closure.contains(feature))
				continue;
			if (select) {
				boolean wanted = feature.isRequired() || selectMode != 1 || isFeatureOrGroupRecommended(feature);
				if (!wanted || !canBeSelected(feature))
					continue;
				closure.add(feature);
				if (!dependencySelectedFeatures.contains(feature))
					addFeature(feature);
				addRequired(feature, closure);
			} else if (canBeRemoved(feature)) {
				closure.add(feature);
				dependencySelectedFeatures.remove(feature);
				addDependents(feature, closure, uncheckedDependents);
			}
		}
		featureSelectionStatus = null;
		return closure;
	}

	/**
	 * The selected features that cannot stay with those of the list: their siblings in groups
	 * whose children exclude each other.
	 */
	public List findExclusionFeatures(List features) {
		List<IFeature> exclusion = new ArrayList<IFeature>();
		for (Object item : features) {
			if (!(item instanceof IFeature))
				continue;
			IFeatureGroup parent = ((IFeature) item).getParent();
			if (parent == null || !parent.hasMutuallyExclusiveChildren())
				continue;
			for (Object sibling : parent.getFeatures()) {
				if (sibling != item && !features.contains(sibling) && this.features.contains(sibling)
						&& !exclusion.contains(sibling))
					exclusion.add((IFeature) sibling);
			}
		}
		return exclusion;
	}

	/** Whether the feature applies (its applicability status is not an error). */
	public boolean canBeSelected(IFeature feature) {
		return !getFeatureOrGroupApplicabilityStatus(feature).matches(IStatus.ERROR);
	}

	/** Whether one of the group's features (at any depth) can be selected. */
	public boolean canBeSelected(IFeatureGroup group) {
		for (IFeature feature : allFeatures(group)) {
			if (canBeSelected(feature))
				return true;
		}
		return false;
	}

	/** Whether the feature may be left out: required features may not. */
	public boolean canBeRemoved(IFeature feature) {
		return !feature.isRequired();
	}

	/**
	 * OK for a feature of the job's offering: the descriptor gives features no platform or
	 * language filters, so each applies; an ERROR for a feature of another offering.
	 */
	public IStatus getFeatureOrGroupApplicabilityStatus(IFeature feature) {
		IOffering offering = getOffering();
		if (offering != null && allFeatures(offering.getFeatureGroup()).contains(feature))
			return Status.OK_STATUS;
		return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(InstallCheckMessages.Features_notApplicable,
				feature.getName()));
	}

	/** OK when one of the group's features applies (or the group has none), else the first problem. */
	public IStatus getFeatureOrGroupApplicabilityStatus(IFeatureGroup group) {
		IStatus first = Status.OK_STATUS;
		for (IFeature feature : allFeatures(group)) {
			IStatus status = getFeatureOrGroupApplicabilityStatus(feature);
			if (status.isOK())
				return status;
			if (first.isOK())
				first = status;
		}
		return first;
	}

	/**
	 * The problems of the feature beyond its applicability: OK, or a WARNING when a feature it
	 * requires does not apply.
	 */
	public IStatus getFeatureOrGroupAuxiliaryApplicabilityStatus(IFeature feature) {
		for (IFeature required : requiredOf(feature)) {
			if (!canBeSelected(required))
				return new Status(IStatus.WARNING, Agent.PI_AGENT, NLS.bind(InstallCheckMessages.Features_requiresNotApplicable,
						feature.getName(), required.getName()));
		}
		return Status.OK_STATUS;
	}

	/** Whether the feature is required or selected by default in the descriptor. */
	public boolean isFeatureOrGroupRecommended(IFeature feature) {
		if (feature.isRequired())
			return true;
		IOffering offering = getOffering();
		return offering != null
				&& AgentInstaller.defaultFeatures(AgentInstaller.elementOf(offering)).contains(feature.getIdentity().getId());
	}

	/** Whether one of the group's features (at any depth) is recommended. */
	public boolean isFeatureOrGroupRecommended(IFeatureGroup group) {
		for (IFeature feature : allFeatures(group)) {
			if (isFeatureOrGroupRecommended(feature))
				return true;
		}
		return false;
	}

	public boolean isFeatureOrGroupVisible(IFeature feature) {
		return feature.isVisible();
	}

	public boolean isFeatureOrGroupVisible(IFeatureGroup group) {
		return group.isVisible();
	}

	/** The features of the group and of its groups, in order. */
	private static List<IFeature> allFeatures(IFeatureGroup group) {
		List<IFeature> result = new ArrayList<IFeature>();
		if (group == null)
			return result;
		for (Object child : group.getChildren()) {
			if (child instanceof IFeatureGroup)
				result.addAll(allFeatures((IFeatureGroup) child));
			else if (child instanceof IFeature)
				result.add((IFeature) child);
		}
		return result;
	}

	private static IFeature findFeature(IOffering offering, String id) {
		for (IFeature feature : allFeatures(offering.getFeatureGroup())) {
			if (feature.getIdentity().getId().equals(id))
				return feature;
		}
		return null;
	}

	private static IFeature[] requiredOf(IFeature feature) {
		try {
			return feature.getRequiredFeatures();
		} catch (IllegalFeatureStateException e) {
			return new IFeature[0];
		}
	}

	private static IFeature[] dependentsOf(IFeature feature) {
		try {
			return feature.getDependentFeatures();
		} catch (IllegalFeatureStateException e) {
			return new IFeature[0];
		}
	}

	/** Adds the features the feature requires (at any depth) to the closure and selects them as dependencies. */
	private void addRequired(IFeature feature, List<IFeature> closure) {
		for (IFeature required : requiredOf(feature)) {
			if (closure.contains(required) || !canBeSelected(required))
				continue;
			closure.add(required);
			if (!features.contains(required)) {
				features.add(required);
				dependencySelectedFeatures.add(required);
			}
			addRequired(required, closure);
		}
	}

	/** Adds the selected features that depend on the feature (at any depth) to the closure and to unchecked. */
	private void addDependents(IFeature feature, List<IFeature> closure, Set unchecked) {
		for (IFeature dependent : dependentsOf(feature)) {
			if (closure.contains(dependent) || !features.contains(dependent))
				continue;
			closure.add(dependent);
			dependencySelectedFeatures.remove(dependent);
			if (unchecked != null)
				unchecked.add(dependent);
			addDependents(dependent, closure, unchecked);
		}
	}
}
