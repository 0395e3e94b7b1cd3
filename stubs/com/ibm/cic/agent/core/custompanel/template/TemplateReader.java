/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Reads the custom panel templates an offering's descriptor carries (<customPanel> elements) into template widgets.
 */
package com.ibm.cic.agent.core.custompanel.template;

import com.ibm.cic.agent.core.custompanel.api.CustomPanelWrapper;
import com.ibm.cic.agent.core.custompanel.api.TemplateCheckBox;
import com.ibm.cic.agent.core.custompanel.api.TemplateConstants.ContainerStyle;
import com.ibm.cic.agent.core.custompanel.api.TemplateConstants.LabelStyle;
import com.ibm.cic.agent.core.custompanel.api.TemplateConstants.LayoutType;
import com.ibm.cic.agent.core.custompanel.api.TemplateConstants.TextStyle;
import com.ibm.cic.agent.core.custompanel.api.TemplateCustomPanel;
import com.ibm.cic.agent.core.custompanel.api.TemplateLabel;
import com.ibm.cic.agent.core.custompanel.api.TemplateMultiSelectList;
import com.ibm.cic.agent.core.custompanel.api.TemplateProperty;
import com.ibm.cic.agent.core.custompanel.api.TemplatePushButton;
import com.ibm.cic.agent.core.custompanel.api.TemplateRadioButton;
import com.ibm.cic.agent.core.custompanel.api.TemplateRadioGroup;
import com.ibm.cic.agent.core.custompanel.api.TemplateReadonlyList;
import com.ibm.cic.agent.core.custompanel.api.TemplateSelectableList;
import com.ibm.cic.agent.core.custompanel.api.TemplateSelectableWidget;
import com.ibm.cic.agent.core.custompanel.api.TemplateSingleSelectList;
import com.ibm.cic.agent.core.custompanel.api.TemplateText;
import com.ibm.cic.agent.core.custompanel.api.TemplateWidget;
import com.ibm.cic.agent.core.custompanel.api.TemplateWidgetContainer;
import com.ibm.cic.agent.core.custompanel.api.TemplateWritableWidget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a {@code <customPanel>} element. The format is described in README.md ("Custom panels"):
 *
 * <pre>
 * &lt;customPanel id title [helpRef] [wizards="INSTALL,MODIFY"] [common="true"] [visible="condition"]&gt;
 *   &lt;label text [style="bold|link"] [wrap="false"]/&gt;
 *   &lt;text key [label] [style="password|multiline|file|directory"] [default] [required] [pattern] [patternMessage] [data]/&gt;
 *   &lt;property key label .../&gt;                      (a label beside a text field; same attributes as text)
 *   &lt;checkbox key label [default="true"]&gt;&lt;container onDeselect="hide|disable"&gt;...&lt;/container&gt;&lt;/checkbox&gt;
 *   &lt;radioGroup key [default]&gt;&lt;radio value label&gt;[&lt;container onDeselect&gt;]&lt;/radio&gt;...&lt;/radioGroup&gt;
 *   &lt;list key [style="dropdown|single|multi"] [default]&gt;&lt;item value label/&gt;...&lt;/list&gt;
 *   &lt;readonlyList&gt;&lt;item label/&gt;...&lt;/readonlyList&gt;
 *   &lt;button label/&gt;                                 (re-evaluates the rules)
 *   &lt;container [label] [layout="horizontal"] [border="true"] [exclusive="true"]&gt;...&lt;/container&gt;
 * &lt;/customPanel&gt;
 * </pre>
 *
 * Every widget may have description, indent, fill ("horizontal", "vertical", "both", "none"; text
 * fields fill horizontally by default), enabled and visible (a {@link Condition}). Widgets whose key a rule reads trigger an update when changed.
 */
public final class TemplateReader {

	public static final String CUSTOM_PANEL = "customPanel"; //$NON-NLS-1$

	/** The wizards a panel is shown in when it names none. */
	public static final String DEFAULT_WIZARDS = "INSTALL,MODIFY"; //$NON-NLS-1$

	private static final Pattern REFERENCE = Pattern.compile("\\$\\{([^}]+)\\}"); //$NON-NLS-1$

	private final PanelRules rules = new PanelRules();
	private final Set<String> readKeys = new HashSet<String>();
	private final List<TemplateWritableWidget> writables = new ArrayList<TemplateWritableWidget>();

	private TemplateReader() {
	}

	/** The {@code <customPanel>} children of an offering element, in order. */
	public static List<Element> panelElements(Element offering) {
		List<Element> result = new ArrayList<Element>();
		if (offering == null) {
			return result;
		}
		for (Node node = offering.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && CUSTOM_PANEL.equals(((Element) node).getTagName())) {
				result.add((Element) node);
			}
		}
		return result;
	}

	/** Whether the panel is shown once per package group. */
	public static boolean isCommon(Element customPanel) {
		return "true".equals(customPanel.getAttribute("common")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Whether the panel is shown in the wizard of the type (INSTALL, MODIFY, ...). */
	public static boolean isForWizard(Element customPanel, String wizardType) {
		String wizards = customPanel.getAttribute("wizards"); //$NON-NLS-1$
		for (String type : (wizards.length() == 0 ? DEFAULT_WIZARDS : wizards).split(",")) { //$NON-NLS-1$
			if (type.trim().equalsIgnoreCase(wizardType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a new panel (new widgets each time) from the element.
	 *
	 * @throws IllegalArgumentException when the template is not valid; the message says why
	 */
	public static CustomPanelWrapper read(Element customPanel) {
		TemplateReader reader = new TemplateReader();
		String id = customPanel.getAttribute("id"); //$NON-NLS-1$
		if (id.length() == 0) {
			throw new IllegalArgumentException("A <customPanel> needs an id."); //$NON-NLS-1$
		}
		String title = customPanel.getAttribute("title"); //$NON-NLS-1$
		String helpRef = customPanel.getAttribute("helpRef"); //$NON-NLS-1$
		TemplateCustomPanel panel = new TemplateCustomPanel(id, title.length() == 0 ? id : title,
				helpRef.length() == 0 ? null : helpRef);
		reader.rules.setCommon(isCommon(customPanel));
		String wizards = customPanel.getAttribute("wizards"); //$NON-NLS-1$
		for (String type : (wizards.length() == 0 ? DEFAULT_WIZARDS : wizards).split(",")) { //$NON-NLS-1$
			if (type.trim().length() > 0) {
				reader.rules.getWizardTypes().add(type.trim().toUpperCase(Locale.ENGLISH));
			}
		}
		reader.rules.setShown(reader.condition(customPanel, "visible")); //$NON-NLS-1$
		for (Element child : children(customPanel)) {
			panel.addWidget(reader.widget(child, null));
		}
		reader.markTriggers();
		return new CustomPanelWrapper(panel, reader.rules);
	}

	private TemplateWidget widget(Element element, TemplateWidget owner) {
		String tag = element.getTagName();
		TemplateWidget widget;
		if ("label".equals(tag)) { //$NON-NLS-1$
			String text = element.hasAttribute("text") ? element.getAttribute("text") : element.getTextContent().trim(); //$NON-NLS-1$ //$NON-NLS-2$
			TemplateLabel label = new TemplateLabel().style(labelStyle(element.getAttribute("style"))) //$NON-NLS-1$
					.wrapEnabled(!"false".equals(element.getAttribute("wrap"))); //$NON-NLS-1$ //$NON-NLS-2$
			label.displayLabel(text);
			widget = label;
		} else if ("text".equals(tag) || "property".equals(tag)) { //$NON-NLS-1$ //$NON-NLS-2$
			TextStyle style = textStyle(element.getAttribute("style")); //$NON-NLS-1$
			TemplateWritableWidget text = "text".equals(tag) ? new TemplateText().style(style) : new TemplateProperty().style(style); //$NON-NLS-1$
			widget = writable(text, element, owner);
			rules.rule(text).secret = style == TextStyle.PASSWORD;
			if (text instanceof TemplateProperty) {
				text.displayLabel(element.getAttribute("label")); //$NON-NLS-1$
			}
		} else if ("checkbox".equals(tag)) { //$NON-NLS-1$
			TemplateCheckBox box = new TemplateCheckBox();
			box.displayLabel(element.getAttribute("label")); //$NON-NLS-1$
			widget = writable(box, element, owner);
			selectableChildren(box, element);
		} else if ("radioGroup".equals(tag)) { //$NON-NLS-1$
			TemplateRadioGroup group = new TemplateRadioGroup();
			widget = writable(group, element, owner);
			for (Element child : children(element)) {
				if (!"radio".equals(child.getTagName())) { //$NON-NLS-1$
					throw new IllegalArgumentException("A <radioGroup> holds <radio> elements, not <" + child.getTagName() + ">."); //$NON-NLS-1$ //$NON-NLS-2$
				}
				TemplateRadioButton radio = new TemplateRadioButton();
				radio.dataValue(child.getAttribute("value")); //$NON-NLS-1$
				radio.displayLabel(child.getAttribute("label")); //$NON-NLS-1$
				radio.userData(group.getUserData());
				common(radio, child, group);
				group.addItem(radio);
				selectableChildren(radio, child);
			}
		} else if ("list".equals(tag)) { //$NON-NLS-1$
			String style = element.getAttribute("style").toLowerCase(Locale.ENGLISH); //$NON-NLS-1$
			TemplateSelectableList list = "multi".equals(style) ? new TemplateMultiSelectList() //$NON-NLS-1$
					: new TemplateSingleSelectList().dropDown(!"single".equals(style)); //$NON-NLS-1$
			widget = writable(list, element, owner);
			List<String> labels = new ArrayList<String>();
			for (Element item : children(element)) {
				String value = item.getAttribute("value"); //$NON-NLS-1$
				String label = item.getAttribute("label"); //$NON-NLS-1$
				rules.rule(list).itemValues.add(value);
				labels.add(label.length() == 0 ? value : label);
			}
			list.labels(labels.toArray(new String[labels.size()]));
		} else if ("readonlyList".equals(tag)) { //$NON-NLS-1$
			List<String> labels = new ArrayList<String>();
			for (Element item : children(element)) {
				labels.add(item.getAttribute("label")); //$NON-NLS-1$
			}
			widget = common(new TemplateReadonlyList().labels(labels.toArray(new String[labels.size()])), element, owner);
		} else if ("button".equals(tag)) { //$NON-NLS-1$
			TemplatePushButton button = new TemplatePushButton();
			button.displayLabel(element.getAttribute("label")); //$NON-NLS-1$
			common(button, element, owner);
			button.triggerUpdate(true);
			if (element.getAttribute("key").length() > 0) { //$NON-NLS-1$
				button.userData(new TemplateCustomPanel.UserData(element.getAttribute("key"))); //$NON-NLS-1$
			}
			widget = button;
		} else if ("container".equals(tag)) { //$NON-NLS-1$
			widget = container(element, owner);
		} else {
			throw new IllegalArgumentException("Unknown custom panel element <" + tag + ">."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return widget;
	}

	private TemplateWidgetContainer container(Element element, TemplateWidget owner) {
		TemplateWidgetContainer container = new TemplateWidgetContainer();
		container.displayLabel(element.getAttribute("label")); //$NON-NLS-1$
		container.layout("horizontal".equalsIgnoreCase(element.getAttribute("layout")) ? LayoutType.HORIZONTAL : LayoutType.VERTICAL); //$NON-NLS-1$ //$NON-NLS-2$
		container.containerStyle("true".equals(element.getAttribute("border")) ? ContainerStyle.BORDER : ContainerStyle.NONE); //$NON-NLS-1$ //$NON-NLS-2$
		container.childrenExclusive("true".equals(element.getAttribute("exclusive"))); //$NON-NLS-1$ //$NON-NLS-2$
		common(container, element, owner);
		for (Element child : children(element)) {
			container.addChild(widget(child, container));
		}
		return container;
	}

	/** The &lt;container onDeselect&gt; children of a check box or radio button. */
	private void selectableChildren(TemplateSelectableWidget owner, Element element) {
		for (Element child : children(element)) {
			if (!"container".equals(child.getTagName())) { //$NON-NLS-1$
				throw new IllegalArgumentException("A <" + element.getTagName() + "> holds <container> elements, not <" //$NON-NLS-1$ //$NON-NLS-2$
						+ child.getTagName() + ">."); //$NON-NLS-1$
			}
			String action = child.getAttribute("onDeselect"); //$NON-NLS-1$
			owner.addChild(container(child, owner), "disable".equalsIgnoreCase(action) //$NON-NLS-1$
					? TemplateSelectableWidget.DeselectAction.DISABLE
					: TemplateSelectableWidget.DeselectAction.HIDE);
		}
	}

	private TemplateWritableWidget writable(TemplateWritableWidget widget, Element element, TemplateWidget owner) {
		String key = element.getAttribute("key"); //$NON-NLS-1$
		if (key.length() == 0) {
			throw new IllegalArgumentException("The custom panel element <" + element.getTagName() + "> needs a key."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		widget.userData(new TemplateCustomPanel.UserData(key));
		common(widget, element, owner);
		PanelRules.WidgetRule rule = rules.rule(widget);
		rule.key = key;
		String label = element.getAttribute("label"); //$NON-NLS-1$
		rule.label = label.length() == 0 ? key : label;
		rule.defaultValue = element.hasAttribute("default") ? element.getAttribute("default") : null; //$NON-NLS-1$ //$NON-NLS-2$
		rule.required = "true".equals(element.getAttribute("required")); //$NON-NLS-1$ //$NON-NLS-2$
		String pattern = element.getAttribute("pattern"); //$NON-NLS-1$
		if (pattern.length() > 0) {
			try {
				rule.pattern = Pattern.compile(pattern);
			} catch (PatternSyntaxException e) {
				throw new IllegalArgumentException("The pattern of " + key + " is not valid: " + e.getDescription()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		String patternMessage = element.getAttribute("patternMessage"); //$NON-NLS-1$
		rule.patternMessage = patternMessage.length() == 0 ? null : patternMessage;
		if (element.hasAttribute("data")) { //$NON-NLS-1$
			rule.data = element.getAttribute("data"); //$NON-NLS-1$
			readKeys.addAll(references(rule.data));
		}
		if (rule.defaultValue != null) {
			readKeys.addAll(references(rule.defaultValue));
		}
		writables.add(widget);
		return widget;
	}

	private <W extends TemplateWidget> W common(W widget, Element element, TemplateWidget owner) {
		PanelRules.WidgetRule rule = rules.rule(widget);
		rule.owner = owner;
		String description = element.getAttribute("description"); //$NON-NLS-1$
		if (description.length() > 0) {
			widget.description(description);
		}
		String indent = element.getAttribute("indent"); //$NON-NLS-1$
		if (indent.length() > 0) {
			try {
				widget.indent(Integer.parseInt(indent.trim()));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("The indent \"" + indent + "\" is not a number."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		String fill = element.getAttribute("fill").toLowerCase(Locale.ENGLISH); //$NON-NLS-1$
		if (fill.length() == 0 && (widget instanceof TemplateText || widget instanceof TemplateProperty)) {
			fill = "horizontal"; //$NON-NLS-1$ text fields take the width of the panel unless told otherwise
		}
		if ("horizontal".equals(fill) || "both".equals(fill)) { //$NON-NLS-1$ //$NON-NLS-2$
			widget.horizontalFill(true);
		}
		if ("vertical".equals(fill) || "both".equals(fill)) { //$NON-NLS-1$ //$NON-NLS-2$
			widget.verticalFill(true);
		}
		rule.enabled = condition(element, "enabled"); //$NON-NLS-1$
		rule.visible = condition(element, "visible"); //$NON-NLS-1$
		return widget;
	}

	private Condition condition(Element element, String attribute) {
		String text = element.getAttribute(attribute);
		if (text.trim().length() == 0) {
			return null;
		}
		Condition condition = new Condition(text);
		readKeys.addAll(condition.getKeys());
		return condition;
	}

	/** Widgets whose key a rule reads update the panel when they change. */
	private void markTriggers() {
		for (TemplateWritableWidget widget : writables) {
			if (widget.getUserData() != null && readKeys.contains(widget.getUserData().getId())) {
				widget.triggerUpdate(true);
			}
		}
	}

	/** The keys of the ${key} references in the text. */
	public static Set<String> references(String text) {
		Set<String> keys = new HashSet<String>();
		Matcher matcher = REFERENCE.matcher(text);
		while (matcher.find()) {
			keys.add(matcher.group(1));
		}
		return keys;
	}

	/** Replaces each ${key} with its value in the data (empty when it has none). */
	public static String expand(String text, Map<String, String> data) {
		Matcher matcher = REFERENCE.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String value = data.get(matcher.group(1));
			matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value)); //$NON-NLS-1$
		}
		matcher.appendTail(result);
		return result.toString();
	}

	private static List<Element> children(Element parent) {
		List<Element> result = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				result.add((Element) node);
			}
		}
		return result;
	}

	private static LabelStyle labelStyle(String style) {
		if ("bold".equalsIgnoreCase(style)) { //$NON-NLS-1$
			return LabelStyle.BOLD;
		}
		if ("link".equalsIgnoreCase(style)) { //$NON-NLS-1$
			return LabelStyle.LINK;
		}
		return LabelStyle.NONE;
	}

	private static TextStyle textStyle(String style) {
		String s = style.toLowerCase(Locale.ENGLISH);
		if ("password".equals(s)) { //$NON-NLS-1$
			return TextStyle.PASSWORD;
		}
		if ("multiline".equals(s)) { //$NON-NLS-1$
			return TextStyle.MULTI_LINE;
		}
		if ("file".equals(s)) { //$NON-NLS-1$
			return TextStyle.FILE;
		}
		if ("directory".equals(s)) { //$NON-NLS-1$
			return TextStyle.DIRECTORY;
		}
		return TextStyle.NONE;
	}
}
