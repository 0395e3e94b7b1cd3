/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * A rule of a panel template (enabled, visible, panel shown) written as a small expression over the user data.
 */
package com.ibm.cic.agent.core.custompanel.template;

import com.ibm.cic.agent.core.custompanel.api.ITemplateWidgetEvaluation;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * An expression over user data values. Forms: {@code key} (true when the value is set and not
 * "false"), {@code key=value}, {@code key!=value}, {@code !expr}, {@code a && b}, {@code a || b}
 * and parentheses. Values may be quoted with ' or ". A key without a value counts as the empty
 * string.
 */
public final class Condition implements ITemplateWidgetEvaluation {

	private interface Node {
		boolean eval(Map<String, String> data);
	}

	private final String text;
	private final Node root;
	private final Set<String> keys = new LinkedHashSet<String>();

	// parser state
	private int pos;

	/**
	 * @throws IllegalArgumentException when the text is not an expression
	 */
	public Condition(String text) {
		this.text = text;
		this.pos = 0;
		this.root = parseOr();
		skipSpaces();
		if (pos < text.length()) {
			throw error();
		}
	}

	public boolean evaluate(Map<String, String> data) {
		return root.eval(data == null ? Collections.<String, String> emptyMap() : data);
	}

	/** The user data keys the expression reads. */
	public Set<String> getKeys() {
		return Collections.unmodifiableSet(keys);
	}

	@Override
	public String toString() {
		return text;
	}

	private Node parseOr() {
		Node left = parseAnd();
		while (take("||")) { //$NON-NLS-1$
			final Node a = left;
			final Node b = parseAnd();
			left = new Node() {
				public boolean eval(Map<String, String> data) {
					return a.eval(data) || b.eval(data);
				}
			};
		}
		return left;
	}

	private Node parseAnd() {
		Node left = parseUnary();
		while (take("&&")) { //$NON-NLS-1$
			final Node a = left;
			final Node b = parseUnary();
			left = new Node() {
				public boolean eval(Map<String, String> data) {
					return a.eval(data) && b.eval(data);
				}
			};
		}
		return left;
	}

	private Node parseUnary() {
		skipSpaces();
		if (peek() == '!' && !text.startsWith("!=", pos)) { //$NON-NLS-1$
			pos++;
			final Node inner = parseUnary();
			return new Node() {
				public boolean eval(Map<String, String> data) {
					return !inner.eval(data);
				}
			};
		}
		if (take("(")) { //$NON-NLS-1$
			Node inner = parseOr();
			if (!take(")")) { //$NON-NLS-1$
				throw error();
			}
			return inner;
		}
		final String key = token();
		if (key.length() == 0) {
			throw error();
		}
		keys.add(key);
		final boolean negate;
		if (take("!=")) { //$NON-NLS-1$
			negate = true;
		} else if (take("=")) { //$NON-NLS-1$
			negate = false;
		} else {
			return new Node() {
				public boolean eval(Map<String, String> data) {
					String value = data.get(key);
					return value != null && value.length() > 0 && !"false".equalsIgnoreCase(value); //$NON-NLS-1$
				}
			};
		}
		final String expected = value();
		return new Node() {
			public boolean eval(Map<String, String> data) {
				String value = data.get(key);
				boolean equal = expected.equals(value == null ? "" : value); //$NON-NLS-1$
				return negate ? !equal : equal;
			}
		};
	}

	private String value() {
		skipSpaces();
		char quote = peek();
		if (quote == '\'' || quote == '"') {
			int end = text.indexOf(quote, pos + 1);
			if (end < 0) {
				throw error();
			}
			String result = text.substring(pos + 1, end);
			pos = end + 1;
			return result;
		}
		return token();
	}

	/** A key or a bare value: everything up to a space, an operator or a parenthesis. */
	private String token() {
		skipSpaces();
		int start = pos;
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (Character.isWhitespace(c) || c == '=' || c == '!' || c == '&' || c == '|' || c == '(' || c == ')') {
				break;
			}
			pos++;
		}
		return text.substring(start, pos);
	}

	private boolean take(String symbol) {
		skipSpaces();
		if (text.startsWith(symbol, pos)) {
			pos += symbol.length();
			return true;
		}
		return false;
	}

	private char peek() {
		return pos < text.length() ? text.charAt(pos) : '\0';
	}

	private void skipSpaces() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("Cannot read the condition \"" + text + "\" at position " + pos); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
