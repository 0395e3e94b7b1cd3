/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.logging.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * The message of a log entry: its text (with {0}, {1}... for the arguments), the arguments, and a
 * link to more information.
 */
public class MessageRecord {

	private String message;

	private final List<String> args = new ArrayList<String>();

	private String href;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void addArg(String arg) {
		args.add(arg);
	}

	/** @return the arguments in order */
	public List<String> getArgs() {
		return args;
	}

	/** @return the link to more information, or null */
	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
}
