/*
 * Renders a template widget tree as SWT controls on an installer wizard panel and keeps the two in
 * step both ways. createControl has the template fill a root container, then
 * createChildrenControls walks it recursively, builds each control through
 * SWTCustomPanelGenerator, records every template/control pair in widgetMap and attaches listeners
 * that copy user input into the template. When a template widget asks for it, a listener calls
 * template.updateWidgets and then updateSWTWidgets, which copies visibility, enablement, text,
 * selection and list items from the template back onto the controls. Validation runs the
 * template's interactive check in a progress runnable, folds the per-widget statuses into one,
 * marks controls through ControlDecorations keyed by user-data id, and sets the error, message and
 * page-complete state. widgetMap is filled only by createControl, so updateSWTWidgets and
 * setInitialData change no controls before it has run.
 */
package com.ibm.cic.agent.internal.ui.custompanel;

import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.cic.agent.core.custompanel.api.CustomPanelWrapper;
import com.ibm.cic.agent.core.custompanel.api.TemplateCheckBox;
import com.ibm.cic.agent.core.custompanel.api.TemplateConstants;
import com.ibm.cic.agent.core.custompanel.api.TemplateCustomPanel;
import com.ibm.cic.agent.core.custompanel.api.TemplateLabel;
import com.ibm.cic.agent.core.custompanel.api.TemplateProperty;
import com.ibm.cic.agent.core.custompanel.api.TemplatePushButton;
import com.ibm.cic.agent.core.custompanel.api.TemplateRadioButton;
import com.ibm.cic.agent.core.custompanel.api.TemplateRadioGroup;
import com.ibm.cic.agent.core.custompanel.api.TemplateReadonlyList;
import com.ibm.cic.agent.core.custompanel.api.TemplateSelectableList;
import com.ibm.cic.agent.core.custompanel.api.TemplateSelectableWidget;
import com.ibm.cic.agent.core.custompanel.api.TemplateSelectableWidgetContainer;
import com.ibm.cic.agent.core.custompanel.api.TemplateSingleSelectList;
import com.ibm.cic.agent.core.custompanel.api.TemplateText;
import com.ibm.cic.agent.core.custompanel.api.TemplateWidget;
import com.ibm.cic.agent.core.custompanel.api.TemplateWidgetContainer;
import com.ibm.cic.agent.core.custompanel.api.TemplateWritableWidget;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.ui.extensions.CustomPanel;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.RuntimeStatusException;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;
import com.ibm.cic.common.ui.internal.dialogs.YesNoErrorDialog;
import com.ibm.cic.common.ui.services.UiServices;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Wizard panel whose content, profile values, validation, skip rule and finish step all come from
 * the wrapped CustomPanelWrapper; most overrides below just forward to it.
 */
public class GeneratedSWTCustomPanel extends CustomPanel {

	/**
	 * Single source of widget definitions and values; controls only mirror it, and every listener
	 * writes user input here before any refresh.
	 */
	private final CustomPanelWrapper template;
	/**
	 * Insertion order matters: each container, check box and radio button is put before the
	 * controls created for its children, so one pass of updateSWTWidgets sees a selectable widget
	 * before the child containers whose template state that pass has just changed.
	 */
	private final Map<TemplateWidget, Control> widgetMap = new LinkedHashMap<TemplateWidget, Control>();
	/**
	 * Controls whose templates share a user-data id share one ControlDecorations entry; later
	 * controls are attached with addDecoration rather than replacing the first entry.
	 */
	private final Map<String, ControlDecorations> widgetDecorations = new LinkedHashMap<String, ControlDecorations>();
	/**
	 * Last statuses set on this panel; they are kept even when the panel is not current and so not
	 * shown by the container.
	 */
	private IStatus errorStatus, messageStatus;

	public GeneratedSWTCustomPanel(CustomPanelWrapper template) {
		// The same panel title is returned as the panel id by getPanelId.
		super(template.getPanelTitle());
		this.template = template;
	}

	@Override
	public void createControl(Composite parent) {
		FormToolkit toolkit = AgentUI.getDefault().getFormToolkit();

		// Both casts are needed because horizontalFill and verticalFill are typed to return a more
		// general widget type.
		TemplateWidgetContainer templateContainer = (TemplateWidgetContainer) ((TemplateWidgetContainer) new TemplateWidgetContainer()
				.horizontalFill(true)).verticalFill(true);
		// The template adds its widgets to the empty container; only after that can the generator
		// size the root composite from it.
		template.createWidgets(templateContainer);

		/* create main SWTWidget container */
		Composite swtContainer = SWTCustomPanelGenerator.createComposite(toolkit, parent, templateContainer);

		createChildrenControls(toolkit, templateContainer, swtContainer);

		// The root composite becomes the panel control, which updateSWTWidgets later lays out
		// again after any control change.
		setControl(swtContainer);
	}

	/**
	 * Dispatches each child by type, and the order of the instanceof tests decides which branch
	 * wins: a TemplateSingleSelectList takes the combo branch only when isDropDown is true,
	 * otherwise the later list branches are tried. Containers, radio-group children and check-box
	 * children recurse into this method with their own composite as parent.
	 */
	private void createChildrenControls(FormToolkit toolkit, TemplateWidgetContainer templateContainer, Composite swtContainer) {
		// Zero means no run of adjacent properties is pending; otherwise it holds the index of the
		// last property in the current run.
		int propertyIndexEnd = 0; // record the end index of continues property
		List<TemplateProperty> templatePropertyCollection = new ArrayList<TemplateProperty>();
		List<? extends TemplateWidget> currentWidgets = templateContainer.getChildren();
		for (int i = 0; i < currentWidgets.size(); i++) {
			final Object child = currentWidgets.get(i);
			if (child instanceof TemplateWidgetContainer) {
				final TemplateWidgetContainer tempContainer = (TemplateWidgetContainer) child;
				Composite parentComp = SWTCustomPanelGenerator.createComposite(toolkit, swtContainer, tempContainer);
				widgetMap.put(tempContainer, parentComp);
				createChildrenControls(toolkit, tempContainer, parentComp);
			} else if (child instanceof TemplatePushButton) {
				final TemplatePushButton buttonTemp = (TemplatePushButton) child;
				final Button swtPushButton = SWTCustomPanelGenerator.createPushButton(toolkit, swtContainer, buttonTemp);
				widgetMap.put(buttonTemp, swtPushButton);

				swtPushButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Any click clears the shown error and message and marks the page
						// complete; errors come back only when validation runs again.
						setErrorStatus(null);
						setMessageStatus(null);
						setPageComplete(true);
						if (buttonTemp.getTriggerUpdate()) {
							// The button's own user data tells the template which widget caused
							// the update; the template's new state is then pushed onto all
							// controls.
							template.updateWidgets(buttonTemp.getUserData());
							updateSWTWidgets();
						}
					}
				});
			} else if (child instanceof TemplateLabel) {
				TemplateLabel labelTemplate = (TemplateLabel) child;
				Control swtLabel = SWTCustomPanelGenerator.createLabel(toolkit, swtContainer, labelTemplate);
				widgetMap.put(labelTemplate, swtLabel);
			} else if (child instanceof TemplateText) {
				final TemplateText textTemp = (TemplateText) child;
				final TextComposite swtTextComposite = SWTCustomPanelGenerator.createTextComposite(toolkit, swtContainer, textTemp);
				widgetMap.put(textTemp, swtTextComposite);
				// Text widgets share their modify, browse and decoration wiring with properties.
				configureWidgetsInTextComposite(textTemp, swtTextComposite, textTemp.getStyle());
			} else if (child instanceof TemplateProperty) {
				TemplateProperty propertyTemplate = (TemplateProperty) child;
				// On the first property of a run, look ahead and collect every adjacent
				// TemplateProperty. For children [label, P, P, P, text], at i=1 the scan raises
				// propertyIndexEnd to 3 and collects three properties; i=1 and i=2 then do
				// nothing, and i=3 builds them all. A run that starts at index 0 also works, since
				// the look-ahead either raises the end index or leaves it at 0, which then equals
				// i.
				if (propertyIndexEnd == 0) {
					propertyIndexEnd = i;
					templatePropertyCollection.add(propertyTemplate);
					for (int index = i + 1; index < currentWidgets.size(); index++) {
						Object peekChild = currentWidgets.get(index);
						if (!(peekChild instanceof TemplateProperty)) {
							break;
						}
						propertyIndexEnd++;
						TemplateProperty peekChildTemplate = (TemplateProperty) peekChild;
						templatePropertyCollection.add(peekChildTemplate);
					}
				}

				// Only the last property of a run builds the shared composite, so the whole run
				// lands in one grid.
				if (propertyIndexEnd == i) {
					TemplateConstants.LayoutType containerLayout = propertyTemplate.getParent().getLayout();
					final Composite propertiesContainer = toolkit.createComposite(swtContainer);
					GridLayout layout = new GridLayout();
					// Each property takes two grid cells: a vertical parent puts every property on
					// its own row, and any other layout puts the whole run on one row, for example
					// 3 properties giving 6 columns.
					if (containerLayout == TemplateConstants.LayoutType.VERTICAL) {
						//always two column
						layout.numColumns = 2;
					} else {
						int propertySize = templatePropertyCollection.size();
						layout.numColumns = (2 * propertySize);
					}
					layout.marginWidth = 0;
					layout.marginHeight = 0;
					propertiesContainer.setLayout(layout);
					propertiesContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
					for (TemplateProperty templatePropertyWidget : templatePropertyCollection) {
						PropertyComposite swtPropertyWidget = SWTCustomPanelGenerator.createPropertyControl(toolkit, propertiesContainer,
								templatePropertyWidget);
						widgetMap.put(templatePropertyWidget, swtPropertyWidget);
						configureWidgetsInTextComposite(templatePropertyWidget, swtPropertyWidget, templatePropertyWidget.getStyle());
					}
					// Reset so the next property run, if any, starts a fresh collection.
					propertyIndexEnd = 0;
					templatePropertyCollection.clear();
				}

			} else if (child instanceof TemplateRadioGroup) {
				final TemplateRadioGroup radioGroupTemplate = (TemplateRadioGroup) child;
				final Composite radioGroupComposite = SWTCustomPanelGenerator
						.createRadioButtonGroup(toolkit, swtContainer, radioGroupTemplate);
				widgetMap.put(radioGroupTemplate, radioGroupComposite);

				// Only items that are TemplateRadioButton get a control; other items of the group
				// are skipped.
				List<TemplateSelectableWidget> items = radioGroupTemplate.getItems();
				for (TemplateSelectableWidget item : items) {
					if (item instanceof TemplateRadioButton) {
						final TemplateRadioButton radioButtonTemplate = (TemplateRadioButton) item;
						final Button radioButton = SWTCustomPanelGenerator.createRadioButton(toolkit, radioGroupComposite, radioButtonTemplate);
						widgetMap.put(radioButtonTemplate, radioButton);
						// A pre-selected button is marked directly, without firing its listener,
						// so its children's initial state is left to updateSWTWidgets.
						if (radioButtonTemplate.isSelected()) {
							radioButton.setSelection(true);
						}

						// Updates from any button of this group are reported with the group's user
						// data, not the button's.
						final TemplateCustomPanel.UserData userData = radioGroupTemplate.getUserData();
						final List<Composite> visibleComposites = new LinkedList<Composite>();
						final List<Composite> enableComposites = new LinkedList<Composite>();

						Map<TemplateWidgetContainer, TemplateSelectableWidget.DeselectAction> children = radioButtonTemplate.getChildren();
						if (children != null && !children.isEmpty()) {
							Set<Map.Entry<TemplateWidgetContainer, TemplateSelectableWidget.DeselectAction>> entries = children.entrySet();
							for (Map.Entry<TemplateWidgetContainer, TemplateSelectableWidget.DeselectAction> entry : entries) {
								TemplateWidgetContainer templateChildContainer = entry.getKey();
								// Child containers of a radio button are placed inside the group
								// composite, so a StackLayout on that composite makes the buttons'
								// children share one area.
								Composite swtChildContainer = SWTCustomPanelGenerator.createComposite(toolkit, radioGroupComposite,
										templateChildContainer);
								widgetMap.put(templateChildContainer, swtChildContainer);
								createChildrenControls(toolkit, templateChildContainer, swtChildContainer);
								TemplateSelectableWidget.DeselectAction action = entry.getValue();
								// HIDE children follow the button's selection through visibility,
								// DISABLE children through enablement; any other action leaves the
								// child alone.
								if (action == TemplateSelectableWidget.DeselectAction.HIDE) {
									visibleComposites.add(swtChildContainer);
								}
								else if (action == TemplateSelectableWidget.DeselectAction.DISABLE) {
									enableComposites.add(swtChildContainer);
								}
							}
						}

						radioButton.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								setErrorStatus(null);
								setMessageStatus(null);
								setPageComplete(true);
								boolean buttonSelected = radioButton.getSelection();

								if (buttonSelected) {
									// Only the newly selected button updates the template; the
									// deselected one leaves that to the template's own radio
									// handling.
									radioButtonTemplate.setSelected();
								}

								for (Composite comp : visibleComposites) {
									setCompositeVisible(comp, buttonSelected);
								}

								for (Composite comp : enableComposites) {
									comp.setEnabled(buttonSelected);
									recursiveEnableControl(comp, buttonSelected);
								}

								// The template update runs once per change, from the selected
								// button, when either the group or any of its buttons asks for
								// updates.
								if (buttonSelected && (radioGroupTemplate.getTriggerUpdate() || SharedUIUtils.anyRadioButtonTriggerUpdate(radioGroupTemplate))) {
									template.updateWidgets(userData);
									updateSWTWidgets();
								}
							}
						});
					}
				}
			} else if (child instanceof TemplateCheckBox) {
				final TemplateCheckBox checkButtonTemplate = (TemplateCheckBox) child;
				final Button checkButton = SWTCustomPanelGenerator.createCheckButton(toolkit, swtContainer, checkButtonTemplate);
				widgetMap.put(checkButtonTemplate, checkButton);

				final List<Composite> visibleComposites = new LinkedList<Composite>();
				final List<Composite> enableComposites = new LinkedList<Composite>();
				Map<TemplateWidgetContainer, TemplateSelectableWidget.DeselectAction> children = checkButtonTemplate.getChildren();
				if (children != null && !children.isEmpty()) {
					Set<Map.Entry<TemplateWidgetContainer, TemplateSelectableWidget.DeselectAction>> entries = children.entrySet();
					for (Map.Entry<TemplateWidgetContainer, TemplateSelectableWidget.DeselectAction> entry : entries) {
						TemplateWidgetContainer childTemplateContainer = entry.getKey();
						// Unlike radio children, check-box children are placed beside the check
						// box in the same parent composite.
						Composite childSWTContainer = SWTCustomPanelGenerator.createComposite(toolkit, swtContainer, childTemplateContainer);
						widgetMap.put(childTemplateContainer, childSWTContainer);
						createChildrenControls(toolkit, childTemplateContainer, childSWTContainer);
						TemplateSelectableWidget.DeselectAction action = entry.getValue();
						if (action == TemplateSelectableWidget.DeselectAction.HIDE) {
							visibleComposites.add(childSWTContainer);
						}
						else if (action == TemplateSelectableWidget.DeselectAction.DISABLE) {
							enableComposites.add(childSWTContainer);
						}
					}
				}

				checkButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						setErrorStatus(null);
						setMessageStatus(null);
						setPageComplete(true);
						final TemplateCustomPanel.UserData userData = checkButtonTemplate.getUserData();
						boolean buttonSelected = checkButton.getSelection();
						// The template is told both states, since a check box can be cleared as
						// well as set.
						checkButtonTemplate.setSelected(buttonSelected);

						for (Composite comp : visibleComposites) {
							setCompositeVisible(comp, buttonSelected);
						}
						for (Composite comp : enableComposites) {
							comp.setEnabled(buttonSelected);
							recursiveEnableControl(comp, buttonSelected);
						}
						if (checkButtonTemplate.getTriggerUpdate()) {
							template.updateWidgets(userData);
							updateSWTWidgets();
						}
					}
				});
			} else if (child instanceof TemplateReadonlyList) {
				TemplateReadonlyList tempList = (TemplateReadonlyList) child;
				org.eclipse.swt.widgets.List swtList = SWTCustomPanelGenerator.createReadonlyList(toolkit, swtContainer, tempList);
				widgetMap.put(tempList, swtList);
				// This decoration is not stored in widgetDecorations, so updateDecorations never
				// applies a status to the read-only list.
				new ControlDecorations(swtList, swtContainer);

			} else if (child instanceof TemplateSingleSelectList && ((TemplateSingleSelectList) child).isDropDown() == true) {
				final TemplateSingleSelectList tempList = (TemplateSingleSelectList) child;
				final Combo dropDownCombo = SWTCustomPanelGenerator.createCombo(toolkit, swtContainer, tempList);
				widgetMap.put(tempList, dropDownCombo);

				final TemplateCustomPanel.UserData userData = tempList.getUserData();
				dropDownCombo.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						setErrorStatus(null);
						setMessageStatus(null);
						setPageComplete(true);

						int selectionIndex = dropDownCombo.getSelectionIndex();
						// SWT returns -1 when nothing is selected, and that value is passed to the
						// template unchanged.
						tempList.setSelected(selectionIndex);
						if (tempList.getTriggerUpdate()) {
							template.updateWidgets(userData);
							updateSWTWidgets();
						}
					}
				});
				ControlDecorations decs = widgetDecorations.get(userData.getId());
				if (decs == null) {
					decs = new ControlDecorations(dropDownCombo, swtContainer);
					widgetDecorations.put(userData.getId(), decs);
				} else {
					decs.addDecoration(dropDownCombo, swtContainer);
				}

			} else if (child instanceof TemplateSelectableList) {
				final TemplateSelectableList tempList = (TemplateSelectableList) child;
				final org.eclipse.swt.widgets.List swtList = SWTCustomPanelGenerator.createList(toolkit, swtContainer, tempList);
				widgetMap.put(tempList, swtList);

				final TemplateCustomPanel.UserData userData = tempList.getUserData();
				swtList.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						setErrorStatus(null);
						setMessageStatus(null);
						setPageComplete(true);
						// The full set of selected indices replaces the template's selection on
						// each event.
						tempList.setSelectedIndexes(swtList.getSelectionIndices());
						if (tempList.getTriggerUpdate()) {
							template.updateWidgets(userData);
							updateSWTWidgets();
						}
					}
				});

				ControlDecorations decs = widgetDecorations.get(userData.getId());
				if (decs == null) {
					decs = new ControlDecorations(swtList, swtContainer);
					widgetDecorations.put(userData.getId(), decs);
				} else {
					decs.addDecoration(swtList, swtContainer);
				}
			}
		}
	}

	/**
	 * Wires a text or property composite: an editable field copies each edit into the template, a
	 * browse button fills the field from a dialog, and the composite is registered for decorations
	 * under its user-data id.
	 */
	private void configureWidgetsInTextComposite(final TemplateWritableWidget templateTextOrProperty,
			final TextComposite swtTextComposite, final TemplateConstants.TextStyle style) {
		final TemplateCustomPanel.UserData userData = templateTextOrProperty.getUserData();
		final Text swtText = swtTextComposite.getTextWidget();

		// Read-only fields get no modify listener, so their value only ever flows from the
		// template to the control.
		if (swtText.getEditable()) {
			// SWT also fires modify events for programmatic setText and setTextChars, so browse
			// results and refreshes from updateSWTWidgets pass through this listener as well.
			swtText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					setErrorStatus(null);
					setMessageStatus(null);
					setPageComplete(true);
					char[] textChars = swtText.getTextChars();
					// The value is read as a char array rather than a String, and the local array
					// is handed to SharedUIUtils.clearText once the template has been given it.
					templateTextOrProperty.setProfileValueChars(textChars);
					SharedUIUtils.clearText(textChars);

					if (templateTextOrProperty.getTriggerUpdate()) {
						template.updateWidgets(userData);
						updateSWTWidgets();
					}
				}
			});
		}

		final Button browseButton = swtTextComposite.getBrowseButton();
		if (browseButton != null) {
			browseButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// A directory result is trimmed before use, a file result is not; a null
					// result means the dialog was cancelled and the field is left unchanged.
					if (style == TemplateConstants.TextStyle.DIRECTORY) {
						String directory = UiServices.getInstance().getDirectoryDialog(swtTextComposite.getShell())
								.title(Messages.CommonLocationPage_commonDialogTitle)
								.message(Messages.GeneratedSWTCustomPanel_BrowseDirectory)
								.filterPath(swtText.getText()).run();
						if (directory != null) {
							swtText.setText(directory.trim());
						}
					} else if (style == TemplateConstants.TextStyle.FILE) {
						String selectedFile = UiServices.getInstance().getFileDialog(swtTextComposite.getShell())
								.title(Messages.GeneratedSWTCustomPanel_BrowseFile).filterPath(swtText.getText()).run();
						if (selectedFile != null) {
							swtText.setText(selectedFile);
						}
					}
				}
			});
		}

		ControlDecorations decs = widgetDecorations.get(userData.getId());
		if (decs == null) {
			// Decorations attach to the composite's parent, the same parent the generator created
			// the composite in.
			decs = new ControlDecorations(swtTextComposite, swtTextComposite.getParent());
			widgetDecorations.put(userData.getId(), decs);
		} else {
			decs.addDecoration(swtTextComposite, swtTextComposite.getParent());
		}
	}

	/**
	 * Inside a StackLayout, showing a composite means making it the top control; a false value
	 * leaves the stack unchanged, so the sibling that becomes visible is what replaces it. Any
	 * other parent layout uses plain setVisible.
	 */
	private void setCompositeVisible(Composite comp, boolean visible) {
		Composite parentComp = comp.getParent();
		if (parentComp == null) {
			// root comp
			comp.setVisible(visible);
		} else {
			Layout parentLayout = parentComp.getLayout();
			if (parentLayout instanceof StackLayout) {
				StackLayout stackLayout = (StackLayout) parentLayout;
				if (visible) {
					stackLayout.topControl = comp;
					parentComp.layout();
				}
				// TODO handle all invisible scenario
			} else {
				comp.setVisible(visible);
			}
		}
	}

	/**
	 * Sets the template enabled flag on every descendant of a container or selectable container,
	 * descending only through those two kinds. The casts to Object allow the instanceof test
	 * against TemplateSelectableWidgetContainer to compile.
	 */
	private void recursiveEnableChildrenWidgets(final TemplateWidget widget, final boolean enabled) {
		List<? extends TemplateWidget> children = null;
		if (widget instanceof TemplateWidgetContainer) {
			children = ((TemplateWidgetContainer) widget).getChildren();
		} else if ((Object) widget instanceof TemplateSelectableWidgetContainer) {
			children = ((TemplateSelectableWidgetContainer) (Object) widget).getItems();
		}

		if (children != null) {
			for (TemplateWidget child : children) {
				child.enabled(enabled);
				if (child instanceof TemplateWidgetContainer || (Object) child instanceof TemplateSelectableWidgetContainer) {
					recursiveEnableChildrenWidgets(child, enabled);
				}
			}
		}
	}

	/**
	 * Needed because SWT's getEnabled reports only a control's own flag: disabling a composite
	 * leaves its children reporting enabled, which updateWidgetStatus would treat as a mismatch on
	 * the next pass.
	 */
	private void recursiveEnableControl(Composite composite, boolean enabled) {
		Control[] children = composite.getChildren();
		if (children != null) {
			for (Control control : children) {
				control.setEnabled(enabled);
				if (control instanceof Composite) {
					recursiveEnableControl((Composite) control, enabled);
				}
			}
		}
	}

	private void updateSWTWidgets() {
		updateSWTWidgets(false);
	}

	/**
	 * Copies template state onto every mapped control in creation order, lays out each changed
	 * control's parent, and lays out the root once if anything changed. With setInitialStatus
	 * true, unselected check boxes and radio buttons are forced off and their children updated
	 * even when the control is already off, so the first load applies HIDE and DISABLE rules.
	 */
	private void updateSWTWidgets(boolean setInitialStatus) {
		if (widgetMap == null || widgetMap.isEmpty()) {
			return;
		}

		boolean swtControlChanged = false;

		for (Map.Entry<TemplateWidget, Control> entry : widgetMap.entrySet()) {
			boolean currentWidgetChanged = false;
			TemplateWidget templateWidget = entry.getKey();
			Control swtWidget = entry.getValue();

			// Visibility and enablement are synced for every widget type before the type-specific
			// content.
			boolean statusUpdated = updateWidgetStatus(templateWidget, swtWidget);
			if (statusUpdated) {
				currentWidgetChanged = true;
			}

			if (templateWidget instanceof TemplateLabel && (swtWidget instanceof Label || swtWidget instanceof Link)) {
				TemplateLabel templateLabel = (TemplateLabel) templateWidget;
				String templateDisplayString = templateLabel.getDisplayLabel();
				String swtWidgetLabel = null;
				if (swtWidget instanceof Label) {
					Label swtLabel = (Label) swtWidget;
					swtWidgetLabel = swtLabel.getText();
				} else {
					Link swtLink = (Link) swtWidget;
					swtWidgetLabel = swtLink.getText();
				}
				// A null display label leaves the control's text as it is.
				if (templateDisplayString != null && !templateDisplayString.equals(swtWidgetLabel)) {
					currentWidgetChanged = true;
					if (swtWidget instanceof Label) {
						((Label) swtWidget).setText(templateDisplayString);
					} else {
						((Link) swtWidget).setText(templateDisplayString);
					}
					swtWidget.redraw();
				}
			} else if (templateWidget instanceof TemplateText && swtWidget instanceof TextComposite) {
				TemplateText templateText = (TemplateText) templateWidget;
				TextComposite swtTextComp = (TextComposite) swtWidget;
				Text swtText = swtTextComp.getTextWidget();
				char[] valueArray = templateText.getProfileValueChars();
				char[] textChars = swtText.getTextChars();
				// Arrays.equals treats two null arrays as equal and a null array as different from
				// an empty one.
				if (!Arrays.equals(valueArray, textChars)) {
					currentWidgetChanged = true;
					swtText.setTextChars(valueArray);
				}
				// Both the template copy and the control copy are handed to
				// SharedUIUtils.clearText once compared.
				if (valueArray != null) {
					SharedUIUtils.clearText(valueArray);
				}
				if (textChars != null) {
					SharedUIUtils.clearText(textChars);
				}
			} else if (templateWidget instanceof TemplateProperty && swtWidget instanceof PropertyComposite) {
				TemplateProperty templateProperty = (TemplateProperty) templateWidget;
				Text swtText = ((PropertyComposite) swtWidget).getTextWidget();
				char[] valueArray = templateProperty.getProfileValueChars();
				char[] textChars = swtText.getTextChars();
				if (!Arrays.equals(valueArray, textChars)) {
					currentWidgetChanged = true;
					swtText.setTextChars(valueArray);
				}
				if (valueArray != null) {
					SharedUIUtils.clearText(valueArray);
				}
				if (textChars != null) {
					SharedUIUtils.clearText(textChars);
				}
			} else if (templateWidget instanceof TemplateCheckBox && swtWidget instanceof Button) {
				TemplateCheckBox templateCheckButton = (TemplateCheckBox) templateWidget;
				Button swtCheckButton = (Button) swtWidget;
				if (templateCheckButton.isSelected()) {
					if (!swtCheckButton.getSelection()) {
						swtCheckButton.setSelection(true);
						// Changing selection also changes the template state of child containers;
						// those containers come later in widgetMap, so this same pass shows,
						// hides, enables or disables their controls.
						updateChildrenStatus(templateCheckButton, true);
					}
				} else {
					// The control is only turned off when it is on, unless this is the initial
					// pass.
					if (swtCheckButton.getSelection() || setInitialStatus) {
						swtCheckButton.setSelection(false);
						updateChildrenStatus(templateCheckButton, false);
					}
				}
			} else if (templateWidget instanceof TemplateRadioButton && swtWidget instanceof Button) {
				TemplateRadioButton templateRadioButton = (TemplateRadioButton) templateWidget;
				Button swtRadioButton = (Button) swtWidget;
				if (templateRadioButton.isSelected()) {
					if (!swtRadioButton.getSelection()) {
						swtRadioButton.setSelection(true);
						updateChildrenStatus(templateRadioButton, true);
					}
				} else {
					if (swtRadioButton.getSelection() || setInitialStatus) {
						swtRadioButton.setSelection(false);
						updateChildrenStatus(templateRadioButton, false);
					}
				}
			} else if (templateWidget instanceof TemplateSingleSelectList && swtWidget instanceof Combo) {
				TemplateSingleSelectList tempList = (TemplateSingleSelectList) templateWidget;
				Combo dropDownCombo = (Combo) swtWidget;
				String[] displayLabels = tempList.getLabels();
				// Items are replaced before the selection is checked because setItems clears a
				// combo's selection; the index test below then reselects it.
				if (!Arrays.deepEquals(dropDownCombo.getItems(), displayLabels)) {
					currentWidgetChanged = true;
					dropDownCombo.setItems(displayLabels);
				}
				int widgetIndex = tempList.getSelected();
				if (dropDownCombo.getSelectionIndex() != widgetIndex) {
					currentWidgetChanged = true;
					// A template index of -1 means no selection.
					if (widgetIndex == -1) {
						dropDownCombo.clearSelection();
					} else {
						dropDownCombo.select(widgetIndex);
					}
				}

			} else if (templateWidget instanceof TemplateSelectableList && swtWidget instanceof org.eclipse.swt.widgets.List) {
				TemplateSelectableList tempList = (TemplateSelectableList) templateWidget;
				org.eclipse.swt.widgets.List swtList = (org.eclipse.swt.widgets.List) swtWidget;
				String[] displayLabels = tempList.getLabels();
				if (!Arrays.deepEquals(swtList.getItems(), displayLabels)) {
					currentWidgetChanged = true;
					swtList.setItems(displayLabels);
				}

				{
					int[] currentSelection = tempList.getSelectedIndexes();
					if (!Arrays.equals(swtList.getSelectionIndices(), currentSelection)) {
						currentWidgetChanged = true;
						// SWT's select(int[]) adds to the current selection, so it is cleared
						// first to make the control match exactly.
						swtList.deselectAll();
						swtList.select(currentSelection);
					}
				}
			} else if (templateWidget instanceof TemplateReadonlyList) {
				TemplateReadonlyList tempList = (TemplateReadonlyList) templateWidget;
				// This branch casts without testing the control type; read-only lists are always
				// created as SWT List controls in createChildrenControls.
				org.eclipse.swt.widgets.List swtList = (org.eclipse.swt.widgets.List) swtWidget;
				String[] displayLabels = tempList.getLabels();
				if (!Arrays.deepEquals(swtList.getItems(), displayLabels)) {
					currentWidgetChanged = true;
					swtList.setItems(displayLabels);
				}
			} else if (templateWidget instanceof TemplateWidgetContainer || templateWidget instanceof TemplateRadioGroup
					|| templateWidget instanceof TemplatePushButton) {
				//do nothing
			} else {
				// Every template type built by createChildrenControls is handled above, so
				// reaching here means a template type with no control mapping.
				throw new AssertionError("Unexpected template widget type: " + templateWidget); //$NON-NLS-1$
			}

			if (currentWidgetChanged) {
				swtControlChanged = true;

				// Only the changed control's parent is laid out per widget; the root is laid out
				// once after the loop.
				Composite labelParent = swtWidget.getParent();
				if (labelParent != null) {
					labelParent.layout();
				}
			}
		}
		if (swtControlChanged) {
			Control topControl = getControl();
			if (topControl instanceof Composite) {
				Composite topComposite = (Composite) topControl;
				topComposite.layout();
			}
		}
	}

	/**
	 * Maps a selection change onto template state only: DISABLE children get enabled(select) and
	 * HIDE children get visible(select). A null children map or another action changes nothing.
	 */
	private void updateChildrenStatus(TemplateSelectableWidget selectableWidget, boolean select) {
		Map<TemplateWidgetContainer, TemplateSelectableWidget.DeselectAction> selectableChildren = selectableWidget.getChildren();
		if (selectableChildren == null) {
			return;
		}
		for (Map.Entry<TemplateWidgetContainer, TemplateSelectableWidget.DeselectAction> childEntry : selectableChildren.entrySet()) {
			TemplateWidgetContainer childContainer = childEntry.getKey();
			TemplateSelectableWidget.DeselectAction action = childEntry.getValue();
			if (action == TemplateSelectableWidget.DeselectAction.DISABLE) {
				childContainer.enabled(select);
			} else if (action == TemplateSelectableWidget.DeselectAction.HIDE) {
				childContainer.visible(select);
			}
		}
	}

	/**
	 * A composite inside a StackLayout counts as visible only when it is the top control; every
	 * other control reports its own visibility flag, not whether its ancestors are shown.
	 */
	private boolean checkSWTWidgetVisible(Control swtWidget) {
		if (swtWidget instanceof Composite) {
			Composite parentComp = ((Composite) swtWidget).getParent();
			if (parentComp != null) {
				Layout layout = parentComp.getLayout();
				if (layout instanceof StackLayout) {
					StackLayout stackLayout = (StackLayout) layout;
					Control topControl = stackLayout.topControl;
					if (topControl != swtWidget) {
						return false;
					} else {
						return true;
					}
				}
			}
		}

		return swtWidget.getVisible();
	}

	/**
	 * Returns true when visibility or enablement had to change, which makes updateSWTWidgets lay
	 * out the parent.
	 */
	private boolean updateWidgetStatus(TemplateWidget widgetTemplate, Control swtWidget) {

		// check visibility
		boolean widgetUpdated = false;
		boolean templateVisible = widgetTemplate.getVisible();
		boolean swtVisible = checkSWTWidgetVisible(swtWidget);
		if (templateVisible != swtVisible) {
			widgetUpdated = true;
			if (swtWidget instanceof Composite) {
				setCompositeVisible((Composite) swtWidget, templateVisible);
			} else {
				swtWidget.setVisible(templateVisible);
			}
		}

		// check enable mode
		boolean templateEnabled = widgetTemplate.getEnabled();
		boolean swtEnabled = swtWidget.getEnabled();

		if (templateEnabled != swtEnabled) {
			widgetUpdated = true;
			swtWidget.setEnabled(templateEnabled);
			// For containers the new enabled state is pushed down both the template tree and the
			// SWT tree, so children do not differ from the container on the next pass.
			if ((widgetTemplate instanceof TemplateWidgetContainer || (Object) widgetTemplate instanceof TemplateSelectableWidgetContainer)
					&& swtWidget instanceof Composite) {
				// recursively chang children status
				recursiveEnableChildrenWidgets(widgetTemplate, templateEnabled);
				recursiveEnableControl((Composite) swtWidget, templateEnabled);
			}
		}

		return widgetUpdated;
	}

	@Override
	public boolean shouldSkip() {
		return template.shouldSkip();
	}

	@Override
	public String getPanelId() {
		return template.getPanelTitle();
	}

	@Override
	public void initCustomPanelData(ICustomPanelData panelData) {
		// The template receives the panel data before the superclass does.
		template.initCustomPanelData(panelData);
		super.initCustomPanelData(panelData);
	}

	@Override
	public boolean canAddPanel() {
		return template.canAddPanelToWizard();
	}

	@Override
	public void setInitialData() {
		//lock decorations update
		template.startInitializing();
		//load data from profile
		template.loadProfilePropertyValues();
		//update swt widgets
		updateSWTWidgets(true);
		//validate
		boolean reportValidationStatus = AgentInput.getInstance().showValidationResult();
		// With reporting off, validation still decides page completeness and storing of values,
		// but no decorations or messages are shown.
		validateAndUpdateStatus(reportValidationStatus);

		//unlock
		template.endInitializing();
	}

	/**
	 * Clears every decoration first so widgets that now pass lose their marks, then applies each
	 * status to the decorations of its widget id; entries with a null status or an id without
	 * decorations are skipped.
	 */
	private void updateDecorations(Map<String, IStatus> widgetIdStatusMap) {
		clearAllDecorations();
		if (widgetIdStatusMap.isEmpty()) {
			return;
		}
		Set<Map.Entry<String, IStatus>> entries = widgetIdStatusMap.entrySet();
		for (Map.Entry<String, IStatus> entry : entries) {
			String widgetId = entry.getKey();
			IStatus status = entry.getValue();
			ControlDecorations decorations = widgetDecorations.get(widgetId);
			if (status != null && decorations != null) {
				decorations.applyStatus(status);
			}
		}
	}

	private void clearAllDecorations() {
		Collection<ControlDecorations> decs = widgetDecorations.values();
		for (ControlDecorations decoration : decs) {
			decoration.setVisible(false);
		}
	}

	/**
	 * Collects every per-widget status into one multi status so a single severity decides page
	 * state.
	 */
	private IStatus singletonValidationStatus(Map<String, IStatus> widgetIdStatusMap) {
		CicMultiStatus ms = Statuses.ST.createMultiStatus();
		ms.addAll(widgetIdStatusMap.values());
		return StatusUtil.fixMultiStatusNoMsgProblem(ms);
	}

	/**
	 * Always reports results on the panel. Returns true when the status is OK, otherwise returns
	 * whatever the dialog decides about leaving the panel.
	 */
	public boolean validateCustomPanel(boolean allowLeaveCurrentPanelIfError, boolean allowStayOnCurrentPanel) {
		IStatus status = validateAndUpdateStatus(true);

		if (!status.isOK()) {
			return displayDialogWithResult(status, allowLeaveCurrentPanelIfError, allowStayOnCurrentPanel);
		} else {
			return true;
		}
	}

	private IStatus validateAndUpdateStatus(boolean reportValidationStatus) {
		// A holder is used because the anonymous runnable can only assign to fields, not to local
		// variables.
		final CicStatusInfo statusInfo = new CicStatusInfo();

		try {
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) {
					try {
						// A RuntimeStatusException leaves statusMap empty, so no decorations are
						// shown, but its status becomes the page status.
						statusInfo.statusMap = template.validateInteractiveMode(monitor);
						statusInfo.singleStatus = singletonValidationStatus(statusInfo.statusMap);
					} catch (RuntimeStatusException e) {
						statusInfo.singleStatus = e.getStatus();
					} finally {
						monitor.done();
					}
				}
			});
		} catch (InvocationTargetException e) {
			AgentUI.reportException(e);
		} catch (InterruptedException e) {
			AgentUI.reportException(e);
		}

		//update field decorations
		if (reportValidationStatus) {
			updateDecorations(statusInfo.statusMap);
		} else {
			clearAllDecorations();
		}

		IStatus status = statusInfo.singleStatus;
		// Error or cancel makes the page incomplete and skips storing profile values.
		if (StatusUtil.isErrorOrCancel(status)) {
			if (reportValidationStatus) {
				setErrorStatus(status);
			} else {
				setErrorStatus(null);
			}
			setPageComplete(false);
		} else {
			if (reportValidationStatus) {
				setErrorStatus(null);
				// Only INFO or WARNING is shown as a message; for example an OK status shows
				// nothing.
				setMessageStatus(status.matches(IStatus.INFO | IStatus.WARNING) ? status : null);
			} else {
				setErrorStatus(null);
				setMessageStatus(null);
			}
			setPageComplete(true);
			// Values are written to the profile only after validation has produced no error or
			// cancel.
			template.storeProfilePropertyValues();
		}
		return status;
	}

	/**
	 * Picks a title by severity, then shows either a two-button dialog whose second button lets
	 * the user move on, or a plain dialog that always returns false. For example, with staying
	 * allowed but leaving on error not allowed, a warning gets the two-button dialog while an
	 * error gets the plain one.
	 */
	private boolean displayDialogWithResult(IStatus status, boolean allowLeaveCurrentPanelIfError, boolean allowStayOnCurrentPanel) {
		boolean moveToOtherPage = false;
		String dlgTitle = com.ibm.cic.common.core.sharedUI.Messages.DialogTitle_Info;
		if (StatusUtil.isErrorOrCancel(status)) {
			dlgTitle = com.ibm.cic.common.core.sharedUI.Messages.DialogTitle_Error;
		} else if (status.matches(IStatus.WARNING)) {
			dlgTitle = com.ibm.cic.common.core.sharedUI.Messages.DialogTitle_Warning;
		}

		// The two-button dialog appears only when staying is allowed and either leaving on error
		// is allowed or the status is not an error.
		if (allowStayOnCurrentPanel && (allowLeaveCurrentPanelIfError || !StatusUtil.isErrorOrCancel(status))) {
			YesNoErrorDialog errorDlg = new YesNoErrorDialog(AgentUI.getActiveWorkbenchShell(), dlgTitle, null, status, IStatus.ERROR
					| IStatus.INFO | IStatus.WARNING | IStatus.CANCEL, JFaceResources.getString("ok"), JFaceResources.getString("cancel")); //$NON-NLS-1$ //$NON-NLS-2$
			int result = errorDlg.open();

			// result 2 is the second ("ok") button
			if (result == 2) {
				moveToOtherPage = true;
			}
		} else {
			WrapDetailUIDErrorDialog errorDialog = new WrapDetailUIDErrorDialog(AgentUI.getActiveWorkbenchShell(), dlgTitle, null,
					status, IStatus.ERROR | IStatus.INFO | IStatus.WARNING | IStatus.CANCEL);
			errorDialog.open();
		}

		return moveToOtherPage;
	}

	public IStatus getErrorStatus() {
		return errorStatus;
	}

	/**
	 * The status is always stored, but it reaches the wizard container only while this panel is
	 * the current one.
	 */
	public void setErrorStatus(IStatus errorStatus) {
		this.errorStatus = errorStatus;
		if (isCurrentPanel()) {
			getContainer().setErrorMessageWithStatus(errorStatus);
		}
	}

	public IStatus getMessageStatus() {
		return messageStatus;
	}

	/**
	 * Same rule as setErrorStatus: stored always, shown only for the current panel.
	 */
	public void setMessageStatus(IStatus messageStatus) {
		this.messageStatus = messageStatus;
		if (isCurrentPanel()) {
			getContainer().setMessageWithStatus(messageStatus);
		}
	}

	@Override
	public String getHelpRef() {
		return template.getHelpRef();
	}

	@Override
	public IStatus performFinish(IProgressMonitor monitor) {
		return template.performFinish(monitor);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// The template reports whether its state changed while the panel was hidden; only then
			// are controls refreshed, without the initial-pass forcing.
			boolean needRefreshSWTWidgets = template.updateWidgetsOnVisible();
			if (needRefreshSWTWidgets) {
				updateSWTWidgets(false);
			}
		}
	}

	/**
	 * Results written by the validation runnable; the defaults, an empty map and OK, are what
	 * validateAndUpdateStatus uses when the runnable sets nothing.
	 */
	private static class CicStatusInfo {
		Map<String, IStatus> statusMap = Collections.emptyMap();
		IStatus singleStatus = Status.OK_STATUS;
	}
}
