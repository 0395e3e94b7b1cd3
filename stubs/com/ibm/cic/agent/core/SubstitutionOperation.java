/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Resolves ${name} variables from the properties of an install context (and of the contexts enclosing it).
 */
package com.ibm.cic.agent.core;

public class SubstitutionOperation extends AbstractVariableSubstitution {

	private final InstallContext context;

	/**
	 * @param context where variable values are looked up
	 */
	public SubstitutionOperation(InstallContext context) {
		this.context = context;
	}

	@Override
	protected String getVariableValue(String name) {
		return context == null ? null : context.getProperty(name);
	}
}
