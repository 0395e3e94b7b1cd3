package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.internal.ui.wizards.AbstractJob;
import com.ibm.cic.agent.core.CacheLocationManager;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.core.utils.DeviceSystem;
import com.ibm.cic.common.downloads.FormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class SpaceInfoUtils {
	
	/**
	 * @return the available space as a long
	 */
	public static long getAvailableSpaceInLong(String location) { 
		
		// A null or blank location gives 0 without touching the file system.
		if (location == null || location.trim().length() == 0){
			return 0;
		}
		
		return DeviceSystem.getFreeSpace(new File(location));
		
	}
	
	
	/**
	 * @return the available space as a String representation
	 */
	public static String getAvailableSpace(String location) { 
		long size = getAvailableSpaceInLong(location);
		
		// A size of -1 is shown as zero bytes rather than as a negative size.
		if (size == -1){
			return FormatUtil.formatBytes(0);
		}
		
		return FormatUtil.formatBytes(size);
	}
	
	/**
	 * @param location the location string
	 * 
	 * @return the mount point of the location, or an empty string if there is none
	 */
	public static String getLocationDevice(String location) {
		// A null location and a location without a mount point both give an empty string.
		if (location == null) {
			return ""; //$NON-NLS-1$
		}

		File path = DeviceSystem.getMountPoint(new File(location));
		if (path == null) {
			return ""; //$NON-NLS-1$
		}

		String absolutePath = path.getAbsolutePath();
		
		// A length of 1 keeps a root such as "/" intact; "/mnt/" becomes "/mnt".
		if (absolutePath.length() > 1 && absolutePath.endsWith(File.separator)) {
			//strip the trailing separator
			return absolutePath.substring(0, absolutePath.length()-1);
		}

		return absolutePath;
	}
	
	/**
	 * 
	 * @param jobs
	 * @return a profileJobListMap
	 */
	public static Map createProfileJobsMap(List jobs){
		
		// Jobs are grouped by profile, and each list keeps the input order. An empty list gives an
		// empty map; any element that is not an AbstractJob throws ClassCastException.
		Map profileJobListMap = new HashMap(); 
		
		for(int i = 0; i < jobs.size(); i++){
			AbstractJob job = (AbstractJob) jobs.get(i);
			
			Profile profile = job.getProfile();
			
			List jobList = (List)profileJobListMap.get(profile);
			
			if (jobList == null){
				jobList = new ArrayList();
				jobList.add(job);
				profileJobListMap.put(profile, jobList);
			}
			else{
				jobList.add(job);
			}
		}
		return profileJobListMap;
	}

	/**
	 * @param jobs the selected jobs
	 * @return the space the jobs need at the shared resources location: install size, temporary
	 *         size and total, as three Longs
	 */
	public static List getEclipseCacheLocationSizeListMap(List jobs, IProgressMonitor monitor) {
		// the agent lays every file of a job into its install location and keeps no shared
		// resources: nothing is needed at the shared resources location
		return sizeList(0, 0);
	}

	/**
	 * @param jobs the selected jobs
	 * @return for each volume of the jobs' install locations, the space needed there: install
	 *         size, temporary size and total, as a List of three Longs
	 */
	public static Map getInstallLocationDriveSizeListMap(List jobs, IProgressMonitor monitor) {
		Map profileJobs = createProfileJobsMap(jobs);
		Map result = new LinkedHashMap();
		for (Object o : profileJobs.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			Profile profile = (Profile) entry.getKey();
			List profileJobList = (List) entry.getValue();
			AbstractJob[] jobArray = (AbstractJob[]) profileJobList.toArray(new AbstractJob[profileJobList.size()]);
			long install = AgentUI.getDefault().getAgent().getSizeInfo(jobArray, null).getInstallSize();
			String drive = getLocationDevice(profile == null ? null : profile.getInstallLocation());
			List previous = (List) result.get(drive);
			if (previous != null) {
				install += ((Long) previous.get(0)).longValue();
			}
			// files go straight from the repository into place: no temporary space
			result.put(drive, sizeList(install, 0));
		}
		return result;
	}

	/** @return install size, temporary size and their total, as three Longs */
	private static List sizeList(long install, long temporary) {
		List sizes = new ArrayList();
		sizes.add(Long.valueOf(install));
		sizes.add(Long.valueOf(temporary));
		sizes.add(Long.valueOf(install + temporary));
		return sizes;
	}

	/**
	 * Adds up the total space needed on each volume, the shared resources location counting on
	 * its own volume, and compares it with the free space there.
	 * 
	 * @param cacheSizeList install, temporary and total size at the shared resources location, or null
	 * @param driveSizeMap volume name to a List of install, temporary and total size, or null
	 * @param resultMap filled with volume name to the total space needed there (Long), even when
	 *            the check fails
	 * @param message the error text, with {0} for the volume
	 * @return an error naming the first volume without enough free space, or OK
	 */
	public static IStatus verifySpaceInfo(List cacheSizeList, Map driveSizeMap, Map resultMap, String message) {
		Map needed = new LinkedHashMap();
		if (driveSizeMap != null) {
			for (Object o : driveSizeMap.entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				addSize(needed, (String) entry.getKey(), totalOf((List) entry.getValue()));
			}
		}
		if (cacheSizeList != null) {
			String cacheLocation = CacheLocationManager.getInstance().getCacheLocation();
			addSize(needed, getLocationDevice(cacheLocation), totalOf(cacheSizeList));
		}
		resultMap.putAll(needed);

		for (Object o : needed.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			String drive = (String) entry.getKey();
			long available = getAvailableSpaceInLong(drive);
			// A negative free space means it could not be read; that volume is not checked.
			if (available >= 0 && ((Long) entry.getValue()).longValue() > available) {
				return new Status(IStatus.ERROR, AgentUI.PLUGIN_ID, NLS.bind(message, drive));
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * @return the last of the sizes, the total, or 0 for an empty list
	 */
	private static long totalOf(List sizes) {
		if (sizes == null || sizes.isEmpty()) {
			return 0;
		}
		return ((Long) sizes.get(sizes.size() - 1)).longValue();
	}

	private static void addSize(Map needed, String drive, long size) {
		Long previous = (Long) needed.get(drive);
		needed.put(drive, Long.valueOf(previous == null ? size : previous.longValue() + size));
	}

}
