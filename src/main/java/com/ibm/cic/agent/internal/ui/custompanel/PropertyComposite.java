package com.ibm.cic.agent.internal.ui.custompanel;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The text composite of a property in a custom panel. Its label is a separate widget in the
 * parent, created before it, and is shown and hidden together with it.
 */
public class PropertyComposite extends TextComposite {

	private final Label label;

	/**
	 * @param parent the parent composite
	 * @param style the SWT style
	 * @param label the label naming the property
	 */
	public PropertyComposite(Composite parent, int style, Label label) {
		super(parent, style);
		this.label = label;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (label != null && !label.isDisposed()) {
			label.setVisible(visible);
		}
	}
}
