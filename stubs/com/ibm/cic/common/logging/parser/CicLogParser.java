/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Reads the log files LogManager writes:
 * <log><entry time="ISO 8601" level="ERROR|WARNING|NOTE|INFO|DEBUG" source="class" method="method"
 * logger="logger name" id="message id or empty"><message>text</message><thrown>stack trace</thrown></entry>...</log>
 */
package com.ibm.cic.common.logging.parser;

import java.io.File;
import java.io.IOException;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.ibm.cic.common.logging.Level;

/**
 * Reads a log file back into records. A message of several lines becomes a record with one child
 * per further line; a line starting with ERROR:, WARNING: or INFO: takes that level. A file cut
 * short gives the entries read up to the cut.
 */
public class CicLogParser {

	/**
	 * @return the entries of the log file; no entries when the file is missing or is no log
	 */
	public LogRecord parse(File logFile) {
		LogRecord result = new LogRecord(logFile);
		if (logFile == null || !logFile.isFile()) {
			return result;
		}
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.newSAXParser().parse(logFile, new Handler(result));
		} catch (SAXException e) {
			// the entries read before the problem are kept
		} catch (IOException e) {
			// the entries read before the problem are kept
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}

	/** @return the Level constant of its name, such as "WARNING"; INFO for an unknown name */
	static int toLevel(String name) {
		for (int level = Level.MIN + 1; level < Level.MAX; level++) {
			if (Level.toString(level).equals(name)) {
				return level;
			}
		}
		return Level.INFO;
	}

	private static long toTime(String iso) {
		if (iso == null || iso.length() == 0) {
			return 0;
		}
		try {
			return OffsetDateTime.parse(iso).toInstant().toEpochMilli();
		} catch (DateTimeParseException e) {
			return 0;
		}
	}

	private static final class Handler extends DefaultHandler {

		private final LogRecord log;

		private Attributes entry;

		private StringBuilder text;

		private String message;

		private String thrown;

		Handler(LogRecord log) {
			this.log = log;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			if ("entry".equals(qName)) { //$NON-NLS-1$
				entry = new org.xml.sax.helpers.AttributesImpl(attributes);
				message = null;
				thrown = null;
			} else if (entry != null && ("message".equals(qName) || "thrown".equals(qName))) { //$NON-NLS-1$ //$NON-NLS-2$
				text = new StringBuilder();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (text != null) {
				text.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			if ("message".equals(qName) && text != null) { //$NON-NLS-1$
				message = text.toString();
				text = null;
			} else if ("thrown".equals(qName) && text != null) { //$NON-NLS-1$
				thrown = text.toString();
				text = null;
			} else if ("entry".equals(qName) && entry != null) { //$NON-NLS-1$
				log.addRecord(makeRecord());
				entry = null;
			}
		}

		private EntryRecord makeRecord() {
			String source = value("source"); //$NON-NLS-1$
			String logger = value("logger"); //$NON-NLS-1$
			EntryRecord record = new EntryRecord(null, toLevel(value("level")), toTime(value("time")), //$NON-NLS-1$ //$NON-NLS-2$
					logger.length() > 0 ? logger : source, source.length() > 0 ? source : null, value("method")); //$NON-NLS-1$
			String id = value("id"); //$NON-NLS-1$
			if (id.length() > 0) {
				record.setUid(id);
			}
			String text = message == null ? "" : message; //$NON-NLS-1$
			StringTokenizer lines = new StringTokenizer(text, "\r\n"); //$NON-NLS-1$
			if (lines.countTokens() > 1) {
				boolean first = true;
				while (lines.hasMoreTokens()) {
					String line = lines.nextToken().trim();
					if (line.length() == 0) {
						continue;
					}
					EntryRecord lineRecord = first ? record : new EntryRecord(record);
					setMessage(lineRecord, line);
					if (first) {
						first = false;
					} else {
						record.addChild(lineRecord);
					}
				}
			} else {
				record.getMessageRecord().setMessage(text);
			}
			if (thrown != null && thrown.trim().length() > 0) {
				StringTokenizer trace = new StringTokenizer(thrown, "\r\n"); //$NON-NLS-1$
				boolean first = true;
				while (trace.hasMoreTokens()) {
					String line = trace.nextToken().trim();
					if (line.length() == 0) {
						continue;
					}
					if (first) {
						record.getThrownRecord().setThrown(line);
						first = false;
					} else {
						record.getThrownRecord().addStack(new StackRecord(line.startsWith("at ") ? line.substring(3) : line)); //$NON-NLS-1$
					}
				}
			}
			return record;
		}

		private static void setMessage(EntryRecord record, String line) {
			String[] prefixes = { "ERROR:", "WARNING:", "INFO:" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			int[] levels = { Level.ERROR, Level.WARNING, Level.INFO };
			for (int i = 0; i < prefixes.length; i++) {
				if (line.startsWith(prefixes[i])) {
					record.setLevel(levels[i]);
					record.getMessageRecord().setMessage(line.substring(prefixes[i].length()));
					return;
				}
			}
			record.getMessageRecord().setMessage(line);
		}

		private String value(String name) {
			String value = entry.getValue(name);
			return value == null ? "" : value; //$NON-NLS-1$
		}
	}
}
