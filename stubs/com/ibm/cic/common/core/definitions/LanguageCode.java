/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.definitions;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The languages a package group (profile) can be installed with. The id is the language code
 * stored in the profile ("cic.selector.nl").
 */
public enum LanguageCode {

	ENGLISH("en", "English", false), //$NON-NLS-1$ //$NON-NLS-2$
	FRENCH("fr", "French", false), //$NON-NLS-1$ //$NON-NLS-2$
	GERMAN("de", "German", false), //$NON-NLS-1$ //$NON-NLS-2$
	ITALIAN("it", "Italian", false), //$NON-NLS-1$ //$NON-NLS-2$
	SPANISH("es", "Spanish", false), //$NON-NLS-1$ //$NON-NLS-2$
	PORTUGUESE_BRAZILIAN("pt_BR", "Portuguese (Brazil)", false), //$NON-NLS-1$ //$NON-NLS-2$
	JAPANESE("ja", "Japanese", false), //$NON-NLS-1$ //$NON-NLS-2$
	KOREAN("ko", "Korean", false), //$NON-NLS-1$ //$NON-NLS-2$
	SIMPLIFIED_CHINESE("zh", "Chinese (Simplified)", false), //$NON-NLS-1$ //$NON-NLS-2$
	TRADITIONAL_CHINESE_1("zh_TW", "Chinese (Traditional)", false), //$NON-NLS-1$ //$NON-NLS-2$
	TRADITIONAL_CHINESE_2("zh_HK", "Chinese (Traditional)", false), //$NON-NLS-1$ //$NON-NLS-2$
	ARABIC("ar", "Arabic", false), //$NON-NLS-1$ //$NON-NLS-2$
	CZECH("cs", "Czech", false), //$NON-NLS-1$ //$NON-NLS-2$
	DANISH("da", "Danish", false), //$NON-NLS-1$ //$NON-NLS-2$
	GREEK("el", "Greek", false), //$NON-NLS-1$ //$NON-NLS-2$
	HEBREW("he", "Hebrew", false), //$NON-NLS-1$ //$NON-NLS-2$
	HUNGARIAN("hu", "Hungarian", false), //$NON-NLS-1$ //$NON-NLS-2$
	POLISH("pl", "Polish", false), //$NON-NLS-1$ //$NON-NLS-2$
	ROMANIAN("ro", "Romanian", false), //$NON-NLS-1$ //$NON-NLS-2$
	RUSSIAN("ru", "Russian", false), //$NON-NLS-1$ //$NON-NLS-2$
	TURKISH("tr", "Turkish", false), //$NON-NLS-1$ //$NON-NLS-2$
	/** A test language whose texts are marked English. */
	TAGGED_ENGLISH("en_XX", "Tagged English", true), //$NON-NLS-1$ //$NON-NLS-2$
	/** A test language whose texts are made-up translations. */
	PSEUDO_TRANSLATION("qps", "Pseudo translation", true); //$NON-NLS-1$ //$NON-NLS-2$

	private final String id;
	private final String label;
	private final boolean testLanguage;

	private LanguageCode(String id, String label, boolean testLanguage) {
		this.id = id;
		this.label = label;
		this.testLanguage = testLanguage;
	}

	public String getId() {
		return id;
	}

	/** The English name of the language. */
	public String getLabel() {
		return label;
	}

	/** Whether the language exists only to test translations. */
	public boolean isTestLanguage() {
		return testLanguage;
	}

	/** The language with this id, or null. */
	public static LanguageCode fromId(String id) {
		for (LanguageCode code : values()) {
			if (code.id.equals(id))
				return code;
		}
		return null;
	}

	/**
	 * The languages a profile can be installed with, in declaration order, as a new set; the test
	 * languages only when includeTestLanguages is true.
	 */
	public static Set<LanguageCode> getProfileLanguagesSet(boolean includeTestLanguages) {
		Set<LanguageCode> result = new LinkedHashSet<LanguageCode>();
		for (LanguageCode code : values()) {
			if (includeTestLanguages || !code.testLanguage)
				result.add(code);
		}
		return result;
	}
}
