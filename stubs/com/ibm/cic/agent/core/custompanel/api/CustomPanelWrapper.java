/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Holds a panel template and the panel data, and runs the template's rules: values from and to the
 * package group's data, enabled/visible/data rules, and the checks of the values.
 */
package com.ibm.cic.agent.core.custompanel.api;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.StoredProfileData;
import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.core.custompanel.api.TemplateCustomPanel.UserData;
import com.ibm.cic.agent.core.custompanel.template.Messages;
import com.ibm.cic.agent.core.custompanel.template.PanelRules;
import com.ibm.cic.agent.core.custompanel.template.TemplateReader;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Gives a panel generator what it needs of one template-defined panel: the widgets to build, and
 * the steps of the panel's life (initial data, updates, validation, finish). The values of the
 * widgets are the package group's data under the widgets' keys; password values stay in memory.
 */
public class CustomPanelWrapper {

	private final TemplateCustomPanel template;
	private final PanelRules rules;
	private ICustomPanelData panelData;
	private boolean initializing;
	/** Values of keys that are not written to a package group (passwords, or no package group yet). */
	private final Map<String, String> memory = new HashMap<String, String>();

	public CustomPanelWrapper(TemplateCustomPanel template) {
		this(template, new PanelRules());
	}

	/**
	 * @param rules what the template says about each widget (see TemplateReader)
	 */
	public CustomPanelWrapper(TemplateCustomPanel template, PanelRules rules) {
		this.template = template;
		this.rules = rules;
	}

	public TemplateCustomPanel getTemplate() {
		return template;
	}

	public PanelRules getRules() {
		return rules;
	}

	public String getPanelTitle() {
		return template.getTitle();
	}

	public String getHelpRef() {
		return template.getHelpRef();
	}

	/** Adds the top-level widgets of the template to the given root container, in order. */
	public void createWidgets(TemplateWidgetContainer root) {
		for (TemplateWidget widget : template.getWidgets()) {
			root.addChild(widget);
		}
	}

	public void initCustomPanelData(ICustomPanelData data) {
		this.panelData = data;
	}

	public ICustomPanelData getCustomPanelData() {
		return panelData;
	}

	/** Marks the start of loading the initial data; updates are held back until the end. */
	public void startInitializing() {
		initializing = true;
	}

	public void endInitializing() {
		initializing = false;
	}

	public boolean isInitializing() {
		return initializing;
	}

	/** The panel is skipped when its visible rule does not hold for the current data. */
	public boolean shouldSkip() {
		return rules.getShown() != null && !rules.getShown().evaluate(currentData());
	}

	/** A panel without widgets is not added. */
	public boolean canAddPanelToWizard() {
		return !template.getWidgets().isEmpty();
	}

	/**
	 * Re-evaluates the rules after a widget's value changed: the data rules of the widgets that
	 * read the changed key, then every enabled and visible rule.
	 *
	 * @param changed the entry that changed, or null to re-evaluate every data rule
	 */
	public void updateWidgets(UserData changed) {
		if (initializing) {
			return;
		}
		applyRules(changed == null ? null : changed.getId());
	}

	/** Updates the widgets when the panel is shown; true when any of them changed. */
	public boolean updateWidgetsOnVisible() {
		Map<TemplateWidget, String> before = snapshot();
		applyRules(null);
		return !before.equals(snapshot());
	}

	/** Reads the widget values from the package group; a key it has not set takes the widget's default. */
	public void loadProfilePropertyValues() {
		Map<String, String> data = profileData();
		for (Map.Entry<TemplateWidget, PanelRules.WidgetRule> entry : rules.getRules().entrySet()) {
			PanelRules.WidgetRule rule = entry.getValue();
			if (rule.key == null || !(entry.getKey() instanceof TemplateWritableWidget) || entry.getKey() instanceof TemplateRadioButton) {
				continue;
			}
			String value = stored(rule);
			if (value == null && rule.defaultValue != null) {
				value = TemplateReader.expand(rule.defaultValue, data);
			}
			setValue((TemplateWritableWidget) entry.getKey(), rule, value == null ? "" : value); //$NON-NLS-1$
			data.put(rule.key, value(entry.getKey(), rule));
		}
		applyRules(null);
	}

	/** Writes the widget values to the package group (passwords only to memory). */
	public void storeProfilePropertyValues() {
		Profile profile = profile();
		for (Map.Entry<TemplateWidget, PanelRules.WidgetRule> entry : rules.getRules().entrySet()) {
			PanelRules.WidgetRule rule = entry.getValue();
			String value = value(entry.getKey(), rule);
			if (value == null) {
				continue;
			}
			if (rule.secret || profile == null) {
				memory.put(rule.key, value);
			} else {
				profile.setData(rule.key, value);
			}
		}
	}

	/**
	 * Checks the values of the widgets that are shown and enabled: required ones must not be
	 * empty, and values must match their pattern.
	 *
	 * @return the problems, by user data key; empty when every value is fine
	 */
	public Map<String, IStatus> validateInteractiveMode(IProgressMonitor monitor) {
		Map<String, IStatus> result = new LinkedHashMap<String, IStatus>();
		for (Map.Entry<TemplateWidget, PanelRules.WidgetRule> entry : rules.getRules().entrySet()) {
			TemplateWidget widget = entry.getKey();
			PanelRules.WidgetRule rule = entry.getValue();
			String value = value(widget, rule);
			if (value == null || result.containsKey(rule.key) || !isActive(widget)) {
				continue;
			}
			if (rule.required && value.trim().length() == 0) {
				result.put(rule.key, error(NLS.bind(Messages.Panel_required, rule.label)));
			} else if (rule.pattern != null && value.length() > 0 && !rule.pattern.matcher(value).matches()) {
				result.put(rule.key, error(rule.patternMessage != null ? rule.patternMessage : NLS.bind(Messages.Panel_noMatch, rule.label)));
			}
		}
		if (monitor != null) {
			monitor.done();
		}
		return result;
	}

	/**
	 * Called after the wizard's jobs ran: the values are written to the stored package group, so
	 * that they are there when the package group is modified later.
	 */
	public IStatus performFinish(IProgressMonitor monitor) {
		Profile profile = profile();
		if (profile == null) {
			return Status.OK_STATUS;
		}
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (Map.Entry<TemplateWidget, PanelRules.WidgetRule> entry : rules.getRules().entrySet()) {
			PanelRules.WidgetRule rule = entry.getValue();
			String value = value(entry.getKey(), rule);
			if (value != null && !rule.secret) {
				values.put(rule.key, value);
			}
		}
		try {
			StoredProfileData.store(profile, values);
			return Status.OK_STATUS;
		} catch (IOException e) {
			return error(NLS.bind(Messages.Panel_notStored, new Object[] { template.getTitle(), profile.getProfileId(), e.getMessage() }));
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	// ---- rules ----

	private void applyRules(String changedKey) {
		Map<String, String> data = currentData();
		for (Map.Entry<TemplateWidget, PanelRules.WidgetRule> entry : rules.getRules().entrySet()) {
			PanelRules.WidgetRule rule = entry.getValue();
			if (rule.data != null && entry.getKey() instanceof TemplateWritableWidget
					&& (changedKey == null || TemplateReader.references(rule.data).contains(changedKey))) {
				setValue((TemplateWritableWidget) entry.getKey(), rule, TemplateReader.expand(rule.data, data));
				data.put(rule.key, value(entry.getKey(), rule));
			}
		}
		for (Map.Entry<TemplateWidget, PanelRules.WidgetRule> entry : rules.getRules().entrySet()) {
			PanelRules.WidgetRule rule = entry.getValue();
			if (rule.enabled != null) {
				entry.getKey().enabled(rule.enabled.evaluate(data));
			}
			if (rule.visible != null) {
				entry.getKey().visible(rule.visible.evaluate(data));
			}
		}
	}

	/** Whether the widget and every widget it is inside of are shown and enabled. */
	private boolean isActive(TemplateWidget widget) {
		for (TemplateWidget w = widget; w != null; w = rules.getRules().containsKey(w) ? rules.rule(w).owner : null) {
			if (!w.getVisible() || !w.getEnabled()) {
				return false;
			}
			if (w instanceof TemplateSelectableWidget && w != widget && !((TemplateSelectableWidget) w).isSelected()) {
				return false;
			}
		}
		return true;
	}

	/** The package group's data with the current widget values over it. */
	private Map<String, String> currentData() {
		Map<String, String> data = profileData();
		for (Map.Entry<TemplateWidget, PanelRules.WidgetRule> entry : rules.getRules().entrySet()) {
			String value = value(entry.getKey(), entry.getValue());
			if (value != null) {
				data.put(entry.getValue().key, value);
			}
		}
		return data;
	}

	private Map<String, String> profileData() {
		Map<String, String> data = new HashMap<String, String>(memory);
		for (Map.Entry<TemplateWidget, PanelRules.WidgetRule> entry : rules.getRules().entrySet()) {
			PanelRules.WidgetRule rule = entry.getValue();
			if (rule.key != null) {
				String value = stored(rule);
				if (value != null) {
					data.put(rule.key, value);
				}
			}
		}
		return data;
	}

	/** The value kept for the key: in memory for secrets, else in the package group. */
	private String stored(PanelRules.WidgetRule rule) {
		Profile profile = profile();
		if (rule.secret || profile == null) {
			return memory.get(rule.key);
		}
		return profile.getData(rule.key);
	}

	private Profile profile() {
		IProfile profile = panelData == null ? null : panelData.getProfile();
		return profile instanceof Profile ? (Profile) profile : null;
	}

	/** The state of every widget, to tell whether applying the rules changed anything. */
	private Map<TemplateWidget, String> snapshot() {
		Map<TemplateWidget, String> result = new HashMap<TemplateWidget, String>();
		for (Map.Entry<TemplateWidget, PanelRules.WidgetRule> entry : rules.getRules().entrySet()) {
			TemplateWidget widget = entry.getKey();
			result.put(widget, widget.getEnabled() + "/" + widget.getVisible() + "/" + value(widget, entry.getValue())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * The value of a widget with a key, as stored: the text, "true"/"false" for a check box, the
	 * value of the selected radio button or list item (list items joined by commas); null for
	 * widgets without a value.
	 */
	static String value(TemplateWidget widget, PanelRules.WidgetRule rule) {
		if (rule == null || rule.key == null || widget instanceof TemplateRadioButton || widget instanceof TemplatePushButton) {
			return null;
		}
		if (widget instanceof TemplateText || widget instanceof TemplateProperty) {
			char[] chars = ((TemplateWritableWidget) widget).getProfileValueChars();
			return chars == null ? "" : new String(chars); //$NON-NLS-1$
		}
		if (widget instanceof TemplateCheckBox) {
			return String.valueOf(((TemplateCheckBox) widget).isSelected());
		}
		if (widget instanceof TemplateRadioGroup) {
			TemplateRadioButton selected = ((TemplateRadioGroup) widget).getSelectedButton();
			return selected == null || selected.getDataValue() == null ? "" : selected.getDataValue(); //$NON-NLS-1$
		}
		if (widget instanceof TemplateSelectableList) {
			StringBuilder result = new StringBuilder();
			for (int index : ((TemplateSelectableList) widget).getSelectedIndexes()) {
				if (index < rule.itemValues.size()) {
					if (result.length() > 0) {
						result.append(',');
					}
					result.append(rule.itemValues.get(index));
				}
			}
			return result.toString();
		}
		return null;
	}

	static void setValue(TemplateWritableWidget widget, PanelRules.WidgetRule rule, String value) {
		if (widget instanceof TemplateText || widget instanceof TemplateProperty) {
			char[] chars = value.toCharArray();
			widget.setProfileValueChars(chars);
			java.util.Arrays.fill(chars, '\0');
		} else if (widget instanceof TemplateCheckBox) {
			((TemplateCheckBox) widget).setSelected("true".equalsIgnoreCase(value)); //$NON-NLS-1$
		} else if (widget instanceof TemplateRadioGroup) {
			for (TemplateSelectableWidget item : ((TemplateRadioGroup) widget).getItems()) {
				if (item instanceof TemplateRadioButton && value.equals(((TemplateRadioButton) item).getDataValue())) {
					((TemplateRadioButton) item).setSelected();
				}
			}
		} else if (widget instanceof TemplateSelectableList) {
			List<Integer> indexes = new ArrayList<Integer>();
			for (String part : value.split(",")) { //$NON-NLS-1$
				int index = rule.itemValues.indexOf(part.trim());
				if (index >= 0 && !indexes.contains(Integer.valueOf(index))) {
					indexes.add(Integer.valueOf(index));
				}
			}
			if (widget instanceof TemplateSingleSelectList) {
				((TemplateSingleSelectList) widget).setSelected(indexes.isEmpty() ? -1 : indexes.get(0).intValue());
			} else {
				int[] selected = new int[indexes.size()];
				for (int i = 0; i < selected.length; i++) {
					selected[i] = indexes.get(i).intValue();
				}
				((TemplateSelectableList) widget).setSelectedIndexes(selected);
			}
		}
	}

	private static IStatus error(String message) {
		return new Status(IStatus.ERROR, ComIbmCicCommonCorePlugin.getPluginId(), message);
	}
}
