/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * What a panel template says beyond its widgets: the user data key, default, checks and rules of each widget.
 */
package com.ibm.cic.agent.core.custompanel.template;

import com.ibm.cic.agent.core.custompanel.api.ITemplateWidgetEvaluation;
import com.ibm.cic.agent.core.custompanel.api.TemplateWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The rules of one panel, filled by {@link TemplateReader}.
 */
public class PanelRules {

	/** The rules of one widget. */
	public static class WidgetRule {
		/** The user data key the widget reads and writes, or null. */
		public String key;
		/** The name used in messages: the label, else the key. */
		public String label;
		/** The value used when the profile has none; may hold ${key} references. */
		public String defaultValue;
		public boolean required;
		public Pattern pattern;
		/** The message shown when the value does not match the pattern, or null for the default one. */
		public String patternMessage;
		/** Whether the value is kept out of the profile (passwords). */
		public boolean secret;
		/** When the widget is enabled, or null for always. */
		public ITemplateWidgetEvaluation enabled;
		/** When the widget is shown, or null for always. */
		public ITemplateWidgetEvaluation visible;
		/** A value computed from other keys (${key} references) whenever they change, or null. */
		public String data;
		/** The values of the items of a list, in order. */
		public final List<String> itemValues = new ArrayList<String>();
		/** The widget this one is inside of (a container, check box or radio button), or null. */
		public TemplateWidget owner;
	}

	private final Map<TemplateWidget, WidgetRule> rules = new LinkedHashMap<TemplateWidget, WidgetRule>();
	private final List<String> wizardTypes = new ArrayList<String>();
	private boolean common;
	private ITemplateWidgetEvaluation shown;

	/** The rule of the widget, made on first use. */
	public WidgetRule rule(TemplateWidget widget) {
		WidgetRule rule = rules.get(widget);
		if (rule == null) {
			rule = new WidgetRule();
			rules.put(widget, rule);
		}
		return rule;
	}

	/** The widgets with rules, in document order, and their rules. */
	public Map<TemplateWidget, WidgetRule> getRules() {
		return Collections.unmodifiableMap(rules);
	}

	/** The wizard types (INSTALL, MODIFY...) the panel is shown in. */
	public List<String> getWizardTypes() {
		return wizardTypes;
	}

	/** Whether the panel is shown once per package group rather than once per package. */
	public boolean isCommon() {
		return common;
	}

	public void setCommon(boolean common) {
		this.common = common;
	}

	/** When the panel is shown, or null for always. */
	public ITemplateWidgetEvaluation getShown() {
		return shown;
	}

	public void setShown(ITemplateWidgetEvaluation shown) {
		this.shown = shown;
	}
}
