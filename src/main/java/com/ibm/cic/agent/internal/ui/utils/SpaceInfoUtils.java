package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.AbstractJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.utils.DeviceSystem;
import com.ibm.cic.common.downloads.FormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

}
