/*
 * Turns a license kit jar chosen by the user into an install job. getImportLicenseJob shows a file
 * dialog limited to jars and passes the chosen file to getInstallJob. getInstallJob registers the
 * jar's directory in the agent's repository group as a jar repository and tags it as a license
 * kit. It then builds a job for the repository's first offering, with all of that offering's
 * features and the agent's license profile as the target. Both methods return null when the dialog
 * is cancelled or the kit has no offering.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.JarRepository;
import com.ibm.cic.common.core.repository.RepositoryUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;

public class LicenseImportHelper {

	public static final String IS_LICENSE_KIT = "isLicenseKit"; //$NON-NLS-1$
	public static final String LUMKIT_EXTENSION = "*.jar"; //$NON-NLS-1$

	public InstallOfferingJob getImportLicenseJob() {
		IWorkbenchWindow wbw = AgentUI.getActiveWorkbenchWindow();
		FileDialog fileDialog = new FileDialog(wbw.getShell(), SWT.NONE);
		fileDialog.setFilterExtensions(new String[] { LUMKIT_EXTENSION });
		// open returns null on cancel, which leads to the null return below.
		String text = fileDialog.open();
		if (text != null) {

			File zipfile = new File(text);
			return getInstallJob(zipfile);
		}
		return null;
	}

	/**
	 * Creates an install job for the licenses
	 * @param zipfile
	 * @return Install job populated for the IP and profile, or null if the kit has no offering
	 */
	public InstallOfferingJob getInstallJob(File zipfile) {
		String zipfilename = zipfile.getName();
		String zipfiledir = zipfile.getParent();
		Agent agent = AgentUI.getDefault().getAgent();
		IRepositoryGroup repogrp = agent.getRepositoryGroup();
		// The repository is described by the jar's file name plus its parent directory as the
		// location.
		IRepositoryInfo repInfo = repogrp.createRepositoryInfo(zipfilename, JarRepository.REPOSITORY_TYPE, JarRepository.REPOSITORY_VERSION, new CicFileLocation(zipfiledir), null);
		// The empty JarRepository stays in o when adding fails, so the cast and getAllOfferings
		// below still run on an object.
		Object o = new JarRepository();
		try {
			o = repogrp.addOrCreateRepository(repInfo);
			((IRepository) o).getSiteProperties().setProperty(IS_LICENSE_KIT, "true"); //$NON-NLS-1$

		} catch (CoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		IProgressMonitor pm = new NullProgressMonitor();
		List offerings = ((IRepository) o).getAllOfferings(pm);
		if (offerings.size() > 0) {
			// Only the first offering is used; any others in the kit are ignored.
			IOffering offering = (IOffering) offerings.get(0);

			// resolve the offering before building the job
			RepositoryUtils.resolve(offering, pm);

			InstallOfferingJob job = new InstallOfferingJob(offering);
			// Every child of the offering's feature group is selected for install.
			job.setFeatures(offering.getFeatureGroup().getChildren());

			Profile licprofile = Profile.getLicenseProfile(agent);
			job.setProfile(licprofile);

			return job;

		}
		return null;
	}
}
