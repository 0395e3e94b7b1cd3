/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Value holder for a template widget that writes a user data value.
 */
package com.ibm.cic.agent.core.custompanel.api;

import com.ibm.cic.agent.core.custompanel.api.TemplateCustomPanel.UserData;

import java.util.Arrays;

/**
 * A widget bound to one user data entry. Its value is kept as characters so secret values need
 * not become strings; both accessors copy, so callers may clear the arrays they pass or receive.
 * With triggerUpdate set, a change asks the panel to update its widgets.
 */
public abstract class TemplateWritableWidget extends TemplateWidget {

	private UserData userData;
	private char[] profileValue;
	private boolean triggerUpdate;

	public UserData getUserData() {
		return userData;
	}

	public TemplateWritableWidget userData(UserData data) {
		this.userData = data;
		return this;
	}

	/** A copy of the current value, or null when none is set. */
	public char[] getProfileValueChars() {
		return profileValue == null ? null : profileValue.clone();
	}

	/** Stores a copy of the given value; null clears it. The old value is wiped. */
	public void setProfileValueChars(char[] value) {
		if (profileValue != null) {
			Arrays.fill(profileValue, '\0');
		}
		profileValue = value == null ? null : value.clone();
	}

	public boolean getTriggerUpdate() {
		return triggerUpdate;
	}

	public TemplateWritableWidget triggerUpdate(boolean trigger) {
		this.triggerUpdate = trigger;
		return this;
	}
}
