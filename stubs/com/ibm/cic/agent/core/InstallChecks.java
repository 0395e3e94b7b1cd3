/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The checks Agent runs on offerings before an install: user interface, feature relations,
 * and the agent bundles offerings name (looked up among the bundles of the running program).
 */
package com.ibm.cic.agent.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.IllegalFeatureStateException;
import com.ibm.cic.common.core.model.utils.OfferingUtil;

final class InstallChecks {

	private InstallChecks() {
	}

	/**
	 * OK: this agent has only its desktop user interface, which every offering supports; the
	 * engine refuses offerings only under a web front end.
	 */
	static IStatus checkWebUISupported(IOfferingOrFix offeringOrFix) {
		return Status.OK_STATUS;
	}

	/**
	 * Checks that every feature the offering's features require is a feature the engine knows:
	 * one of this offering, or one installed in the profile.
	 */
	static IStatus computeAllFeaturesInterdependencies(Profile profile, IOffering offering) {
		List<IFeature> own = features(offering);
		Set installed = profile == null ? Collections.EMPTY_SET : Agent.getInstance().getInstalledFeatures(profile,
				offering);
		MultiStatus status = new MultiStatus(Agent.PI_AGENT, 0, NLS.bind(InstallCheckMessages.Features_selectionProblems,
				offering.getName()), null);
		for (IFeature feature : own) {
			for (IFeature required : required(feature)) {
				if (!own.contains(required) && !installed.contains(required))
					status.add(new Status(IStatus.WARNING, Agent.PI_AGENT, NLS.bind(
							InstallCheckMessages.Features_requiresNotApplicable, feature.getName(), required.getName())));
			}
		}
		return status.isOK() ? Status.OK_STATUS : status;
	}

	/**
	 * OK when each selected feature of the jobs has the features it requires selected in one of
	 * the jobs or installed in the job's profile; else an ERROR listing what is missing.
	 */
	static IStatus checkOfferingFeatureInterdependencies(List jobs) {
		Set<IFeature> selected = new HashSet<IFeature>();
		for (Object item : jobs)
			selected.addAll(((AgentJob) item).getFeatures());
		MultiStatus status = new MultiStatus(Agent.PI_AGENT, 0, "", null); //$NON-NLS-1$
		for (Object item : jobs) {
			AgentJob job = (AgentJob) item;
			IOffering offering = job.getOffering();
			if (offering == null)
				continue;
			Set installed = job.getProfile() == null ? Collections.EMPTY_SET : Agent.getInstance()
					.getInstalledFeatures(job.getProfile(), offering);
			for (IFeature feature : job.getFeatures()) {
				for (IFeature required : required(feature)) {
					if (!selected.contains(required) && !installed.contains(required))
						status.add(new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(
								InstallCheckMessages.Features_requiresNotSelected, feature.getName(), required.getName())));
				}
			}
		}
		if (status.isOK())
			return Status.OK_STATUS;
		return status.getChildren().length == 1 ? status.getChildren()[0] : status;
	}

	/**
	 * Finds the named bundles among the running program's bundles (the stand-in loads no bundles
	 * from repositories); an ERROR names the first one missing.
	 */
	static IStatus prepareAgentBundles(IOfferingOrFix offeringOrFix, String[] bundleIds) {
		for (String id : bundleIds) {
			if (findBundle(id) == null)
				return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(InstallCheckMessages.Bundles_notFound,
						offeringOrFix.getName(), id));
		}
		return Status.OK_STATUS;
	}

	static IStatus prepareAgentBundles(IOfferingOrFix offeringOrFix, ISelectionExpression.ISelectedByBundle[] bundles) {
		return prepareAgentBundles(offeringOrFix, OfferingUtil.getUniqueBundleIds(bundles));
	}

	/** OK: the bundles prepareAgentBundles finds belong to the running program, so nothing is unloaded. */
	static IStatus unloadAgentBundles(IOfferingOrFix offeringOrFix) {
		return Status.OK_STATUS;
	}

	/**
	 * OK: preparing reads nothing into memory beyond the offering itself (see
	 * RepositoryUtils.resolve) and loads no bundles, so nothing is released.
	 */
	static IStatus unprepare(AgentJob[] jobs) {
		return Status.OK_STATUS;
	}

	/**
	 * Each pre-check bundle must be a bundle of the running program whose named class loads;
	 * an ERROR names the first one that is not.
	 */
	static IStatus evaluateOfferingBundles(ISelectionExpression[] expressions, AgentJob job) {
		String name = job.getOfferingOrFix() == null ? "" : job.getOfferingOrFix().getName(); //$NON-NLS-1$
		for (ISelectionExpression expression : expressions) {
			if (!(expression instanceof ISelectionExpression.ISelectedByBundle))
				continue;
			ISelectionExpression.ISelectedByBundle byBundle = (ISelectionExpression.ISelectedByBundle) expression;
			Bundle bundle = findBundle(byBundle.getBundleId());
			if (bundle == null)
				return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(InstallCheckMessages.Bundles_notFound, name,
						byBundle.getBundleId()));
			if (byBundle.getClassName() != null) {
				try {
					bundle.loadClass(byBundle.getClassName());
				} catch (ClassNotFoundException e) {
					return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(InstallCheckMessages.Bundles_classNotLoaded,
							new Object[] { name, byBundle.getBundleId(), byBundle.getClassName() }), e);
				}
			}
		}
		return Status.OK_STATUS;
	}

	private static Bundle findBundle(String id) {
		Bundle own = FrameworkUtil.getBundle(InstallChecks.class);
		if (own == null || own.getBundleContext() == null)
			return null;
		for (Bundle bundle : own.getBundleContext().getBundles()) {
			if (bundle.getSymbolicName() != null && bundle.getSymbolicName().equals(id))
				return bundle;
		}
		return null;
	}

	private static List<IFeature> features(IOffering offering) {
		List<IFeature> result = new ArrayList<IFeature>();
		for (Object feature : offering.getFilteredFeatures(new IOffering.FeatureFilter() {
			public boolean canAccept(IFeature feature) {
				return true;
			}
		}))
			result.add((IFeature) feature);
		return result;
	}

	private static IFeature[] required(IFeature feature) {
		try {
			return feature.getRequiredFeatures();
		} catch (IllegalFeatureStateException e) {
			return new IFeature[0];
		}
	}
}
