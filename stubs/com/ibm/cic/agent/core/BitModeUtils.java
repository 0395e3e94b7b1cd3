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

	public static boolean isBitModeApplicable(Profile profile, IOffering[] offerings) {
		throw new UnsupportedOperationException("BitModeUtils.isBitModeApplicable"); //-NLS-1$
	}

	public static String getProfileInstallLocationForBitMode(Profile profile) {
		throw new UnsupportedOperationException("BitModeUtils.getProfileInstallLocationForBitMode"); //-NLS-1$
	}

	public static void setProfilePlatformProperties(Profile profile, AgentJob[] jobs, String arch) {
		throw new UnsupportedOperationException("BitModeUtils.setProfilePlatformProperties"); //-NLS-1$
	}

	public static void initializeProfilePlatformProperties(Profile profile, AgentJob[] jobs) {
		throw new UnsupportedOperationException("BitModeUtils.initializeProfilePlatformProperties"); //-NLS-1$
	}

	public static String getRecommendedProfileArch(AgentJob[] jobs) {
		throw new UnsupportedOperationException("BitModeUtils.getRecommendedProfileArch"); //-NLS-1$
	}

	/**
	 * OK when the offering installs on this machine: its operating systems ("offering.supportedOS")
	 * and platforms ("offering.platforms"; unset = any) hold this os and arch; else an ERROR.
	 */
	public static IStatus checkSupportedPlatforms(IOffering offering) {
		return AgentUpdates.checkPlatform(offering, null);
	}

	public static IStatus checkSupportedPlatformsInOfferingOrFix(IOfferingOrFix offeringOrFix) {
		throw new UnsupportedOperationException("BitModeUtils.checkSupportedPlatformsInOfferingOrFix"); //-NLS-1$
	}

	/**
	 * OK when the fix's platforms (property "offering.platforms"; unset = any) hold the package
	 * group's os and arch, else an ERROR.
	 */
	public static IStatus checkSupportedPlatformsAgainstProfile(IFix fix, Profile profile) {
		return AgentUpdates.checkPlatform(fix, profile);
	}

	public static IStatus checkSupportedPlatformsInOfferingOrFixAgainstProfile(IFix fix, Profile profile) {
		throw new UnsupportedOperationException("BitModeUtils.checkSupportedPlatformsInOfferingOrFixAgainstProfile"); //-NLS-1$
	}

	public static IStatus checkFixBitModeSupportedAgainstProfile(List<IFix> fixes, Profile profile) {
		throw new UnsupportedOperationException("BitModeUtils.checkFixBitModeSupportedAgainstProfile"); //-NLS-1$
	}

	public static boolean checkFixSupportedPlatforms(IFix fix, IOffering offering) {
		throw new UnsupportedOperationException("BitModeUtils.checkFixSupportedPlatforms"); //-NLS-1$
	}

	public static boolean checkSupportsSpecificPlatform(IFix fix, String os, String arch) {
		throw new UnsupportedOperationException("BitModeUtils.checkSupportsSpecificPlatform"); //-NLS-1$
	}

	public static IStatus checkBitnessConflict(List<? extends AgentJob> jobs) {
		throw new UnsupportedOperationException("BitModeUtils.checkBitnessConflict"); //-NLS-1$
	}

	public static IStatus check64bitImSupported(AgentJob[] jobs) {
		throw new UnsupportedOperationException("BitModeUtils.check64bitImSupported"); //-NLS-1$
	}
}
