/*
 * A tree viewer that lets the user select only accessible custom panel nodes. Any other selection,
 * including offering or profile nodes, is replaced by the last accessible panel node selected, or
 * cleared if there is none, and then the event is not passed on.
 */
package com.ibm.cic.agent.internal.ui.utils;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class ConfigurationPanelTreeViewer extends TreeViewer {
	private ConfigurationCustomPanelNode lastValidSelection;

	public ConfigurationPanelTreeViewer(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Only a selection of an accessible panel node reaches super.handleSelect and records it as
	 * the fallback. Every other case resets the selection programmatically instead.
	 */
	protected void handleSelect(SelectionEvent event) {
		ISelection selection = getSelection();

		if (selection instanceof StructuredSelection) {
			StructuredSelection structuredSel = (StructuredSelection) selection;
			Object element = structuredSel.getFirstElement();
			if (element instanceof ConfigurationCustomPanelNode) {
				ConfigurationCustomPanelNode node = (ConfigurationCustomPanelNode) element;
				if (node.isAccessible()) {
					lastValidSelection = node;
					super.handleSelect(event);
				} else if (lastValidSelection == null) {
					setSelection(new ArrayList());
				} else {
					StructuredSelection sel = new StructuredSelection(
							lastValidSelection);
					setSelection(sel);
				}
			} else if (lastValidSelection == null) {
				setSelection(new ArrayList());
			} else {
				StructuredSelection sel = new StructuredSelection(
						lastValidSelection);
				setSelection(sel);
			}
		}

	}

	/**
	 * Sets the fallback node restored when a disallowed node is picked.
	 */
	public void setLastSelection(ConfigurationCustomPanelNode lastSelection) {
		lastValidSelection = lastSelection;
	}

}
