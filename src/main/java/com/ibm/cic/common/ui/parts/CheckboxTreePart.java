package com.ibm.cic.common.ui.parts;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Is a collection of elements presented in a tree, where each element can be selected or deselected. 
 * Subclasses may override
 * {@link CheckboxTreePart#elementChecked(Object, boolean)},
 * {@link CheckboxTreePart#selectionChanged(IStructuredSelection)} and
 * {@link CheckboxTreePart#buttonSelected(Button, int)}
 * 
 */
public class CheckboxTreePart extends StructuredViewerPart {

	/**
	 * @param buttonLabels The button labels
	 */
	public CheckboxTreePart(String[] buttonLabels) {
		super(buttonLabels);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.ui.parts.StructuredViewerPart#createStructuredViewer(org.eclipse.swt.widgets.Composite, int, org.eclipse.ui.forms.widgets.FormToolkit)
	 */
	protected StructuredViewer createStructuredViewer(Composite parent, int style, FormToolkit toolkit) {
		// Scroll bars are always added, whatever style the caller passed.
		style |= SWT.H_SCROLL | SWT.V_SCROLL;
		// Without a toolkit the native SWT border is used. With one, the toolkit chooses the
		// border style, which may be none when the toolkit paints borders itself.
		if (toolkit == null)
			style |= SWT.BORDER;
		else
			style |= toolkit.getBorderStyle();
		CheckboxTreeViewer treeViewer = new CheckboxTreeViewer(parent, style);
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e) {
				// The cast holds because a tree viewer always reports an IStructuredSelection.
				CheckboxTreePart.this.selectionChanged((IStructuredSelection) e.getSelection());
			}

		});
		treeViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				// The listener is notified for the clicked element only. Other elements whose
				// state changes with it are not reported here.
				CheckboxTreePart.this.elementChecked(event.getElement(), event.getChecked());
			}
		});

		return treeViewer;
	}

	/**
	 * Notification that the viewer's selection changed
	 * @param selection The new selection
	 */
	protected void selectionChanged(IStructuredSelection selection) {
		//nothing
	}

	/**
	 * Notification that a element is checked or unchecked
	 * @param element The modified element
	 * @param checked true if checked, else false
	 */
	protected void elementChecked(Object element, boolean checked) {
		//nothing
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.ui.parts.StructuredViewerPart#buttonSelected(org.eclipse.swt.widgets.Button, int)
	 */
	protected void buttonSelected(Button button, int index) {
		//nothing
	}

	/**
	 * @return The tree viewer of this part
	 */
	public CheckboxTreeViewer getTreeViewer() {
		// The cast is valid only while createStructuredViewer builds a CheckboxTreeViewer.
		return (CheckboxTreeViewer) getViewer();
	}

}
