/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Record mode (-record FILE): the response file of the jobs the agent ran in this run, and the helpers the
 * response-file generators share.
 */
package com.ibm.cic.agent.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.ibm.cic.agent.core.AgentJob.AgentJobType;
import com.ibm.cic.agent.core.internal.response.Messages;
import com.ibm.cic.agent.core.internal.response.Response;
import com.ibm.cic.common.core.internal.repository.RepositoryInfo;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.JarRepository;

final class ResponseFileRecorder {

	/** The jobs recorded so far in this run, in the order they ran. */
	private final List<AgentJob> recorded = new ArrayList<AgentJob>();

	/**
	 * Adds the jobs to those recorded in this run and writes the response file of all of them.
	 *
	 * @return OK, or the ERROR saying why the file cannot be written
	 */
	synchronized IStatus record(AgentJob[] jobs, File file) {
		recorded.addAll(Arrays.asList(jobs));
		try {
			toResponse(recorded).write(file);
			Agent.getLogger().info(Messages.Record_written, file.getAbsolutePath());
			return Status.OK_STATUS;
		} catch (CoreException e) {
			Agent.getLogger().status(e.getStatus());
			return e.getStatus();
		}
	}

	/**
	 * The response that runs the jobs again: the wizard their kinds make (only uninstall jobs:
	 * uninstall; a rollback or update among them: rollback, update; a modify job or a modify step,
	 * i.e. a job with feature ids: modify; else install), the repositories their packages come
	 * from, their package groups and their packages with the selected features.
	 */
	static Response toResponse(Collection<AgentJob> jobs) {
		Set<AgentJobType> types = EnumSet.noneOf(AgentJobType.class);
		boolean modifySteps = false;
		for (AgentJob job : jobs) {
			types.add(job.getType());
			modifySteps |= job.getFeatureIds() != null;
		}
		int subMode;
		if (!types.isEmpty() && types.equals(EnumSet.of(AgentJobType.UNINSTALL_JOB))) {
			subMode = 1;
		} else if (types.contains(AgentJobType.ROLLBACK_JOB)) {
			subMode = 4;
		} else if (types.contains(AgentJobType.UPDATE_JOB)) {
			subMode = 3;
		} else if (types.contains(AgentJobType.MODIFY_JOB) || modifySteps
				|| types.contains(AgentJobType.UNINSTALL_JOB)) {
			subMode = 2;
		} else {
			subMode = 0;
		}
		Response response = new Response(subMode);
		Set<String> added = new LinkedHashSet<String>();
		for (AgentJob job : jobs) {
			IOfferingOrFix x = job.getOfferingOrFix();
			if (x == null || x.getIdentity() == null) {
				continue;
			}
			Profile profile = job.getProfile();
			String version = x.getVersion() == null ? null : x.getVersion().toString();
			String profileId = profile == null ? null : profile.getProfileId();
			if (!added.add((x instanceof IFix) + "|" + x.getIdentity().getId() + '|' + version + '|' + profileId)) { //$NON-NLS-1$
				continue;
			}
			IRepository repository = x.getRepository();
			if (repository != null) {
				response.addRepository(repository.getLocationStr());
			}
			if (profile != null) {
				addProfile(response, profile);
			}
			String features = null;
			if (subMode == 0 || subMode == 3) {
				features = featureIds(job.getFeatures());
			}
			response.addPackage(x instanceof IFix, x.getIdentity().getId(), version, profileId, features);
		}
		return response;
	}

	/**
	 * Adds the package group with its data, except the shared resources location: that one belongs
	 * to the machine and is chosen on its own page of the install.
	 */
	static void addProfile(Response response, Profile profile) {
		java.util.Map<String, String> data = profile.getAllData();
		data.remove(Profile.DATA_CACHE_LOCATION);
		response.addProfile(profile.getProfileId(), profile.getInstallLocation(), data);
	}

	/** The ids of the features, comma separated, or null when there are none. */
	static String featureIds(Collection features) {
		StringBuffer ids = new StringBuffer();
		for (Object o : features) {
			IFeature feature = (IFeature) o;
			if (feature.getIdentity() == null) {
				continue;
			}
			if (ids.length() > 0) {
				ids.append(',');
			}
			ids.append(feature.getIdentity().getId());
		}
		return ids.length() == 0 ? null : ids.toString();
	}

	/** The location a recorded repository info names (a jar by its path), or null. */
	static String location(String serializedInfo) {
		if (serializedInfo == null) {
			return null;
		}
		IRepositoryInfo info = RepositoryInfo.deserialize(serializedInfo);
		String location = info.getLocationStr();
		if (location != null && JarRepository.REPOSITORY_TYPE.equals(info.getType()) && info.getName() != null) {
			File jar = new File(location, info.getName());
			if (jar.isFile()) {
				return jar.getPath();
			}
		}
		return location;
	}
}
