/*
 * Builds two fixed lookup tables when the class loads: locale code to button label, and the
 * reverse, button label to the set of locale codes sharing it. The forward map starts from the
 * profile language codes with their own labels, and then known languages get labels from localized
 * messages. The reverse map is derived from the forward one, so the two static blocks must stay in
 * this order. Both maps are unmodifiable and keep insertion order.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.core.definitions.LanguageCode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class LocaleLanguageUtils {
	
	/**
	 * Insertion-ordered and read-only, so the button order follows the profile language set first,
	 * then any codes first seen in the puts below.
	 */
	private static final Map<String, String> localeCodeButtonLabelMap;
	static{
		Map<String, String> codeButtonLabelMap = new LinkedHashMap<String, String>();
		// Fills defaults from the language codes; a later put for the same id replaces the label
		// but keeps the key in its original position.
		for(LanguageCode code : LanguageCode.getProfileLanguagesSet(true)){
			codeButtonLabelMap.put(code.getId(), code.getLabel());
		}
		// Ids added here that were not in the profile language set are appended at the end of the
		// map.
		codeButtonLabelMap.put(LanguageCode.ARABIC.getId(), Messages.EnvironmentPage_language_arabic);
		codeButtonLabelMap.put(LanguageCode.PORTUGUESE_BRAZILIAN.getId(), Messages.EnvironmentPage_language_portuguese);
		codeButtonLabelMap.put(LanguageCode.CZECH.getId(), Messages.EnvironmentPage_language_czech);
		codeButtonLabelMap.put(LanguageCode.DANISH.getId(), Messages.EnvironmentPage_language_danish);
		codeButtonLabelMap.put(LanguageCode.ENGLISH.getId(), Messages.EnvironmentPage_language_english);
		codeButtonLabelMap.put(LanguageCode.FRENCH.getId(), Messages.EnvironmentPage_language_french);
		codeButtonLabelMap.put(LanguageCode.GERMAN.getId(), Messages.EnvironmentPage_language_german);
		codeButtonLabelMap.put(LanguageCode.GREEK.getId(), Messages.EnvironmentPage_language_greek);
		codeButtonLabelMap.put(LanguageCode.HEBREW.getId(), Messages.EnvironmentPage_language_hebrew);
		codeButtonLabelMap.put(LanguageCode.HUNGARIAN.getId(), Messages.EnvironmentPage_language_hungarian);
		codeButtonLabelMap.put(LanguageCode.ITALIAN.getId(), Messages.EnvironmentPage_language_italian);
		codeButtonLabelMap.put(LanguageCode.JAPANESE.getId(), Messages.EnvironmentPage_language_japanese);
		codeButtonLabelMap.put(LanguageCode.KOREAN.getId(), Messages.EnvironmentPage_language_korean);
		codeButtonLabelMap.put(LanguageCode.POLISH.getId(), Messages.EnvironmentPage_language_polish);
		codeButtonLabelMap.put(LanguageCode.PSEUDO_TRANSLATION.getId(), Messages.EnvironmentPage_language_pseudoTranslation);
		codeButtonLabelMap.put(LanguageCode.ROMANIAN.getId(), Messages.EnvironmentPage_language_romanian);
		codeButtonLabelMap.put(LanguageCode.RUSSIAN.getId(), Messages.EnvironmentPage_language_russian);
		codeButtonLabelMap.put(LanguageCode.SIMPLIFIED_CHINESE.getId(), Messages.EnvironmentPage_language_simpliedChinese);
		codeButtonLabelMap.put(LanguageCode.SPANISH.getId(), Messages.EnvironmentPage_language_spanish);
		codeButtonLabelMap.put(LanguageCode.TAGGED_ENGLISH.getId(), Messages.EnvironmentPage_language_taggedEnglish);
		// Both traditional Chinese codes get the same label, so the reverse map groups them under
		// one button.
		codeButtonLabelMap.put(LanguageCode.TRADITIONAL_CHINESE_1.getId(), Messages.EnvironmentPage_language_tranditionalChinese);
		codeButtonLabelMap.put(LanguageCode.TRADITIONAL_CHINESE_2.getId(), Messages.EnvironmentPage_language_tranditionalChinese);
		codeButtonLabelMap.put(LanguageCode.TURKISH.getId(), Messages.EnvironmentPage_language_turkish);
		
		// Wrapped read-only, so callers of the getter cannot change the shared table.
		localeCodeButtonLabelMap = Collections.unmodifiableMap(codeButtonLabelMap);
	}
	
	public static Map<String, String> getLocaleCodeButtonLabelMap(){
		return localeCodeButtonLabelMap;
	}
	
	/**
	 * Static initializers run in textual order, so localeCodeButtonLabelMap is already filled when
	 * this block reads it.
	 */
	private static final Map<String, Set<String>> buttonLabelLocaleCodeMap;
	static{
		Map<String, Set<String>> labelLocaleCodeMap = new LinkedHashMap<String, Set<String>>();
		for(Map.Entry<String, String> entry : localeCodeButtonLabelMap.entrySet()){
			String id = entry.getKey();
			String buttonLabel = entry.getValue();
			
			// Codes sharing a label collect into one set: two codes both labelled L give L mapped
			// to a set holding both, in the forward map's order.
			Set<String> set = labelLocaleCodeMap.get(buttonLabel);
			if(set == null){
				set = new LinkedHashSet<String>();
				labelLocaleCodeMap.put(buttonLabel, set);
			}
			set.add(id);
		}
		
		buttonLabelLocaleCodeMap = Collections.unmodifiableMap(labelLocaleCodeMap);
	}
	
	public static Map<String, Set<String>> getButtonLabelLocaleCodeMap(){
		return buttonLabelLocaleCodeMap;
	}

}
