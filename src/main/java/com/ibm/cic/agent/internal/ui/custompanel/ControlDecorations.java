/*
 * Keeps a list of field decorations drawn at the top-left of controls and updates them together.
 * setVisible shows or hides all of them, and applyStatus picks an icon and hover text from an
 * IStatus. The constructor adds the first decoration, and addDecoration appends more with
 * identical settings.
 */
package com.ibm.cic.agent.internal.ui.custompanel;

import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.ui.CICImages;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ControlDecorations {

	/**
	 * The constructor puts the first entry here. getControlDecorations returns this same list, so
	 * changes a caller makes to it affect later setVisible and applyStatus calls.
	 */
	private final List<ControlDecoration> decorations = new LinkedList<ControlDecoration>();

	public ControlDecorations(Control control, Composite parent) {
		ControlDecoration dec = new ControlDecoration(control, SWT.LEFT | SWT.TOP, parent);
		dec.setMarginWidth(1);
		dec.setShowHover(true);
		decorations.add(dec);
	}

	public void addDecoration(Control control, Composite parent) {
		ControlDecoration dec = new ControlDecoration(control, SWT.LEFT | SWT.TOP, parent);
		dec.setMarginWidth(1);
		dec.setShowHover(true);
		decorations.add(dec);
	}

	public List<ControlDecoration> getControlDecorations() {
		return decorations;
	}

	public void setVisible(boolean visible) {
		for (ControlDecoration dec : decorations) {
			if (visible)
				dec.show();
			else
				dec.hide();
		}
	}
	/**
	 * Apply the given status to the decorations. Hide the decorations unless the status
	 * is an error, cancel or warning.
	 */
	public void applyStatus(IStatus status) {

		// Example: a WARNING status with message m gets the warning icon and hover text m, while
		// an INFO or OK status hides every decoration.
		for (ControlDecoration dec : decorations) {
			if (StatusUtil.isErrorOrCancel(status) || status.matches(IStatus.WARNING)) {
				// determine image type
				if (StatusUtil.isErrorOrCancel(status))
					dec.setImage(AgentUI.getDefault().getLabelProvider().get(CICImages.DESC_ERROR_CO));
				else
					dec.setImage(AgentUI.getDefault().getLabelProvider().get(CICImages.DESC_WARNING_CO));
				dec.setDescriptionText(status.getMessage());
				dec.show();
			} else {
				// hide
				dec.hide();
			}
		}
	}

}
