/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.logging.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.ibm.cic.common.logging.LogEntry;

/**
 * One entry of a log as the log viewer shows it. An entry whose message has several lines may have
 * child entries, one per further line.
 */
public class EntryRecord {

	/** Gives each record its place in the order in which records are made. */
	private static final AtomicInteger counter = new AtomicInteger();

	private final int num;

	private int level;

	private final long time;

	private final String logger;

	private final String callingClass;

	private final String callingMethod;

	private String uid;

	private final EntryRecord parent;

	private List<EntryRecord> children;

	private final MessageRecord messageRecord = new MessageRecord();

	private final ThrownRecord thrownRecord = new ThrownRecord();

	/**
	 * A record of a live log entry: its level, time, logger, and calling class and method. The
	 * message and the exception are to be filled in.
	 */
	public EntryRecord(LogEntry entry) {
		this(null, entry.getLevel(), entry.getTime(), entry.getLoggerName(), entry.getCallingClass(),
				entry.getCallingMethod());
	}

	/**
	 * A child record of the parent, with its level, time, logger, and calling class and method.
	 * It is not added to the parent's children (see {@link #addChild(EntryRecord)}).
	 */
	public EntryRecord(EntryRecord parent) {
		this(parent, parent.getLevel(), parent.getTime(), parent.getLogger(), parent.getCallingClass(),
				parent.getCallingMethod());
	}

	/**
	 * A record with the given fields; the message and the exception are to be filled in.
	 */
	public EntryRecord(EntryRecord parent, int level, long time, String logger, String callingClass,
			String callingMethod) {
		this.num = counter.incrementAndGet();
		this.parent = parent;
		this.level = level;
		this.time = time;
		this.logger = logger;
		this.callingClass = callingClass;
		this.callingMethod = callingMethod;
	}

	/** @return the place of the record in the order in which records were made */
	public int getNum() {
		return num;
	}

	/** @return a Level constant */
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/** @return when the entry was written, in milliseconds since 1970 */
	public long getTime() {
		return time;
	}

	/** @return the name of the logger that wrote the entry */
	public String getLogger() {
		return logger;
	}

	/** @return the class that wrote the entry, or null */
	public String getCallingClass() {
		return callingClass;
	}

	/** @return the method that wrote the entry, or null */
	public String getCallingMethod() {
		return callingMethod;
	}

	/** @return the identifier of the message, or null */
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/** @return the record this one is a line of, or null */
	public EntryRecord getParent() {
		return parent;
	}

	/** @return the child records, or null when there are none */
	public List<EntryRecord> getChildren() {
		return children;
	}

	public void addChild(EntryRecord child) {
		if (children == null) {
			children = new ArrayList<EntryRecord>();
		}
		children.add(child);
	}

	public MessageRecord getMessageRecord() {
		return messageRecord;
	}

	public ThrownRecord getThrownRecord() {
		return thrownRecord;
	}
}
