/*
 * Builds a tree master part whose viewer is a checkbox tree that propagates check states between
 * parent and child items, passing every check-state change to a subclass hook. createTreeViewer
 * creates the viewer, styles it through the form toolkit and attaches the listener, and
 * getCheckboxTreeViewer casts the tree part's viewer back to the checkbox type.
 */
package com.ibm.cic.common.ui.parts;

import com.ibm.cic.agent.internal.ui.parts.TreeMasterPart;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

public abstract class CheckboxTreeMasterPart extends TreeMasterPart {

	public CheckboxTreeMasterPart(IFormContext context, Composite parent, String[] buttonLabels) {
		super(context, parent, buttonLabels);
	}

	public CheckboxTreeMasterPart(IFormContext context, Composite parent, int sectionStyle,
			String[] buttonLabels, int buttonsOrientation) {
		super(context, parent, sectionStyle, buttonLabels, buttonsOrientation);
	}

	@Override
	protected TreeViewer createTreeViewer(Composite parent, int style) {
		int fullStyle = style;
		
		// no style given: fall back to a bordered, full-selection tree
		if (style == SWT.NONE) {
			fullStyle = SWT.FULL_SELECTION | getToolkit().getBorderStyle();
		}
		
		CheckboxTreeViewer cviewer = new ContainerCheckedTreeViewer(parent, fullStyle);
		// Adapting the control applies the form toolkit's colors and tracks focus and keyboard
		// events, so the tree matches the rest of the form.
		getContext().getForm().getToolkit().adapt(cviewer.getControl(), true, true);
		cviewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				onCheckStateChange(event);
			}
		});
		
		return cviewer;
	}
	
	protected CheckboxTreeViewer getCheckboxTreeViewer() {
		// The cast only holds while the tree part's viewer is the one createTreeViewer returned.
		return (CheckboxTreeViewer) getTreePart().getViewer();
	}

	/**
	 * Called once per user check or uncheck, after the container viewer has updated parent and
	 * child states.
	 */
	protected abstract void onCheckStateChange(CheckStateChangedEvent event);
}
