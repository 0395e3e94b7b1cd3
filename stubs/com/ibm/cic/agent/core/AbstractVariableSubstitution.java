/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Replaces ${name} variables in a string with the values a subclass supplies.
 */
package com.ibm.cic.agent.core;

public abstract class AbstractVariableSubstitution {

	/**
	 * A variable that has no value, or a "${" without its closing brace.
	 */
	public static class VariableSubstitutionException extends Exception {
		private static final long serialVersionUID = 1L;

		public VariableSubstitutionException(String message) {
			super(message);
		}
	}

	/**
	 * @return the value of the variable, or null if it has none
	 */
	protected abstract String getVariableValue(String name);

	/**
	 * Replaces every ${name} in the text, left to right, with the variable's value. Values are
	 * inserted as they are: a "${" inside a value is not expanded again.
	 * @param text the text, or null
	 * @return the text with the variables replaced; null for null
	 */
	public String performVariableSubstitutions(String text) throws VariableSubstitutionException {
		if (text == null || text.indexOf("${") < 0) { //$NON-NLS-1$
			return text;
		}
		StringBuilder result = new StringBuilder(text.length());
		int from = 0;
		int start;
		while ((start = text.indexOf("${", from)) >= 0) { //$NON-NLS-1$
			int end = text.indexOf('}', start + 2);
			if (end < 0) {
				throw new VariableSubstitutionException("Unterminated variable in: " + text); //$NON-NLS-1$
			}
			String name = text.substring(start + 2, end);
			String value = getVariableValue(name);
			if (value == null) {
				throw new VariableSubstitutionException("Could not resolve variable: " + name); //$NON-NLS-1$
			}
			result.append(text, from, start).append(value);
			from = end + 1;
		}
		result.append(text.substring(from));
		return result.toString();
	}
}
