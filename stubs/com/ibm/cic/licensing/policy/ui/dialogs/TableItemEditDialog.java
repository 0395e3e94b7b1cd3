/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.licensing.policy.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the values of one table row: a text field per column. {@link #getValues()} gives what
 * the user entered once the dialog closed with OK.
 */
public class TableItemEditDialog extends Dialog {

	private final String title;

	private final String[] labels;

	private final String[] initialValues;

	private Text[] texts;

	private String[] values;

	/**
	 * @param labels the label of each value
	 * @param initialValues the values the fields start with, or null for empty fields
	 */
	public TableItemEditDialog(Shell parent, String title, String[] labels, String[] initialValues) {
		super(parent);
		this.title = title;
		this.labels = labels.clone();
		this.initialValues = initialValues == null ? null : initialValues.clone();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		texts = new Text[labels.length];
		for (int i = 0; i < labels.length; i++) {
			Label label = new Label(area, SWT.NONE);
			label.setText(labels[i]);
			texts[i] = new Text(area, SWT.BORDER);
			texts[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			if (initialValues != null && i < initialValues.length && initialValues[i] != null) {
				texts[i].setText(initialValues[i]);
			}
		}
		return area;
	}

	@Override
	protected void okPressed() {
		String[] entered = new String[texts.length];
		for (int i = 0; i < texts.length; i++) {
			entered[i] = texts[i].getText().trim();
		}
		setValues(entered);
		super.okPressed();
	}

	/** Records the values the dialog gives back. */
	protected void setValues(String[] values) {
		this.values = values;
	}

	/** @return the values entered, in the order of the labels; null until OK was pressed */
	public String[] getValues() {
		return values;
	}

	/** @return the labels of the values */
	protected String[] getLabels() {
		return labels.clone();
	}
}
