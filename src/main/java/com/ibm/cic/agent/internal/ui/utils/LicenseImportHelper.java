/*
 * Turns a license kit jar chosen by the user into an install job targeting the agent's license
 * profile. The jar's directory and name become a "Jar" repository added to the given group and
 * marked with the isLicenseKit site property. The first offering in that repository is resolved,
 * and the job is an update if the license profile already has that offering installed, otherwise a
 * fresh install. The job gets all of the offering's feature group children and the license
 * profile.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.internal.ui.wizards.AbstractJob;
import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.internal.ui.wizards.InstallOfferingJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.wizards.UpdateOfferingJob;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.JarRepository;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class LicenseImportHelper {

	/**
	 * Site property key that marks a repository as coming from a license kit.
	 */
	public static final String IS_LICENSE_KIT = "isLicenseKit";
	
	/**
	 * Get the string used to filter files in a file browser.
	 */
	public static final String LUMKIT_EXTENSION = "*.jar";

	/**
	 * Creates an install offering job for the chosen license kit
	 * 
	 * @param repoGroup the repo group to create the job from
	 * @param zipfile the license kit 
	 */
	public InstallOfferingJob getInstallJob(IRepositoryGroup repoGroup, File zipfile)
	{
		// The jar's parent directory is the repository location and its file name is the
		// repository name.
		String zipfilename = zipfile.getName();
		String zipfiledir = zipfile.getParent();
		
		IRepositoryInfo repInfo = repoGroup.createRepositoryInfo(zipfilename,
				"Jar","0.0.0.1", new CicFileLocation(zipfiledir), null);
		
		// If adding the repository fails, the exceptions are only printed and this freshly
		// constructed JarRepository stays in place, so the offering lookup below runs against it.
		IRepository repository = new JarRepository();
		try {
			repository = repoGroup.addOrCreateRepository(repInfo);
			repository.getSiteProperties().setProperty(IS_LICENSE_KIT, "true");
		} catch (CoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Agent agent = AgentUI.getDefault().getAgent();
		IProgressMonitor pm = new NullProgressMonitor();
		
		// A no-op progress monitor is used, so this lookup and the resolve below report no
		// progress to the user.
		List offerings = repository.getAllOfferings(pm);
		
		// Only the first offering in the kit is used; any others are ignored.
		if (offerings.size() > 0)
		{
			IOffering offering = (IOffering)offerings.get(0);
			
			// The resolve status is passed to the global logger's statusNotOK, and the method
			// carries on regardless.
			Logger.getGlobalLogger().statusNotOK( RepositoryUtils.resolve(offering, pm));
		
			Profile licprofile = Profile.getLicenseProfile(agent);
					
			IOffering installed = agent.getInstalledOffering(licprofile, offering.getIdentity());
			AbstractJob job;
			// An offering with the same identity already in the license profile means an update
			// job; otherwise a new install job is created.
			if (installed != null) {
				job = new UpdateOfferingJob(licprofile, offering);
			}
			else {
				job = new InstallOfferingJob(offering);
			}
			((InstallOfferingJob)job).setFeatures(offering.getFeatureGroup().getChildren());
			((InstallOfferingJob)job).setProfile(licprofile);
			
			return (InstallOfferingJob)job;
			
		}
		// A kit whose repository holds no offerings gives null, which callers must handle.
		return null;
	}
	
	
}
