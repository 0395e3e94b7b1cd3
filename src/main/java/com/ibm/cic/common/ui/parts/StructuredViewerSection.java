package com.ibm.cic.common.ui.parts;

import com.ibm.cic.common.ui.views.CICUISection;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A form section whose client holds a {@link StructuredViewerPart}: a viewer with buttons.
 * <p>
 * The constructor creates the viewer part ({@link #createViewerPart(String[])}) and then the
 * section's client ({@link #createClient}), so the viewer exists when the subclass constructor
 * runs. A subclass's createClient usually calls {@link #createClientContainer} and
 * {@link #createViewerPartControl}. Button presses arrive at {@link #buttonSelected(int)}.
 * </p>
 */
public abstract class StructuredViewerSection extends CICUISection {

	/** {@link SWT#VERTICAL} (buttons beside the viewer) or {@link SWT#HORIZONTAL} (under it). */
	protected int buttonsOrientation;

	/** The viewer part, created by the constructor. */
	protected StructuredViewerPart viewerPart;

	/**
	 * Creates the section with its buttons beside the viewer.
	 * 
	 * @param context the form context
	 * @param parent the parent
	 * @param style the section style
	 * @param buttonLabels the button labels, or null for no buttons
	 */
	public StructuredViewerSection(IFormContext context, Composite parent, int style, String[] buttonLabels) {
		this(context, parent, style, buttonLabels, SWT.VERTICAL);
	}

	/**
	 * @param context the form context
	 * @param parent the parent
	 * @param style the section style
	 * @param buttonLabels the button labels, or null for no buttons
	 * @param buttonsOrientation {@link SWT#VERTICAL} or {@link SWT#HORIZONTAL}
	 */
	public StructuredViewerSection(IFormContext context, Composite parent, int style, String[] buttonLabels,
			int buttonsOrientation) {
		super(context, parent, style);
		this.buttonsOrientation = buttonsOrientation;
		viewerPart = createViewerPart(buttonLabels);
		viewerPart.buttonsOrientation = buttonsOrientation;
		createClient(getSection(), context.getForm().getToolkit());
	}

	/**
	 * Creates the viewer part. Called by the constructor, after {@link #buttonsOrientation} is set.
	 */
	protected abstract StructuredViewerPart createViewerPart(String[] buttonLabels);

	/**
	 * Called when the button at the index is pressed.
	 */
	protected void buttonSelected(int index) {
		// nothing
	}

	/**
	 * @return a composite made with the toolkit
	 */
	protected Composite createComposite(Composite parent, FormToolkit toolkit) {
		return toolkit != null ? toolkit.createComposite(parent) : new Composite(parent, SWT.NONE);
	}

	/**
	 * Creates the composite that holds the viewer part: a GridLayout with the given number of
	 * columns.
	 */
	protected Composite createClientContainer(Composite parent, int span, FormToolkit toolkit) {
		Composite container = createComposite(parent, toolkit);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		layout.numColumns = span;
		container.setLayout(layout);
		return container;
	}

	/**
	 * Creates the viewer and the buttons in the parent.
	 */
	protected void createViewerPartControl(Composite parent, int style, int span, FormToolkit toolkit) {
		viewerPart.createControl(parent, style, span, toolkit);
	}

	/**
	 * @return the viewer's selection, empty before the viewer exists
	 */
	protected ISelection getViewerSelection() {
		if (viewerPart.getViewer() == null) {
			return StructuredSelection.EMPTY;
		}
		return viewerPart.getViewer().getSelection();
	}

	/**
	 * Refreshes the viewer.
	 */
	public void refresh() {
		if (viewerPart.getViewer() != null && !viewerPart.getViewer().getControl().isDisposed()) {
			viewerPart.getViewer().refresh();
		}
		super.refresh();
	}

	/**
	 * Gives the focus to the viewer.
	 */
	public void setFocus() {
		Control control = viewerPart.getControl();
		if (control != null && !control.isDisposed()) {
			control.setFocus();
		} else {
			super.setFocus();
		}
	}
}
