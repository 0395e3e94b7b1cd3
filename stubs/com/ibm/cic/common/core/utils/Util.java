/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.utils;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import com.ibm.cic.common.core.model.IFeatureBase;

/**
 * Small general helpers.
 */
public final class Util {

	/**
	 * Turns the elements of a list into text, with a separator between them. Subclasses choose
	 * the text of each element; by default it is {@link String#valueOf(Object)}.
	 */
	public static class Formatter {

		private final String separator;

		public Formatter(String separator) {
			this.separator = separator;
		}

		/** @return the separator put between two elements */
		public String getSeparator() {
			return separator;
		}

		/** @return the text of one element */
		protected String format(Object object) {
			return String.valueOf(object);
		}
	}

	private Util() {
	}

	/** @return whether both are null or they are equal */
	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/** @return the hash code of the object, 0 for null */
	public static int hashCode(Object o) {
		return o == null ? 0 : o.hashCode();
	}

	/** @return the elements formatted and joined by the formatter's separator */
	public static String toString(Collection<?> elements, Formatter formatter) {
		StringBuilder buf = new StringBuilder();
		for (Iterator<?> i = elements.iterator(); i.hasNext();) {
			buf.append(formatter.format(i.next()));
			if (i.hasNext()) {
				buf.append(formatter.getSeparator());
			}
		}
		return buf.toString();
	}

	/** @return the elements formatted and joined by the formatter's separator */
	public static String toString(Object[] elements, Formatter formatter) {
		return toString(Arrays.asList(elements), formatter);
	}

	/**
	 * @return whether the text is a well-formed absolute URL
	 */
	public static boolean isValidUrl(String url) {
		if (url == null || url.trim().length() == 0) {
			return false;
		}
		try {
			new URL(url).toURI();
			return true;
		} catch (MalformedURLException e) {
			return false;
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * @return the ids of the features (IFeatureBase, or their ids as strings) separated by commas
	 */
	public static String toFeatureIdString(List<?> features) {
		StringBuilder buf = new StringBuilder();
		for (Object feature : features) {
			if (buf.length() > 0) {
				buf.append(',');
			}
			if (feature instanceof IFeatureBase) {
				buf.append(((IFeatureBase) feature).getIdentity().getId());
			} else {
				buf.append(feature);
			}
		}
		return buf.toString();
	}
}
