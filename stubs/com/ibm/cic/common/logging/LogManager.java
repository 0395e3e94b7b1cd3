/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The entries go to java.util.logging, to the registered listeners and to the log file of the run,
 * <data location>/logs/<yyyyMMdd_HHmmss>.xml (see CicLogParser for its format).
 */
package com.ibm.cic.common.logging;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.ibm.cic.common.core.preferences.CicCommonSettings;

/**
 * Dispatches log entries: each entry goes to java.util.logging (under the name of its logger), to
 * the listeners registered for its level, and to the log file of this run. The log file is made
 * when it is first needed, and only when the agent data location is set (the system property
 * cic.appDataLocation, or an existing data folder); it is always valid XML between two entries.
 */
public final class LogManager {

	/** The folder of the log files, inside the agent data location. */
	public static final String LOGS_FOLDER = "logs"; //$NON-NLS-1$

	private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<log>\n"; //$NON-NLS-1$

	private static final String FOOTER = "</log>\n"; //$NON-NLS-1$

	/** The run's start time, which names its log file. */
	private static final String RUN_NAME = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".xml"; //$NON-NLS-1$ //$NON-NLS-2$

	private static final Map<ILogListener, Integer> listeners = new ConcurrentHashMap<ILogListener, Integer>();

	/** The log file handed out; the same instance while the data location stays the same. */
	private static File logFile;

	private LogManager() {
	}

	/**
	 * Registers a listener for the entries of the given level and above. Registering it again
	 * replaces its level.
	 */
	public static void addListener(ILogListener listener, int level) {
		listeners.put(listener, Integer.valueOf(level));
	}

	public static void removeListener(ILogListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @return the folder of the log files, or null when no data location is set
	 */
	public static File getLogFolder() {
		String property = System.getProperty(CicCommonSettings.APP_DATA_LOCATION_PROPERTY);
		File dataLocation = new File(CicCommonSettings.getApplicationDataLocation());
		if ((property == null || property.trim().length() == 0) && !dataLocation.isDirectory()) {
			return null;
		}
		return new File(dataLocation, LOGS_FOLDER);
	}

	/**
	 * @return the log file of this session (always the same File instance while the data location
	 *         does not change), created empty when it does not exist yet; null when no data location
	 *         is set or the file cannot be created
	 */
	public static synchronized File getDefaultLogFile() {
		File folder = getLogFolder();
		if (folder == null) {
			return null;
		}
		File file = new File(folder, RUN_NAME);
		if (logFile == null || !logFile.equals(file)) {
			logFile = file;
		}
		if (!logFile.isFile()) {
			try {
				folder.mkdirs();
				try (RandomAccessFile out = new RandomAccessFile(logFile, "rw")) { //$NON-NLS-1$
					out.setLength(0);
					out.write((HEADER + FOOTER).getBytes(StandardCharsets.UTF_8));
				}
			} catch (IOException e) {
				return null;
			}
		}
		return logFile;
	}

	/**
	 * Writes the entry to java.util.logging, to the log file (entries of level INFO and above, and
	 * debug entries while debug logging is on) and hands it to the listeners of its level.
	 */
	static void log(LogEntry entry) {
		java.util.logging.Logger jul = java.util.logging.Logger.getLogger(entry.getLoggerName());
		java.util.logging.Level julLevel = toJulLevel(entry.getLevel());
		boolean loggable = jul.isLoggable(julLevel);
		if (loggable) {
			java.util.logging.LogRecord record = new java.util.logging.LogRecord(julLevel, entry.getFormattedMessage());
			record.setLoggerName(entry.getLoggerName());
			record.setThrown(entry.getException());
			record.setSourceClassName(entry.getCallingClass());
			record.setSourceMethodName(entry.getCallingMethod());
			record.setMillis(entry.getTime());
			jul.log(record);
		}
		if (entry.getLevel() >= Level.INFO || loggable) {
			writeToFile(entry);
		}
		for (Map.Entry<ILogListener, Integer> listener : listeners.entrySet()) {
			if (entry.getLevel() >= listener.getValue().intValue()) {
				listener.getKey().logEntry(entry);
			}
		}
	}

	/**
	 * Adds the entry before the closing tag of the log file, so that the file stays valid XML.
	 * A file that cannot be written loses the entry (it still reaches java.util.logging).
	 */
	private static synchronized void writeToFile(LogEntry entry) {
		File file = getDefaultLogFile();
		if (file == null) {
			return;
		}
		byte[] footer = FOOTER.getBytes(StandardCharsets.UTF_8);
		byte[] text = (toXml(entry) + FOOTER).getBytes(StandardCharsets.UTF_8);
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) { //$NON-NLS-1$
			long length = out.length();
			long position = length;
			if (length >= footer.length) {
				byte[] tail = new byte[footer.length];
				out.seek(length - footer.length);
				out.readFully(tail);
				if (java.util.Arrays.equals(tail, footer)) {
					position = length - footer.length;
				}
			}
			out.seek(position);
			out.write(text);
			out.setLength(out.getFilePointer());
		} catch (IOException e) {
			// the entry is lost for the file; nothing else can be told
		}
	}

	/**
	 * @return the entry as an XML element: &lt;entry time level source method logger id&gt; with a
	 *         &lt;message&gt; and, when there is an exception, a &lt;thrown&gt; holding its stack trace
	 */
	static String toXml(LogEntry entry) {
		StringBuilder buf = new StringBuilder(256);
		buf.append("<entry time=\"").append(LogUtil.toISO8601(entry.getTime())) //$NON-NLS-1$
				.append("\" level=\"").append(Level.toString(entry.getLevel())) //$NON-NLS-1$
				.append("\" source=\"").append(xml(entry.getCallingClass())) //$NON-NLS-1$
				.append("\" method=\"").append(xml(entry.getCallingMethod())) //$NON-NLS-1$
				.append("\" logger=\"").append(xml(entry.getLoggerName())) //$NON-NLS-1$
				.append("\" id=\"\">"); //$NON-NLS-1$
		buf.append("<message>").append(xml(entry.getFormattedMessage())).append("</message>"); //$NON-NLS-1$ //$NON-NLS-2$
		Throwable exception = entry.getException();
		if (exception != null) {
			StringWriter trace = new StringWriter();
			exception.printStackTrace(new PrintWriter(trace));
			buf.append("<thrown>").append(xml(trace.toString())).append("</thrown>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		buf.append("</entry>\n"); //$NON-NLS-1$
		return buf.toString();
	}

	/** The text escaped for an XML attribute or element; control characters as \\uXXXX. */
	private static String xml(String text) {
		if (text == null) {
			return ""; //$NON-NLS-1$
		}
		String escaped = LogUtil.escape(text);
		StringBuilder buf = new StringBuilder(escaped.length() + 16);
		for (int i = 0; i < escaped.length(); i++) {
			char c = escaped.charAt(i);
			switch (c) {
			case '&':
				buf.append("&amp;"); //$NON-NLS-1$
				break;
			case '<':
				buf.append("&lt;"); //$NON-NLS-1$
				break;
			case '>':
				buf.append("&gt;"); //$NON-NLS-1$
				break;
			case '"':
				buf.append("&quot;"); //$NON-NLS-1$
				break;
			case '\r':
				buf.append("&#13;"); //$NON-NLS-1$
				break;
			default:
				buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * @return whether entries of the level are written for the logger of the given name
	 */
	static boolean isLoggable(String loggerName, int level) {
		return java.util.logging.Logger.getLogger(loggerName).isLoggable(toJulLevel(level));
	}

	private static java.util.logging.Level toJulLevel(int level) {
		switch (level) {
		case Level.DEBUG:
			return java.util.logging.Level.FINE;
		case Level.INFO:
			return java.util.logging.Level.INFO;
		case Level.NOTE:
			return java.util.logging.Level.INFO;
		case Level.WARNING:
			return java.util.logging.Level.WARNING;
		case Level.ERROR:
			return java.util.logging.Level.SEVERE;
		default:
			return level <= Level.MIN ? java.util.logging.Level.FINEST : java.util.logging.Level.SEVERE;
		}
	}
}
