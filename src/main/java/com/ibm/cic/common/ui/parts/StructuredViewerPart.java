package com.ibm.cic.common.ui.parts;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A structured viewer with a row or column of push buttons beside it. Subclasses create the
 * viewer ({@link #createStructuredViewer(Composite, int, FormToolkit)}) and react to the buttons
 * ({@link #buttonSelected(Button, int)}).
 * <p>
 * The viewer and the buttons are placed in a parent with a GridLayout. With vertical buttons
 * (the default) the buttons take the last column beside the viewer; with horizontal buttons they
 * form a row under it.
 * </p>
 */
public abstract class StructuredViewerPart {

	/** {@link SWT#VERTICAL} (buttons beside the viewer) or {@link SWT#HORIZONTAL} (under it). */
	protected int buttonsOrientation = SWT.VERTICAL;

	private final String[] buttonLabels;
	private Button[] buttons;
	private StructuredViewer viewer;
	private Composite buttonContainer;

	/**
	 * @param buttonLabels the labels of the buttons, in order; null or empty for no buttons. A
	 *            null label leaves an empty place.
	 */
	public StructuredViewerPart(String[] buttonLabels) {
		this.buttonLabels = buttonLabels == null ? new String[0] : buttonLabels;
		this.buttons = new Button[this.buttonLabels.length];
	}

	/**
	 * Creates the viewer and the buttons in the parent, which must have a GridLayout.
	 * 
	 * @param parent the parent
	 * @param style the style of the viewer's control
	 * @param span the number of columns the part takes in the parent
	 * @param toolkit the toolkit, or null for plain SWT controls
	 */
	public void createControl(Composite parent, int style, int span, FormToolkit toolkit) {
		int viewerSpan = span;
		if (buttonLabels.length > 0 && buttonsOrientation == SWT.VERTICAL && span > 1) {
			viewerSpan = span - 1;
		}
		createMainControl(parent, style, viewerSpan, toolkit);
		createButtons(parent, toolkit);
	}

	/**
	 * Creates the viewer, filling the given number of columns.
	 */
	protected void createMainControl(Composite parent, int style, int span, FormToolkit toolkit) {
		viewer = createStructuredViewer(parent, style, toolkit);
		Control control = viewer.getControl();
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalSpan = Math.max(1, span);
		control.setLayoutData(data);
	}

	/**
	 * Creates the buttons, in a composite of their own, in the parent. Nothing is created when the
	 * part has no buttons.
	 */
	protected void createButtons(Composite parent, FormToolkit toolkit) {
		if (buttonLabels.length == 0) {
			return;
		}
		buttonContainer = toolkit != null ? toolkit.createComposite(parent) : new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		boolean vertical = buttonsOrientation == SWT.VERTICAL;
		layout.numColumns = vertical ? 1 : buttonLabels.length;
		buttonContainer.setLayout(layout);
		buttonContainer.setLayoutData(vertical ? new GridData(SWT.FILL, SWT.BEGINNING, false, false)
				: new GridData(SWT.END, SWT.BEGINNING, true, false));

		for (int i = 0; i < buttonLabels.length; i++) {
			if (buttonLabels[i] == null) {
				Control spacer = toolkit != null ? toolkit.createLabel(buttonContainer, "") //$NON-NLS-1$
						: new org.eclipse.swt.widgets.Label(buttonContainer, SWT.NONE);
				spacer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
				continue;
			}
			final Button button = toolkit != null ? toolkit.createButton(buttonContainer, buttonLabels[i], SWT.PUSH)
					: new Button(buttonContainer, SWT.PUSH);
			if (toolkit == null) {
				button.setText(buttonLabels[i]);
			}
			button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			final int index = i;
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					buttonSelected(button, index);
				}
			});
			buttons[i] = button;
		}
	}

	/**
	 * @return the viewer, or null before the part's control is created
	 */
	public StructuredViewer getViewer() {
		return viewer;
	}

	/**
	 * @return the viewer's control, or null before the part's control is created
	 */
	public Control getControl() {
		return viewer == null ? null : viewer.getControl();
	}

	/**
	 * Makes the viewer at least the given size.
	 */
	public void setMinimumSize(int width, int height) {
		Control control = getControl();
		if (control == null) {
			return;
		}
		Object layoutData = control.getLayoutData();
		if (layoutData instanceof GridData) {
			GridData data = (GridData) layoutData;
			data.widthHint = width;
			data.heightHint = height;
			data.minimumWidth = width;
			data.minimumHeight = height;
		}
	}

	/**
	 * @return the button at the index, or null when there is none
	 */
	public Button getButton(int index) {
		if (index < 0 || index >= buttons.length) {
			return null;
		}
		return buttons[index];
	}

	public void setButtonEnabled(int index, boolean enabled) {
		Button button = getButton(index);
		if (button != null && !button.isDisposed()) {
			button.setEnabled(enabled);
		}
	}

	/**
	 * Shows or hides a button; a hidden button leaves no gap.
	 */
	public void setButtonVisible(int index, boolean visible) {
		Button button = getButton(index);
		if (button != null && !button.isDisposed() && button.getVisible() != visible) {
			button.setVisible(visible);
			Object layoutData = button.getLayoutData();
			if (layoutData instanceof GridData) {
				((GridData) layoutData).exclude = !visible;
			}
			button.getParent().layout(true);
		}
	}

	public void setButtonTooltip(int index, String tooltip) {
		Button button = getButton(index);
		if (button != null && !button.isDisposed()) {
			button.setToolTipText(tooltip);
		}
	}

	/**
	 * Creates the viewer.
	 * 
	 * @param parent the parent
	 * @param style the style of the viewer's control
	 * @param toolkit the toolkit, or null
	 * @return the viewer
	 */
	protected abstract StructuredViewer createStructuredViewer(Composite parent, int style, FormToolkit toolkit);

	/**
	 * Called when a button is pressed.
	 * 
	 * @param button the button
	 * @param index its index among the labels
	 */
	protected abstract void buttonSelected(Button button, int index);
}
