package com.ibm.cic.agent.internal.ui.custompanel;

import com.ibm.cic.agent.core.api.ICustomPanel;
import com.ibm.cic.agent.core.custompanel.api.CustomPanelWrapper;
import com.ibm.cic.agent.core.custompanel.api.TemplateCheckBox;
import com.ibm.cic.agent.core.custompanel.api.TemplateConstants.ContainerStyle;
import com.ibm.cic.agent.core.custompanel.api.TemplateConstants.LabelStyle;
import com.ibm.cic.agent.core.custompanel.api.TemplateConstants.LayoutType;
import com.ibm.cic.agent.core.custompanel.api.TemplateConstants.TextStyle;
import com.ibm.cic.agent.core.custompanel.api.TemplateLabel;
import com.ibm.cic.agent.core.custompanel.api.TemplateMultiSelectList;
import com.ibm.cic.agent.core.custompanel.api.TemplateProperty;
import com.ibm.cic.agent.core.custompanel.api.TemplatePushButton;
import com.ibm.cic.agent.core.custompanel.api.TemplateRadioButton;
import com.ibm.cic.agent.core.custompanel.api.TemplateRadioGroup;
import com.ibm.cic.agent.core.custompanel.api.TemplateReadonlyList;
import com.ibm.cic.agent.core.custompanel.api.TemplateSelectableList;
import com.ibm.cic.agent.core.custompanel.api.TemplateSingleSelectList;
import com.ibm.cic.agent.core.custompanel.api.TemplateText;
import com.ibm.cic.agent.core.custompanel.api.TemplateWidget;
import com.ibm.cic.agent.core.custompanel.api.TemplateWidgetContainer;
import com.ibm.cic.agent.core.custompanel.template.ICustomPanelGenerator;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.ui.internal.CommonUIUtils;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * SWT Implementaton for the custom panel generator
 * 
 */
public class SWTCustomPanelGenerator implements ICustomPanelGenerator {

	/**
	 * Created eagerly, so the null check in getInstance never fires unless this field is cleared.
	 */
	private static SWTCustomPanelGenerator instance = new SWTCustomPanelGenerator();

	/**
	 * Pixels added to the horizontal indent of text composites, combos and lists. For example, an
	 * indent of 10 in a vertical parent becomes 18.
	 */
	private static final int ControlDecorationSpace = 8;
	/**
	 * Width hint in pixels for wrapping labels. Without a hint, GridLayout sizes a wrapping label
	 * to its full one-line width, so it never wraps.
	 */
	private static final int LabelDefaultWidth = 350;
	/**
	 * Visible rows for multi-line text. The height hint is line height times this value, e.g. 15
	 * px lines give 60 px.
	 */
	private static final int DefaultMultiLineTextHeight = 4;

	/**
	 * Gets the instance of this generator.
	 * @return the instance
	 */
	public static ICustomPanelGenerator getInstance() {
		if (instance == null) {
			instance = new SWTCustomPanelGenerator();
		}
		return instance;
	}

	/** {@inheritDoc} */
	@Override
	public ICustomPanel generateCustomPanel(CustomPanelWrapper template) {
		return new GeneratedSWTCustomPanel(template);
	}

	/**
	 * Creates a container composite.
	 * @param toolkit
	 *            the toolkit to create widgets
	 * @param parent
	 *            the parent composite
	 * @param container
	 *            the container template definition
	 * @return the newly created composite.
	 */
	public static Composite createComposite(FormToolkit toolkit, Composite parent, TemplateWidgetContainer container) {
		// create dialog tree
		Composite returnComp = null;

		String containerLabel = container.getDisplayLabel();
		// A non-empty label yields a captioned Group. In that case the container style is not
		// applied, so BORDER only takes effect on unlabeled containers.
		if (containerLabel != null && containerLabel.length() > 0) {
			Group group = new Group(parent, SWT.NONE);
			group.setText(containerLabel);
			toolkit.adapt(group);
			returnComp = group;
		} else {
			// no label
			ContainerStyle containerStyle = container.getContainerStyle();
			int swtStyle = SWT.NONE;
			switch (containerStyle) {
				case BORDER :
					swtStyle = SWT.BORDER;
					break;
				case NONE :
				default :
					break;
			}
			returnComp = toolkit.createComposite(parent, swtStyle);
		}

		// Exclusive children share one StackLayout cell, and only the child set as topControl is
		// shown.
		if (container.isChildrenExclusive()) {
			Layout stackLayout = new StackLayout();
			((StackLayout) stackLayout).marginWidth = 0;
			returnComp.setLayout(stackLayout);
		} else {
			GridLayout layout = new GridLayout();

			LayoutType layoutType = container.getLayout();
			// Horizontal gives one column per child, so all children sit in a single row. Any
			// other layout keeps GridLayout's default of one column, stacking children vertically.
			if (layoutType.equals(LayoutType.HORIZONTAL)) {
				int childrenNum = container.getChildren().size();
				layout.numColumns = childrenNum;

			}

			returnComp.setLayout(layout);
		}
		// Layout data is set after the layout so it matches the parent container's layout type,
		// not this one's.
		setWidgetLayoutData(container, returnComp);
		setWidgetInitialStatus(container, returnComp);
		return returnComp;
	}

	/**
	 * Creates a SWT label, label link or multi-line label.
	 * @param toolkit
	 *            the toolkit to create widgets
	 * @param parent
	 *            the parent composite
	 * @param labelTemplate
	 *            the label template definition
	 * @return the newly created label, label link or multi-line label.
	 */
	public static Control createLabel(FormToolkit toolkit, Composite parent, TemplateLabel labelTemplate) {
		Control generatedControlForLabel = null;

		final LabelStyle style = labelTemplate.getStyle();
		if (style == LabelStyle.LINK) {
			// A link label opens the clicked anchor through showURL instead of holding a template
			// action.
			Link link = new Link(parent, SWT.WRAP);
			link.setText(labelTemplate.getDisplayLabel());

			toolkit.adapt(link, true, true);

			link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// For an SWT Link, the event text is the href of the clicked anchor, or its
					// visible text when no href is given.
					String actionId = e.text;
					AgentUI.getDefault().showURL(actionId);
				}
			});

			generatedControlForLabel = link;
		} else {

			Label label = null;
			label = toolkit.createLabel(parent, labelTemplate.getDisplayLabel(), labelTemplate.isWrapEnabled()
					? SWT.WRAP
					: SWT.NONE);

			if (labelTemplate.getStyle() == LabelStyle.BOLD) {
				// A new bold font is created for each label. SWT fonts are OS resources that the
				// label does not free, so the dispose listener frees the font with the label.
				final Font boldFont = CommonUIUtils
						.createBoldFont(DisplayKeeper.INSTANCE.getDisplay(), label.getFont());
				label.setFont(boldFont);
				label.addDisposeListener(new DisposeListener() {
					@Override
					public void widgetDisposed(DisposeEvent e) {
						if (boldFont != null && !boldFont.isDisposed()) {
							boldFont.dispose();
						}
					}
				});
			}
			generatedControlForLabel = label;
		}

		// Wrapping labels need a fixed width hint to wrap. Non-wrapping labels keep their natural
		// width.
		if (labelTemplate.isWrapEnabled()) {
			setWidgetLayoutData(labelTemplate, generatedControlForLabel, LabelDefaultWidth);
		} else {
			setWidgetLayoutData(labelTemplate, generatedControlForLabel, -1);
		}

		setWidgetInitialStatus(labelTemplate, generatedControlForLabel);
		return generatedControlForLabel;
	}

	/**
	 * Creates the SWT children for a text composite.
	 * @param toolkit
	 *            the toolkit to create widgets
	 * @param textComp
	 *            a text composite
	 * @param textOrPropertyTemplate
	 *            the text or property template definition
	 * @param style
	 *            the text style
	 * @param description
	 *            the tooltip description
	 * @param ignoreIndent
	 *            whether to ignore indent
	 */
	private static void createTextCompositeChildren(FormToolkit toolkit, TextComposite textComp,
			TemplateWidget textOrPropertyTemplate, TextStyle style, String description, boolean ignoreIndent) {
		GridLayout layout = new GridLayout();
		// FILE and DIRECTORY styles reserve a second column for the browse button added below.
		if (style == TextStyle.FILE || style == TextStyle.DIRECTORY) {
			// see if we need a file/directory browse button
			layout.numColumns = 2;
		} else {
			layout.numColumns = 1;
		}

		layout.marginWidth = 0;
		layout.marginHeight = 0;
		textComp.setLayout(layout);

		// The composite, not the inner text, receives the control decoration space. Indent is
		// skipped when the caller puts it on a separate label.
		setWidgetLayoutData(textOrPropertyTemplate, textComp, -1, true, ignoreIndent);

		int swtTextStyle = SWT.NONE;
		if (style == TextStyle.PASSWORD) {
			swtTextStyle = SWT.PASSWORD;
		} else if (style == TextStyle.MULTI_LINE) {
			swtTextStyle = SWT.MULTI | SWT.V_SCROLL;
		}
		Text text = toolkit.createText(textComp, "", swtTextStyle | SWT.BORDER); //$NON-NLS-1$

		// The inner text reuses the template's alignment flags, so fill and grab settings also
		// apply within the composite.
		setWidgetLayoutData(textOrPropertyTemplate, text, -1, false, true);
		if (style == TextStyle.MULTI_LINE) {
			// This cast relies on the setWidgetLayoutData call just above having installed
			// GridData on the text.
			GridData gridData = (GridData) text.getLayoutData();
			gridData.heightHint = text.getLineHeight() * DefaultMultiLineTextHeight;
		}
		text.setEnabled(true);
		if (description != null && description.length() > 0) {
			text.setToolTipText(description);
		}

		// The text must be registered before setWidgetInitialStatus runs, because
		// TextComposite.setEnabled dereferences it unconditionally.
		textComp.setTextWidget(text);

		if (style == TextStyle.FILE || style == TextStyle.DIRECTORY) {
			// FILE and DIRECTORY use two different message strings for the browse button caption.
			final String browseLabel = (style == TextStyle.FILE
					? Messages.AgentInstallLocationPage_browseButton
					: Messages.LicenseImportPage_browse);
			Button browseButton = toolkit.createButton(textComp, browseLabel, SWT.PUSH);
			// The button is registered before the initial status is applied, so it follows the
			// template's enabled state.
			textComp.setBrowseButton(browseButton);
		}
		setWidgetInitialStatus(textOrPropertyTemplate, textComp);
	}

	/**
	 * Creates a text composite.
	 * @param toolkit
	 *            the toolkit to create widgets
	 * @param parent
	 *            the parent composite
	 * @param textTemplate
	 *            the text template definition
	 * @return the text composite
	 */
	public static TextComposite createTextComposite(FormToolkit toolkit, Composite parent, TemplateText textTemplate) {
		TextComposite container = new TextComposite(parent, SWT.NONE);
		toolkit.adapt(container);
		createTextCompositeChildren(toolkit, container, textTemplate, textTemplate.getStyle(), textTemplate
				.getDescription(), false);
		return container;
	}

	/**
	 * Creates a property control
	 * @param toolkit
	 *            the toolkit to create widgets
	 * @param parent
	 *            the parent composite
	 * @param propertyTemplate
	 *            the property template definition
	 * @return the property composite
	 */
	public static PropertyComposite createPropertyControl(FormToolkit toolkit, Composite parent,
			TemplateProperty propertyTemplate) {
		// The label is created first, so it takes the grid cell before the property composite in
		// the parent.
		Label label = toolkit.createLabel(parent, propertyTemplate.getDisplayLabel());

		// if a indent specified, we have put into label layout data, because
		// the visible property is indicated by label
		int indent = propertyTemplate.getIndent();
		// With no positive indent, the label gets no layout data and GridLayout defaults apply.
		if (indent > 0) {
			GridData layoutData = new GridData();
			layoutData.horizontalIndent = indent;
			label.setLayoutData(layoutData);
		}
		PropertyComposite propertyComposite = new PropertyComposite(parent, SWT.NONE, label);
		toolkit.adapt(propertyComposite);
		// Passing true for ignoreIndent keeps the indent, already applied to the label, from also
		// shifting the input.
		createTextCompositeChildren(toolkit, propertyComposite, propertyTemplate, propertyTemplate.getStyle(),
				propertyTemplate.getDescription(), true);

		return propertyComposite;

	}

	/**
	 * Creates a button widget.
	 * @param toolkit
	 *            the toolkit to create widgets
	 * @param parent
	 *            the parent composite
	 * @param buttonTemplate
	 *            the button template definition
	 * @return the push button
	 */
	public static Button createPushButton(FormToolkit toolkit, Composite parent, TemplatePushButton buttonTemplate) {
		Button button = toolkit.createButton(parent, buttonTemplate.getDisplayLabel(), SWT.PUSH);
		setWidgetLayoutData(buttonTemplate, button);
		setWidgetInitialStatus(buttonTemplate, button);
		return button;
	}

	/**
	 * Creates a radio button group widget.
	 * @param toolkit
	 *            the toolkit to create widgets
	 * @param parent
	 *            the parent composite
	 * @param radioGroupTemplate
	 *            the radio button group template definition
	 * @return the radio button group composite
	 */
	public static Composite createRadioButtonGroup(FormToolkit toolkit, Composite parent,
			TemplateRadioGroup radioGroupTemplate) {
		Composite radioGroupComposite = toolkit.createComposite(parent);
		radioGroupComposite.setLayout(new GridLayout());

		setWidgetLayoutData(radioGroupTemplate, radioGroupComposite);
		setWidgetInitialStatus(radioGroupTemplate, radioGroupComposite);
		return radioGroupComposite;
	}

	/**
	 * Creates a radio button widget.
	 * @param toolkit
	 *            the toolkit to create widgets
	 * @param parent
	 *            the parent composite
	 * @param radioButtonTemplate
	 *            the radio button template definition
	 * @return the new button
	 */
	public static Button createRadioButton(FormToolkit toolkit, Composite parent,
			TemplateRadioButton radioButtonTemplate) {
		Button radioButton = toolkit.createButton(parent, radioButtonTemplate.getDisplayLabel(), SWT.RADIO);
		setWidgetLayoutData(radioButtonTemplate, radioButton);
		setWidgetInitialStatus(radioButtonTemplate, radioButton);
		return radioButton;
	}

	/**
	 * Creates a swt check button.
	 * @param toolkit
	 *            the toolkit to create widgets
	 * @param parent
	 *            the parent composite
	 * @param checkButtonTemplate
	 *            the check button template definition
	 * @return the newly created check button
	 */
	public static Button createCheckButton(FormToolkit toolkit, Composite parent, TemplateCheckBox checkButtonTemplate) {
		Button checkButton = toolkit.createButton(parent, checkButtonTemplate.getDisplayLabel(), SWT.CHECK);
		setWidgetLayoutData(checkButtonTemplate, checkButton);
		setWidgetInitialStatus(checkButtonTemplate, checkButton);
		return checkButton;
	}

	/**
	 * Creates a swt drop down combo.
	 * @param toolkit
	 *            the toolkit to create widgets
	 * @param swtContainer
	 *            the parent composite
	 * @param tempList
	 *            the single select list template definition
	 * @return the newly created drop down combo
	 */
	public static Combo createCombo(FormToolkit toolkit, Composite swtContainer, TemplateSingleSelectList tempList) {

		// READ_ONLY restricts the choice to the template's labels, with no free text entry.
		Combo dropDownCombo = new Combo(swtContainer, SWT.DROP_DOWN | SWT.READ_ONLY);
		toolkit.adapt(dropDownCombo);

		// True adds the control decoration space to the combo's indent.
		setWidgetLayoutData(tempList, dropDownCombo, true);
		setWidgetInitialStatus(tempList, dropDownCombo);
		dropDownCombo.setItems(tempList.getLabels());
		return dropDownCombo;
	}

	/**
	 * Creates a swt list.
	 * @param toolkit
	 *            the toolkit to create widgets
	 * @param swtContainer
	 *            the parent composite
	 * @param templateList
	 *            the read-only list template definition
	 * @return the newly created list
	 */
	public static List createReadonlyList(FormToolkit toolkit, Composite swtContainer,
			TemplateReadonlyList templateList) {

		List swtList = new List(swtContainer, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);

		setWidgetLayoutData(templateList, swtList, true);
		setWidgetInitialStatus(templateList, swtList);
		swtList.setItems(templateList.getLabels());
		return swtList;
	}

	/**
	 * Creates a swt list.
	 * @param toolkit
	 *            the toolkit to create widgets
	 * @param swtContainer
	 *            the parent composite
	 * @param templateList
	 *            the selectable list template definition
	 * @return the newly created list
	 */
	public static List createList(FormToolkit toolkit, Composite swtContainer, TemplateSelectableList templateList) {
		// Only the multi-select template subclass allows multiple selection. Any other selectable
		// list is single-select.
		int selectionStyle = templateList instanceof TemplateMultiSelectList ? SWT.MULTI : SWT.SINGLE;

		List swtList = new List(swtContainer, selectionStyle | SWT.BORDER | SWT.V_SCROLL);

		setWidgetLayoutData(templateList, swtList, true);
		setWidgetInitialStatus(templateList, swtList);
		swtList.setItems(templateList.getLabels());
		return swtList;
	}

	/**
	 * Sets the SWT layout data
	 * @param widget
	 *            the widget definition
	 * @param control
	 *            the control
	 */
	private static void setWidgetLayoutData(TemplateWidget widget, Control control) {
		setWidgetLayoutData(widget, control, -1);
	}

	/**
	 * Sets the SWT layout data.
	 * @param widget
	 *            the widget definition
	 * @param control
	 *            the control
	 * @param widthHint
	 *            the width hint or -1 for default
	 */
	private static void setWidgetLayoutData(TemplateWidget widget, Control control, int widthHint) {
		setWidgetLayoutData(widget, control, widthHint, false, false);
	}

	/**
	 * Sets the SWT layout data.
	 * @param widget
	 *            the widget definition
	 * @param control
	 *            the control
	 * @param addControlDecoration
	 *            whether to add control decoration space
	 */
	private static void setWidgetLayoutData(TemplateWidget widget, Control control, boolean addControlDecoration) {
		setWidgetLayoutData(widget, control, -1, addControlDecoration, false);
	}

	/**
	 * Sets the SWT layout data.
	 * @param widget
	 *            the widget definition
	 * @param control
	 *            the control
	 * @param widthHint
	 *            the width hint or -1 for default
	 * @param addControlDecoration
	 *            whether to add control decoration space
	 * @param ignoreIndent
	 *            whether to ignore indent
	 */
	private static void setWidgetLayoutData(TemplateWidget widget, Control control, int widthHint,
			boolean addControlDecoration, boolean ignoreIndent) {
		// Horizontal and vertical style bits are disjoint, so OR-ing them builds a single GridData
		// style.
		int layoutData = (getHorizontalLayoutData(widget) | getVerticalLayoutData(widget));
		GridData data = new GridData(layoutData);

		// Any negative hint leaves the GridData default width.
		if (widthHint > -1) {
			data.widthHint = widthHint;
		}

		if (!ignoreIndent) {
			TemplateWidgetContainer parent = widget.getParent();
			// A widget without a parent container gets no indent.
			if (parent != null) {
				LayoutType layoutType = parent.getLayout();
				// The indent runs across the parent's flow. A vertical stack shifts the widget
				// right, and a row shifts it down.
				if (layoutType == LayoutType.VERTICAL) {
					data.horizontalIndent = widget.getIndent();
				} else {
					data.verticalIndent = widget.getIndent();
				}
			}
		}

		if (addControlDecoration) {
			// Decoration space is added on top of any indent, never replacing it.
			data.horizontalIndent += ControlDecorationSpace;
		}

		control.setLayoutData(data);
	}

	/**
	 * Sets the initial state (enabled, visible) on the control.
	 * @param widget
	 *            the widget definition
	 * @param control
	 *            the control
	 */
	private static void setWidgetInitialStatus(TemplateWidget widget, Control control) {
		boolean enabled = widget.getEnabled();
		// For a TextComposite this reaches the overridden setEnabled, which updates the text and
		// browse button.
		control.setEnabled(enabled);

		boolean visible = widget.getVisible();
		control.setVisible(visible);
	}

	/**
	 * Maps the template's horizontal alignment to GridData bits. BEGINNING and any unlisted value
	 * map to HORIZONTAL_ALIGN_BEGINNING.
	 */
	private static int getHorizontalLayoutData(TemplateWidget widget) {
		int layoutData;
		switch (widget.getHorizontalAlignment()) {
			case CENTER :
				layoutData = GridData.HORIZONTAL_ALIGN_CENTER;
				break;
			case END :
				layoutData = GridData.HORIZONTAL_ALIGN_END;
				break;
			case FILL :
				layoutData = GridData.HORIZONTAL_ALIGN_FILL;
				break;
			case BEGINNING :
			default :
				layoutData = GridData.HORIZONTAL_ALIGN_BEGINNING;
		}

		if (widget.getExtendHorizontal()) {
			// Grabbing lets the cell take extra horizontal space when the parent is wider than its
			// content.
			layoutData |= GridData.GRAB_HORIZONTAL;
		}

		return layoutData;
	}

	/**
	 * Maps the template's vertical alignment to GridData bits. BEGINNING and any unlisted value
	 * map to VERTICAL_ALIGN_BEGINNING.
	 */
	private static int getVerticalLayoutData(TemplateWidget widget) {
		int layoutData;
		switch (widget.getVerticalAlignment()) {
			case CENTER :
				layoutData = GridData.VERTICAL_ALIGN_CENTER;
				break;
			case END :
				layoutData = GridData.VERTICAL_ALIGN_END;
				break;
			case FILL :
				layoutData = GridData.VERTICAL_ALIGN_FILL;
				break;
			case BEGINNING :
			default :
				layoutData = GridData.VERTICAL_ALIGN_BEGINNING;
		}

		if (widget.getExtendVertical()) {
			layoutData |= GridData.GRAB_VERTICAL;
		}

		return layoutData;
	}
}
