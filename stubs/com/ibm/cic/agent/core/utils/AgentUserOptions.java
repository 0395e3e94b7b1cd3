/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Options a user turns on for the agent, each one a Java system property set to true
 * (for example -Dcic.showPortableInstall=true).
 */
package com.ibm.cic.agent.core.utils;

public class AgentUserOptions {

	/** Shows the portable-install choice in the enterprise deployment tools. */
	public static final UserOption CIC_SHOW_PORTABLE_INSTALL = new UserOption("cic.showPortableInstall"); //-NLS-1$

	private AgentUserOptions() {
	}

	public static class UserOption {
		private final String name;

		UserOption(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/** Whether the option is turned on. */
		public boolean isSet() {
			return Boolean.getBoolean(name);
		}
	}
}
