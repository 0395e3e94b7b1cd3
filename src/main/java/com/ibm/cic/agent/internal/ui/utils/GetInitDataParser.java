/*
 * Turns a response document, a response element holding option elements, into a List of the
 * options' text strings. A stack of parse states drives the SAX callbacks. startElement pushes a
 * state with an object, a LinkedList for response and a StringBuffer for option, and character
 * data is appended to the StringBuffer on top. endElement pops, adds each option's string to the
 * list beneath it, and stores the finished list as the result that parse returns.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.XMLParser;
import com.ibm.cic.common.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.BundleContext;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This parser parses the getInitData response and returns a list of option 
 * strings.
 * 
 */
public class GetInitDataParser extends XMLParser {
	private static final Logger logger = Logger.getLogger(GetInitDataParser.class);
	final static String RESPONSE = "response"; //$NON-NLS-1$
	final static String OPTION = "option"; //$NON-NLS-1$
	
	/**
	 * The state codes double as indexes into STATE_NAMES, so the chained values 0 to 4 and the
	 * order of that array must stay in step.
	 */
	private static final int IGNORED_ELEMENT_STATE = 0;
	private static final int NO_CONTENT_STATE = IGNORED_ELEMENT_STATE + 1;
	private static final int INITIAL_STATE = NO_CONTENT_STATE + 1;
	private static final int RESPONSE_STATE = INITIAL_STATE + 1;
	private static final int OPTION_STATE = RESPONSE_STATE + 1;
	
	private static final String[] STATE_NAMES = new String[] {
		"IGNORED", //$NON-NLS-1$
		"NO CONTENT", //$NON-NLS-1$
		"INITIAL", //$NON-NLS-1$
		RESPONSE,
		OPTION,
	};
	
	/**
	 * Set when the response element closes; parse returns it cast to List.
	 */
	private Object rootObject;
	
	/**
	 * Creates a new parser.
	 * 
	 * @param bc
	 *            the plugin's bundle context
	 * @param pluginName
	 *            the plugin id
	 */
	public GetInitDataParser(BundleContext bc, String pluginName) {
		super(bc, pluginName);
		// stateStack and status are inherited fields; the stack is given STATE_NAMES, which match
		// the state codes above.
		stateStack = new StateStack(STATE_NAMES);
		status = Statuses.ST.createMultiStatus();
	}

	@Override
	protected String getErrorMessage() {
		return Messages.GetInitDataParserError;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}
	@Override
	protected Object getRootObject() {
		return rootObject;
	}

	@Override
	protected String processCharacters(String trimmedChars) {
		// Text is kept only inside an option; anywhere else it is passed to
		// unexpectedCharacterData.
		switch (stateStack.peekState()) {
		case OPTION_STATE:
			setValue(trimmedChars);
			break;
		default:
			unexpectedCharacterData(trimmedChars);
		}
		return trimmedChars;
	}
	@Override
	public String toString() {
		return stateStack.toString();
	}

	/**
	 * Synchronized because the state stack and rootObject are instance fields shared by every
	 * call. SAX and parser-configuration failures are rethrown as IOException carrying only the
	 * message, and the stream is closed in every case.
	 */
	public synchronized List parse(InputStream is) throws IOException {
		try {
			getParser().parse(is, this);
			return (List) rootObject;
		} catch (SAXException e) {
			throw new IOException(e.getMessage());
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage());
		} finally {
			is.close();
		}
	
	}

	@Override
	public void startDocument() {
		// Each document starts from a cleared stack with INITIAL on top, so states left by an
		// earlier failed parse do not carry over.
		stateStack.clear();
		stateStack.push(INITIAL_STATE, null);	
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void startElement(String uri, String name, String qName, Attributes attributes) {
		trace(name, attributes);
		switch (stateStack.peekState()) {
		// Inside an ignored element every nested start pushes another ignored state, so each
		// matching end tag pops exactly one. An element opened inside an option has no case and
		// raises BadStateError.
		case IGNORED_ELEMENT_STATE:
			stateStack.push(IGNORED_ELEMENT_STATE, "error: " + name); //$NON-NLS-1$
			return;
		case INITIAL_STATE:
			handleInitialState(name, attributes);
			break;
		case RESPONSE_STATE:
			handleResponseState(name, attributes);
			break;
		default:
			throw new BadStateError(this);
		}
	}

	@Override
	public void endElement(String uri, String name, String qName) {
		trace(name, null);
		// Pending text is flushed before the pop, while this element's state is still on top.
		finishCharacters();
		int state = stateStack.peekState();
		Object object = stateStack.peekObject();
		stateStack.pop();
		// After the pop the top object belongs to the enclosing element; for an option that is the
		// response LinkedList.
		Object parentObject = stateStack.peekObject();
		switch (state) {
		case IGNORED_ELEMENT_STATE:
		case NO_CONTENT_STATE:
		case INITIAL_STATE:
			// Do nothing
			break;
		case RESPONSE_STATE:
			if (object instanceof List) {
				List newList = (List) object;
				rootObject = newList;
			} else {
				throw new BadStateError(this);
			}
			break;
		case OPTION_STATE:
			// The option's buffered text becomes one list entry, in document order.
			if (object instanceof StringBuffer) {
				((List) parentObject).add(((StringBuffer) object).toString());
			} else {
				throw new BadStateError(this);
			}
			break;
		default:
			throw new BadStateError(this);
		}
	}
	/**
	 * Appends rather than replaces, so text delivered in pieces, say "ab" then "cd", ends up as
	 * "abcd".
	 */
	protected void setValue(String trimmedChars) {
		Object obj;
		obj = stateStack.peekObject();
		if (obj instanceof StringBuffer) {
			StringBuffer buf;
			buf = (StringBuffer) stateStack.peekObject();
			buf.append(trimmedChars);
		}
	}

	private void handleResponseState(String name, Attributes attributes) {
		if (!OPTION.equals(name)) {
			unexpectedElementError(name, attributes);
		} else {
			stateStack.push(OPTION_STATE, new StringBuffer());
		}
	}

	/**
	 * Only a response element is accepted at the top level, and it starts the result list.
	 */
	private void handleInitialState(String name, Attributes attributes) {
		if (!RESPONSE.equals(name)) {
			unexpectedElementError(name, attributes);
		} else {
			stateStack.push(RESPONSE_STATE, new LinkedList());
		}
	}




}
