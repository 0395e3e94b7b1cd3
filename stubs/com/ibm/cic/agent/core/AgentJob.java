/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * A job holds what one install, update, modify, uninstall or rollback step works on: its type, offering or fix,
 * profile and selected features.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The feature rules, which need the engine's feature model, are left to the install issue.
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
	/** The job's state as the engine last reported it; a new job has no problem. */
	private IStatus status = Status.OK_STATUS;

	public AgentJob(AgentJobType type, IOfferingOrFix offeringOrFix, Profile profile) {
		this.type = type;
		this.offeringOrFix = offeringOrFix;
		this.profile = profile;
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

	public IStatus checkOfferingApplicability() {
		throw new UnsupportedOperationException("AgentJob.checkOfferingApplicability"); //$NON-NLS-1$
	}

	public IOffering getPEKOffering() {
		throw new UnsupportedOperationException("AgentJob.getPEKOffering"); //$NON-NLS-1$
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
	}

	/**
	 * Unselects a feature, however it was selected.
	 */
	public void removeFeature(IFeature feature) {
		features.remove(feature);
		userSelectedFeatures.remove(feature);
		dependencySelectedFeatures.remove(feature);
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

	public void resetFeatures() {
		throw new UnsupportedOperationException("AgentJob.resetFeatures"); //$NON-NLS-1$
	}

	public void resetFeatureStatus() {
		throw new UnsupportedOperationException("AgentJob.resetFeatureStatus"); //$NON-NLS-1$
	}

	public IStatus getFeatureSelectionStatus() {
		throw new UnsupportedOperationException("AgentJob.getFeatureSelectionStatus"); //$NON-NLS-1$
	}

	public Boolean expandFeatureTree() {
		throw new UnsupportedOperationException("AgentJob.expandFeatureTree"); //$NON-NLS-1$
	}

	public void addDependsOnFeatures(Set processedElements, List features) {
		throw new UnsupportedOperationException("AgentJob.addDependsOnFeatures"); //$NON-NLS-1$
	}

	public List findClosure(IFeature feature, boolean select, Set uncheckedDependents, int selectMode) {
		throw new UnsupportedOperationException("AgentJob.findClosure"); //$NON-NLS-1$
	}

	public List findClosure(IFeatureGroup group, boolean select, Set uncheckedDependents, int selectMode) {
		throw new UnsupportedOperationException("AgentJob.findClosure"); //$NON-NLS-1$
	}

	public List findExclusionFeatures(List features) {
		throw new UnsupportedOperationException("AgentJob.findExclusionFeatures"); //$NON-NLS-1$
	}

	public boolean canBeSelected(IFeature feature) {
		throw new UnsupportedOperationException("AgentJob.canBeSelected"); //$NON-NLS-1$
	}

	public boolean canBeSelected(IFeatureGroup group) {
		throw new UnsupportedOperationException("AgentJob.canBeSelected"); //$NON-NLS-1$
	}

	public boolean canBeRemoved(IFeature feature) {
		throw new UnsupportedOperationException("AgentJob.canBeRemoved"); //$NON-NLS-1$
	}

	public IStatus getFeatureOrGroupApplicabilityStatus(IFeature feature) {
		throw new UnsupportedOperationException("AgentJob.getFeatureOrGroupApplicabilityStatus"); //$NON-NLS-1$
	}

	public IStatus getFeatureOrGroupApplicabilityStatus(IFeatureGroup group) {
		throw new UnsupportedOperationException("AgentJob.getFeatureOrGroupApplicabilityStatus"); //$NON-NLS-1$
	}

	public IStatus getFeatureOrGroupAuxiliaryApplicabilityStatus(IFeature feature) {
		throw new UnsupportedOperationException("AgentJob.getFeatureOrGroupAuxiliaryApplicabilityStatus"); //$NON-NLS-1$
	}

	public boolean isFeatureOrGroupRecommended(IFeature feature) {
		throw new UnsupportedOperationException("AgentJob.isFeatureOrGroupRecommended"); //$NON-NLS-1$
	}

	public boolean isFeatureOrGroupRecommended(IFeatureGroup group) {
		throw new UnsupportedOperationException("AgentJob.isFeatureOrGroupRecommended"); //$NON-NLS-1$
	}

	public boolean isFeatureOrGroupVisible(IFeature feature) {
		throw new UnsupportedOperationException("AgentJob.isFeatureOrGroupVisible"); //$NON-NLS-1$
	}

	public boolean isFeatureOrGroupVisible(IFeatureGroup group) {
		throw new UnsupportedOperationException("AgentJob.isFeatureOrGroupVisible"); //$NON-NLS-1$
	}
}
