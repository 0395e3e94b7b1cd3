/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The base of the engine's SAX parsers: a stack of parse states, character collection and error
 * reporting into a multi-status.
 */
package com.ibm.cic.common.core.utils;

import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import com.ibm.cic.common.logging.Logger;

/**
 * Base of a SAX parser that follows its position in the document with a {@link StateStack}.
 * Subclasses create the stack and the status in their constructor, push and pop states in
 * startElement/endElement, and call {@link #finishCharacters()} at the end of each element: the
 * text collected since then is handed, trimmed, to {@link #processCharacters(String)}.
 * <p>
 * By convention state 0 is the state of an element that is ignored: {@link #unexpectedElementError}
 * pushes it, so that the element's end tag pops it again.
 */
public abstract class XMLParser extends DefaultHandler {

	/** The state pushed for an element that is skipped with everything in it. */
	protected static final int IGNORED_ELEMENT_STATE = 0;

	/** Where the parser is in the document; made by the subclass. */
	protected StateStack stateStack;

	/** The problems found; made by the subclass. */
	protected CicMultiStatus status;

	private final BundleContext context;

	private final String pluginId;

	private final StringBuilder characters = new StringBuilder();

	/**
	 * @param context the context of the bundle the parser runs in (used to find the platform's
	 *            SAX parser factory), or null
	 * @param pluginId the id of the plug-in the statuses of the parser carry
	 */
	public XMLParser(BundleContext context, String pluginId) {
		this.context = context;
		this.pluginId = pluginId;
	}

	/** @return the message that heads the status when the document has problems */
	protected abstract String getErrorMessage();

	/** @return the logger the parser traces to */
	protected abstract Logger getLogger();

	/** @return the object built from the document, once it is parsed */
	protected abstract Object getRootObject();

	/**
	 * Handles the text of the current element.
	 *
	 * @param trimmedChars the text, without leading and trailing white space; never empty
	 * @return the text as handled
	 */
	protected abstract String processCharacters(String trimmedChars);

	/** @return the problems found while parsing; OK when there were none */
	public IStatus getStatus() {
		return status;
	}

	/**
	 * @return a new namespace-aware SAX parser that does not read document type declarations
	 */
	protected SAXParser getParser() throws ParserConfigurationException, SAXException {
		SAXParserFactory factory = null;
		ServiceReference<SAXParserFactory> reference = null;
		if (context != null) {
			reference = context.getServiceReference(SAXParserFactory.class);
			if (reference != null) {
				factory = context.getService(reference);
			}
		}
		try {
			if (factory == null) {
				factory = SAXParserFactory.newInstance();
			}
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			setFeature(factory, "http://apache.org/xml/features/disallow-doctype-decl"); //$NON-NLS-1$
			setFeature(factory, XMLConstants.FEATURE_SECURE_PROCESSING);
			return factory.newSAXParser();
		} finally {
			if (reference != null) {
				context.ungetService(reference);
			}
		}
	}

	/** Turns a feature of the factory on, when the factory knows it. */
	private static void setFeature(SAXParserFactory factory, String feature) throws ParserConfigurationException {
		try {
			factory.setFeature(feature, true);
		} catch (SAXNotRecognizedException e) {
			// this parser does not have the feature
		} catch (SAXNotSupportedException e) {
			// this parser does not have the feature
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		characters.append(ch, start, length);
	}

	/**
	 * Hands the text collected since the last call, trimmed, to
	 * {@link #processCharacters(String)} when it is not blank, and starts collecting anew.
	 */
	protected void finishCharacters() {
		String trimmed = characters.toString().trim();
		characters.setLength(0);
		if (trimmed.length() > 0) {
			processCharacters(trimmed);
		}
	}

	/**
	 * Traces an element to the debug log.
	 *
	 * @param attributes the attributes of a start tag; null for an end tag
	 */
	protected void trace(String name, Attributes attributes) {
		Logger logger = getLogger();
		if (logger != null && logger.isDebugLoggable()) {
			StringBuilder buf = new StringBuilder(attributes == null ? "</" : "<"); //$NON-NLS-1$ //$NON-NLS-2$
			buf.append(name);
			if (attributes != null) {
				for (int i = 0; i < attributes.getLength(); i++) {
					buf.append(' ').append(attributes.getLocalName(i)).append("=\"") //$NON-NLS-1$
							.append(attributes.getValue(i)).append('"');
				}
			}
			buf.append('>');
			logger.debug("{0} at {1}", buf, stateStack); //$NON-NLS-1$
		}
	}

	/**
	 * Reports an element that is not allowed where it stands, and skips it: the ignored state is
	 * pushed so that its end tag pops it.
	 */
	protected void unexpectedElementError(String name, Attributes attributes) {
		addError(NLS.bind(Messages.XMLParser_unexpectedElement, name, String.valueOf(stateStack)));
		stateStack.push(IGNORED_ELEMENT_STATE, name);
	}

	/**
	 * Reports text that is not allowed where it stands.
	 */
	protected void unexpectedCharacterData(String chars) {
		addError(NLS.bind(Messages.XMLParser_unexpectedText, chars, String.valueOf(stateStack)));
	}

	@Override
	public void warning(SAXParseException e) {
		addProblem(IStatus.WARNING, e);
	}

	@Override
	public void error(SAXParseException e) {
		addProblem(IStatus.ERROR, e);
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		addProblem(IStatus.ERROR, e);
		throw e;
	}

	private void addProblem(int severity, SAXParseException e) {
		String message = e.getLineNumber() > 0 ? e.getLineNumber() + ":" + e.getColumnNumber() + ": " + e.getMessage() //$NON-NLS-1$ //$NON-NLS-2$
				: e.getMessage();
		add(new Status(severity, pluginId, 0, message, e));
	}

	private void addError(String message) {
		add(new Status(IStatus.ERROR, pluginId, message));
	}

	private void add(IStatus problem) {
		getLogger().status(problem);
		if (status != null) {
			if (problem.getSeverity() == IStatus.ERROR && status.getMessage().length() == 0) {
				status.setMessage(getErrorMessage());
			}
			status.add(problem);
		}
	}

	/**
	 * The states of the elements the parser is in, each with the object built for it. The names
	 * of the states are used to describe the position.
	 */
	public static class StateStack {

		private final String[] stateNames;

		private final List<Integer> states = new ArrayList<Integer>();

		private final List<Object> objects = new ArrayList<Object>();

		/**
		 * @param stateNames the name of each state, indexed by state
		 */
		public StateStack(String[] stateNames) {
			this.stateNames = stateNames.clone();
		}

		public void push(int state, Object object) {
			states.add(Integer.valueOf(state));
			objects.add(object);
		}

		/** Removes the top state. */
		public void pop() {
			if (states.isEmpty()) {
				throw new IllegalStateException("state stack is empty"); //$NON-NLS-1$
			}
			states.remove(states.size() - 1);
			objects.remove(objects.size() - 1);
		}

		/** @return the top state, or -1 when the stack is empty */
		public int peekState() {
			return states.isEmpty() ? -1 : states.get(states.size() - 1).intValue();
		}

		/** @return the object of the top state, or null when the stack is empty */
		public Object peekObject() {
			return objects.isEmpty() ? null : objects.get(objects.size() - 1);
		}

		public void clear() {
			states.clear();
			objects.clear();
		}

		/** @return the names of the states from the bottom up, separated by '/' */
		@Override
		public String toString() {
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < states.size(); i++) {
				if (i > 0) {
					buf.append('/');
				}
				int state = states.get(i).intValue();
				buf.append(state >= 0 && state < stateNames.length ? stateNames[state] : String.valueOf(state));
			}
			return buf.toString();
		}
	}

	/**
	 * Thrown when the parser meets a combination of state and input it was not written for.
	 */
	public static class BadStateError extends Error {

		private static final long serialVersionUID = 1L;

		public BadStateError(XMLParser parser) {
			super(NLS.bind(Messages.XMLParser_badState, parser));
		}
	}
}
