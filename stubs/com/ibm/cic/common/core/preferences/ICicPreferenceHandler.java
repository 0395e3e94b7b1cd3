/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.preferences;

/**
 * Reads and writes one set of preference values (the current ones or the defaults). Values not
 * set in the set come from the defaults and, last, from the default of the known preference.
 * List values are stored as one text with the elements separated by commas.
 */
public interface ICicPreferenceHandler {

	/** @return the value of the key; an empty string when there is none */
	String getString(String key);

	/** @return the value of the key as a boolean; false when there is none */
	boolean getBoolean(String key);

	/** @return the value of the preference as a boolean; its default when it is not set */
	boolean getBoolean(ICicPreferenceConstants.PreferenceTag tag);

	/** @return the elements of the list value of the key; empty when there is none */
	String[] getStringArray(String key);

	/** @return whether the key has a value in this set itself */
	boolean isSet(String key);

	void setValue(String key, String value);

	void setValue(String key, boolean value);

	/** Appends an element to the list value of the key. */
	void addValue(String key, String value);

	/** Removes the value of the key from this set. */
	void remove(String key);

	/** Removes the value of the preference from this set. */
	void remove(ICicPreferenceConstants.PreferenceTag tag);

	/** Writes the set to where it is kept. */
	void save();
}
