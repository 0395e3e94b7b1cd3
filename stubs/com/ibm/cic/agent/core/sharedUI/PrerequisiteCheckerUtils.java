/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.agent.core.sharedUI;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Checks the prerequisites of the features the jobs select: each selected feature's required features
 * (IFeature.getRequiredFeatures) must be selected too.
 */
public class PrerequisiteCheckerUtils {

	private PrerequisiteCheckerUtils() {
	}

	/**
	 * Checks the features of the selected jobs and returns one status object per offering.
	 * @param showInternalVersion whether versions are shown in their internal form
	 * @param singleProfileInstall whether this is an install into one profile
	 */
	public static List validateFeatures(IProgressMonitor monitor, List selectedJobs, boolean showInternalVersion,
			boolean singleProfileInstall) {
		// A selected feature whose required feature is not selected fails; uninstall jobs select nothing.
		List result = new java.util.ArrayList();
		for (Object element : selectedJobs) {
			com.ibm.cic.agent.core.AgentJob job = (com.ibm.cic.agent.core.AgentJob) element;
			if (job.getOffering() == null || job.getType() == com.ibm.cic.agent.core.AgentJob.AgentJobType.UNINSTALL_JOB) {
				continue;
			}
			List<com.ibm.cic.common.core.model.IFeature> selected = job.getFeatures();
			List featureStatuses = new java.util.ArrayList();
			com.ibm.cic.common.core.utils.CicMultiStatus offeringStatus = com.ibm.cic.common.core.utils.Statuses.ST
					.createMultiStatus(NLS.bind(Messages.PrerequisiteChecker_offeringProblems,
							com.ibm.cic.common.core.model.utils.OfferingUtil.getOfferingOrFixLabel(job.getOffering(), showInternalVersion)));
			for (com.ibm.cic.common.core.model.IFeature feature : selected) {
				com.ibm.cic.common.core.model.IFeature[] required;
				try {
					required = feature.getRequiredFeatures();
				} catch (com.ibm.cic.common.core.model.IllegalFeatureStateException e) {
					required = new com.ibm.cic.common.core.model.IFeature[0];
				}
				for (com.ibm.cic.common.core.model.IFeature need : required) {
					if (!selected.contains(need)) {
						IStatus status = com.ibm.cic.common.core.utils.Statuses.ERROR.get(Messages.PrerequisiteChecker_featureNeeds,
								feature.getName(), need.getName());
						offeringStatus.add(status);
						featureStatuses.add(new com.ibm.cic.agent.internal.ui.utils.FeatureStatus(feature.getName(), status));
					}
				}
			}
			if (!featureStatuses.isEmpty()) {
				result.add(new com.ibm.cic.agent.internal.ui.utils.OfferingFeatureStatus(job.getOffering(), offeringStatus,
						featureStatuses, new java.util.ArrayList()));
			}
		}
		return result;
	}
}
