/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.logging.parser;

/**
 * One frame of the stack trace of a logged exception.
 */
public class StackRecord {

	private final String stack;

	/**
	 * @param stack the text of the frame
	 */
	public StackRecord(String stack) {
		this.stack = stack;
	}

	public String getStack() {
		return stack;
	}

	@Override
	public String toString() {
		return stack;
	}
}
