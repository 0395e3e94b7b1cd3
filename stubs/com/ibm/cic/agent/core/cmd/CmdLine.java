/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Holds the program's command line as switches ("-name"), each with the values that follow it.
 */
package com.ibm.cic.agent.core.cmd;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CmdLine {

	/** The command line of this run. The start class loads it with {@link #loadCommandLineData(String[])}. */
	public static final CmdLine CL = new CmdLine();

	/** Switch names in the order given, each with its values; kept in lower case for look-ups. */
	private Map<String, List<String>> switches = new LinkedHashMap<String, List<String>>();
	private boolean liveInput;

	private CmdLine() {
	}

	/**
	 * Replaces the command line with the given tokens. A token starting with '-' is a switch; the
	 * tokens after it up to the next switch are its values. A value before any switch makes the
	 * command line incorrect: IllegalArgumentException names it, and the command line is kept.
	 * When the command line being replaced named a URL (-url or -installUrl), the new data came
	 * from that URL: it is live input.
	 */
	public synchronized void loadCommandLineData(String[] args) {
		boolean fromUrl = containsCommand("-url") || containsCommand("-installUrl"); //$NON-NLS-1$ //$NON-NLS-2$
		Map<String, List<String>> newSwitches = new LinkedHashMap<String, List<String>>();
		List<String> current = null;
		if (args != null) {
			for (String token : args) {
				if (token == null) {
					continue;
				}
				if (token.length() > 1 && token.charAt(0) == '-') {
					String key = token.toLowerCase();
					current = newSwitches.get(key);
					if (current == null) {
						current = new ArrayList<String>();
						newSwitches.put(key, current);
					}
				} else if (current != null) {
					current.add(token);
				} else {
					throw new IllegalArgumentException(token);
				}
			}
		}
		liveInput = fromUrl && args != null;
		switches = newSwitches;
	}

	/** Whether the switch was given (case is ignored). */
	public synchronized boolean containsCommand(String name) {
		return name != null && switches.containsKey(name.toLowerCase());
	}

	/** The first value of the switch, or null when the switch is absent or has no value. */
	public synchronized String getParam1StrVal(String name) {
		List<String> values = name == null ? null : switches.get(name.toLowerCase());
		if (values == null || values.isEmpty()) {
			return null;
		}
		return values.get(0);
	}

	/** Whether the current command line came from a URL given on the previous command line. */
	public synchronized boolean isLiveInput() {
		return liveInput;
	}
}
