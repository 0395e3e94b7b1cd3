/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Finds the running processes that lock files the selected jobs must change: on Windows, where a running
 * program keeps its files locked, the processes whose program lies in the install location of a job's
 * package group. Other systems do not lock files that are in use, so no job needs the check there.
 */
package com.ibm.cic.agent.core;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.utils.ProcessInfo;

public class LockedFilesChecker {

	/** How long a stopped process is given to end, in milliseconds. */
	private static final long STOP_WAIT = 5000;

	private final List jobs;

	public LockedFilesChecker(List jobs) {
		this.jobs = jobs != null ? new ArrayList(jobs) : new ArrayList();
	}

	/** Whether files are locked while in use here (Windows) and a job changes an existing install location. */
	public boolean hasJobsRequiringLockedFilesCheck() {
		return CicCommonSettings.isWindows() && !getInstallLocations().isEmpty();
	}

	/** @return the running processes whose program lies in the install location of a job's package group */
	public Set<ProcessInfo> getFilteredLockingFiles() {
		Set<ProcessInfo> result = new LinkedHashSet<ProcessInfo>();
		List<String> locations = getInstallLocations();
		if (locations.isEmpty()) {
			return result;
		}
		for (ProcessHandle process : (Iterable<ProcessHandle>) ProcessHandle.allProcesses()::iterator) {
			Optional<String> command = process.info().command();
			if (command.isPresent() && isInside(command.get(), locations)) {
				result.add(new ProcessInfo(process.pid(), command.get()));
			}
		}
		return result;
	}

	/** Stops the given processes and returns those still running. */
	public Set<ProcessInfo> killRunningProcesses(Set<ProcessInfo> processes) {
		Set<ProcessInfo> running = new LinkedHashSet<ProcessInfo>();
		if (processes == null) {
			return running;
		}
		for (ProcessInfo info : processes) {
			Optional<ProcessHandle> process = ProcessHandle.of(info.getProcID());
			if (!process.isPresent() || !process.get().isAlive()) {
				continue;
			}
			process.get().destroy();
			try {
				process.get().onExit().get(STOP_WAIT, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				// still running (or the wait was interrupted): reported below
			}
			if (process.get().isAlive()) {
				running.add(info);
			}
		}
		return running;
	}

	/** @return the existing install locations of the jobs' package groups, as canonical-ish absolute paths */
	private List<String> getInstallLocations() {
		List<String> locations = new ArrayList<String>();
		for (Object element : jobs) {
			Profile profile = ((AgentJob) element).getProfile();
			String location = profile == null ? null : profile.getInstallLocation();
			if (location == null || !new File(location).isDirectory()) {
				continue;
			}
			String path = new File(location).getAbsolutePath();
			if (!locations.contains(path)) {
				locations.add(path);
			}
		}
		return locations;
	}

	private static boolean isInside(String file, List<String> locations) {
		String path = new File(file).getAbsolutePath();
		for (String location : locations) {
			if (path.regionMatches(true, 0, location, 0, location.length())
					&& (path.length() == location.length() || path.charAt(location.length()) == File.separatorChar)) {
				return true;
			}
		}
		return false;
	}
}
