/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.definitions;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * The languages of a package group (profile), stored in the profile as a comma list of language
 * codes, e.g. "en,fr,ja".
 */
public class ProfileLanguageUtils {

	private static final String SEPARATOR = ","; //$NON-NLS-1$

	protected ProfileLanguageUtils() {
	}

	/** The codes of every profile language, test languages included, in order. */
	public static String[] getLocaleLanguageCodes() {
		Set<LanguageCode> codes = LanguageCode.getProfileLanguagesSet(true);
		String[] result = new String[codes.size()];
		int i = 0;
		for (LanguageCode code : codes) {
			result[i++] = code.getId();
		}
		return result;
	}

	/** The codes of every profile language, as a new set. */
	public static Set<String> getLocaleLanguageCodeSet() {
		Set<String> result = new LinkedHashSet<String>();
		for (LanguageCode code : LanguageCode.getProfileLanguagesSet(true)) {
			result.add(code.getId());
		}
		return result;
	}

	/** Code to language name, for every profile language, in order, as a new map. */
	public static Map<String, String> getLocaleCodeLabelMap() {
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (LanguageCode code : LanguageCode.getProfileLanguagesSet(true)) {
			result.put(code.getId(), code.getLabel());
		}
		return result;
	}

	/** The codes of a comma list, trimmed, as a new set; empty for null. */
	public static Set<String> convertCodeStringToSet(String codes) {
		Set<String> result = new LinkedHashSet<String>();
		if (codes == null)
			return result;
		StringTokenizer tokenizer = new StringTokenizer(codes, SEPARATOR);
		while (tokenizer.hasMoreTokens()) {
			String code = tokenizer.nextToken().trim();
			if (code.length() > 0)
				result.add(code);
		}
		return result;
	}

	/** The codes as a comma list, sorted; "" for null or none. */
	public static String convertCodeSetToString(Collection codes) {
		if (codes == null)
			return ""; //$NON-NLS-1$
		StringBuffer result = new StringBuffer();
		for (Iterator it = new TreeSet(codes).iterator(); it.hasNext();) {
			if (result.length() > 0)
				result.append(SEPARATOR);
			result.append(it.next());
		}
		return result.toString();
	}

	/**
	 * The language names of a comma list of codes, each once, sorted, separated by ", ". Unknown
	 * codes are shown as they are.
	 *
	 * @param includeTestLanguages whether test languages are named too
	 */
	public static String getLabelString(String codes, boolean includeTestLanguages) {
		Set<String> labels = new TreeSet<String>();
		for (String id : convertCodeStringToSet(codes)) {
			LanguageCode code = LanguageCode.fromId(id);
			if (code == null)
				labels.add(id);
			else if (includeTestLanguages || !code.isTestLanguage())
				labels.add(code.getLabel());
		}
		StringBuffer result = new StringBuffer();
		for (String label : labels) {
			if (result.length() > 0)
				result.append(", "); //$NON-NLS-1$
			result.append(label);
		}
		return result.toString();
	}
}
