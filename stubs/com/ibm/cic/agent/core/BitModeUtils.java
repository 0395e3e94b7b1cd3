/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * 32-bit and 64-bit installs: the bit mode of the running agent and of the platform are read here; the
 * checks against what offerings, fixes and profiles support are not done yet.
 */
package com.ibm.cic.agent.core;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;

public class BitModeUtils {

	private BitModeUtils() {
	}

	public static String get32bitArch() {
		return Platform.ARCH_X86;
	}

	public static String get64bitArch() {
		return Platform.ARCH_X86_64;
	}

	/** Whether the running agent is a 64-bit program. */
	public static boolean is64bitIM() {
		String model = System.getProperty("sun.arch.data.model"); //-NLS-1$
		if (model != null) {
			return "64".equals(model); //-NLS-1$
		}
		return System.getProperty("os.arch", "").endsWith("64"); //-NLS-1$ //-NLS-2$ //-NLS-3$
	}

	/** Whether packages can be installed in either bit mode here: x86_64 Windows or Linux. */
	public static boolean isMultiBitModePlatform() {
		String os = Platform.getOS();
		return Platform.ARCH_X86_64.equals(Platform.getOSArch())
				&& (Platform.OS_WIN32.equals(os) || Platform.OS_LINUX.equals(os));
	}

	public static String getBitModeText(int bits) {
		return bits == 64 ? Messages.BitMode_64bit : Messages.BitMode_32bit;
	}

	public static String getBitModeTextOfIM() {
		return getBitModeText(is64bitIM() ? 64 : 32);
	}

	/** The bit mode of the profile, from its architecture. */
	public static String getBitModeText(Profile profile) {
		String arch = profile.getArch();
		return getBitModeText(arch != null && arch.endsWith("64") ? 64 : 32); //-NLS-1$
	}

	/**
	 * Whether the bit mode of the package group is worth telling: the platform installs in either
	 * bit mode and the group has an architecture.
	 */
	public static boolean isBitModeApplicable(Profile profile) {
		return isMultiBitModePlatform() && profile != null && profile.getArch() != null;
	}

	/**
	 * Whether a bit mode can be chosen for the package group: the platform installs in either bit
	 * mode and each offering supports both on this operating system (platforms unset: any).
	 */
	public static boolean isBitModeApplicable(Profile profile, IOffering[] offerings) {
		if (!isMultiBitModePlatform() || profile == null)
			return false;
		for (IOffering offering : offerings) {
			if (!InstallChecks.supportsArch(offering, get32bitArch()) || !InstallChecks.supportsArch(offering, get64bitArch()))
				return false;
		}
		return true;
	}

	/** The install location for the group's bit mode: one folder serves both bit modes here. */
	public static String getProfileInstallLocationForBitMode(Profile profile) {
		return profile.getInstallLocation();
	}

	/** Sets the package group's operating system (this one) and architecture. */
	public static void setProfilePlatformProperties(Profile profile, AgentJob[] jobs, String arch) {
		profile.setData(Profile.DATA_OS, Platform.getOS());
		profile.setData(Profile.DATA_ARCH, arch);
	}

	/** Gives a package group without an architecture the one recommended for the jobs. */
	public static void initializeProfilePlatformProperties(Profile profile, AgentJob[] jobs) {
		if (profile.getArch() == null || profile.getArch().length() == 0)
			setProfilePlatformProperties(profile, jobs, getRecommendedProfileArch(jobs));
	}

	/**
	 * The 64-bit architecture when every offering of the jobs supports it on this operating
	 * system, else the 32-bit one when they all support that, else this machine's.
	 */
	public static String getRecommendedProfileArch(AgentJob[] jobs) {
		boolean bits64 = true;
		boolean bits32 = true;
		for (AgentJob job : jobs) {
			if (job.getOffering() == null)
				continue;
			bits64 &= InstallChecks.supportsArch(job.getOffering(), get64bitArch());
			bits32 &= InstallChecks.supportsArch(job.getOffering(), get32bitArch());
		}
		return bits64 ? get64bitArch() : bits32 ? get32bitArch() : Platform.getOSArch();
	}

	/**
	 * OK when the offering installs on this machine: its operating systems ("offering.supportedOS")
	 * and platforms ("offering.platforms"; unset = any) hold this os and arch; else an ERROR.
	 */
	public static IStatus checkSupportedPlatforms(IOffering offering) {
		return AgentUpdates.checkPlatform(offering, null);
	}

	/** As {@link #checkSupportedPlatforms(IOffering)}, for an offering or a fix. */
	public static IStatus checkSupportedPlatformsInOfferingOrFix(IOfferingOrFix offeringOrFix) {
		return AgentUpdates.checkPlatform(offeringOrFix, null);
	}

	/**
	 * OK when the fix's platforms (property "offering.platforms"; unset = any) hold the package
	 * group's os and arch, else an ERROR.
	 */
	public static IStatus checkSupportedPlatformsAgainstProfile(IFix fix, Profile profile) {
		return AgentUpdates.checkPlatform(fix, profile);
	}

	/** As {@link #checkSupportedPlatformsAgainstProfile(IFix, Profile)}. */
	public static IStatus checkSupportedPlatformsInOfferingOrFixAgainstProfile(IFix fix, Profile profile) {
		return AgentUpdates.checkPlatform(fix, profile);
	}

	/** OK when each fix supports the package group's platform, else the problem or a multi-status of them. */
	public static IStatus checkFixBitModeSupportedAgainstProfile(List<IFix> fixes, Profile profile) {
		return InstallChecks.checkFixesAgainstProfile(fixes, profile);
	}

	/** Whether the fix supports the platform the offering is installed on here (this machine's). */
	public static boolean checkFixSupportedPlatforms(IFix fix, IOffering offering) {
		return AgentUpdates.checkPlatform(fix, null).isOK();
	}

	/** Whether the fix's operating systems and platforms (unset: any) hold the given one. */
	public static boolean checkSupportsSpecificPlatform(IFix fix, String os, String arch) {
		java.util.Set<String> systems = com.ibm.cic.common.core.model.utils.OfferingProperty.getListProperty(fix,
				com.ibm.cic.common.core.model.utils.OfferingProperty.SUPPORTED_OS);
		if (!systems.isEmpty() && !systems.contains(os))
			return false;
		String platforms = com.ibm.cic.common.core.model.utils.OfferingProperty.getProperty(fix,
				com.ibm.cic.common.core.model.utils.OfferingProperty.PLATFORMS);
		return platforms == null || platforms.trim().length() == 0
				|| new com.ibm.cic.common.core.model.utils.PlatformFilter(platforms).matchesPlatform(os, arch).isOK();
	}

	/**
	 * OK when the jobs' offerings and fixes share a bit mode of this operating system they all
	 * support (by their platforms), else an ERROR naming them.
	 */
	public static IStatus checkBitnessConflict(List<? extends AgentJob> jobs) {
		return InstallChecks.checkBitnessConflict(jobs);
	}

	/**
	 * OK unless the agent runs as a 64-bit program and an offering of the jobs names platforms
	 * ("offering.platforms") none of which is the 64-bit one of this operating system: then an
	 * ERROR for each such offering.
	 */
	public static IStatus check64bitImSupported(AgentJob[] jobs) {
		if (jobs == null || !is64bitIM()) {
			return org.eclipse.core.runtime.Status.OK_STATUS;
		}
		List<IStatus> problems = new java.util.ArrayList<IStatus>();
		for (AgentJob job : jobs) {
			IOffering offering = job.getOffering();
			String platforms = offering == null ? null
					: com.ibm.cic.common.core.model.utils.OfferingProperty.getProperty(offering,
							com.ibm.cic.common.core.model.utils.OfferingProperty.PLATFORMS);
			if (platforms == null || platforms.trim().length() == 0) {
				continue;
			}
			if (!new com.ibm.cic.common.core.model.utils.PlatformFilter(platforms).matchesPlatform(Platform.getOS(),
					get64bitArch()).isOK()) {
				problems.add(new org.eclipse.core.runtime.Status(IStatus.ERROR, Agent.PI_AGENT, org.eclipse.osgi.util.NLS.bind(
						Messages.BitMode_64bitAgentNotSupported, AgentInstaller.label(offering), platforms)));
			}
		}
		return AgentInstaller.combine(problems, Messages.BitMode_64bitAgentProblems);
	}
}
