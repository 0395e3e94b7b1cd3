package com.ibm.cic.common.ui.parts;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A tree viewer with buttons. Subclasses may supply their own tree viewer
 * ({@link #createTreeViewer(Composite, int)}) and override
 * {@link #selectionChanged(IStructuredSelection)}, {@link #handleDoubleClick(IStructuredSelection)}
 * and {@link #buttonSelected(Button, int)}.
 */
public class TreePart extends StructuredViewerPart {

	/**
	 * @param buttonLabels the button labels
	 */
	public TreePart(String[] buttonLabels) {
		super(buttonLabels);
	}

	protected StructuredViewer createStructuredViewer(Composite parent, int style, FormToolkit toolkit) {
		TreeViewer treeViewer = createTreeViewer(parent, style);
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e) {
				// A tree viewer always reports an IStructuredSelection.
				TreePart.this.selectionChanged((IStructuredSelection) e.getSelection());
			}
		});
		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent e) {
				TreePart.this.handleDoubleClick((IStructuredSelection) e.getSelection());
			}
		});
		return treeViewer;
	}

	/**
	 * Creates the tree viewer; by default a plain TreeViewer with the given style.
	 */
	protected TreeViewer createTreeViewer(Composite parent, int style) {
		return new TreeViewer(parent, style);
	}

	/**
	 * @return the tree viewer of this part
	 */
	public TreeViewer getTreeViewer() {
		return (TreeViewer) getViewer();
	}

	/**
	 * Notification that the viewer's selection changed.
	 */
	protected void selectionChanged(IStructuredSelection selection) {
		// nothing
	}

	/**
	 * Notification that an element was double-clicked.
	 */
	protected void handleDoubleClick(IStructuredSelection selection) {
		// nothing
	}

	protected void buttonSelected(Button button, int index) {
		// nothing
	}
}
