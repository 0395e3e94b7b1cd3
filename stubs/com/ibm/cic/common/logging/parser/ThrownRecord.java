/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.logging.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * The exception of a log entry: its first line and its stack frames.
 */
public class ThrownRecord {

	private String thrown;

	private final List<StackRecord> stacks = new ArrayList<StackRecord>();

	/**
	 * @param thrown the text of the exception (its class and message)
	 */
	public void setThrown(String thrown) {
		this.thrown = thrown;
	}

	/** @return the text of the exception, or null when the entry has none */
	public String getThrown() {
		return thrown;
	}

	public void addStack(StackRecord stack) {
		stacks.add(stack);
	}

	/** @return the stack frames, outermost call last */
	public List<StackRecord> getStacks() {
		return stacks;
	}
}
