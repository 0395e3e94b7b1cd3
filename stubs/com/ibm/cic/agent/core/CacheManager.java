/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Keeps the prompters that ask the user to bring back a repository (a disk, a volume) by kind.
 */
package com.ibm.cic.agent.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.ibm.cic.common.core.repository.IReopenRepositoryPrompter;

public class CacheManager {

	private static final Map<String, IReopenRepositoryPrompter> PROMPTERS = new ConcurrentHashMap<String, IReopenRepositoryPrompter>();

	private CacheManager() {
	}

	/** Sets the prompter of the given kind; null removes it. */
	public static void setReopenRepositoryPrompter(String kind, IReopenRepositoryPrompter prompter) {
		if (prompter == null) {
			PROMPTERS.remove(kind);
		} else {
			PROMPTERS.put(kind, prompter);
		}
	}

	public static IReopenRepositoryPrompter getReopenRepositoryPrompter(String kind) {
		return PROMPTERS.get(kind);
	}
}
