/*
 * Builds a resizable filter dialog whose four severity check boxes and source text field are
 * filled from a caller-supplied list and string. The list is read by position: entry 0 has no box,
 * and entries 1 to 4 drive the Info, Note, Warning and Error boxes. Select All and Deselect All
 * are enabled only when pressing them would change something, and this is recomputed on each box
 * click. Pressing OK rewrites the same list in place and trims the source text, and getSelections
 * and getSourceString then return these; cancelling leaves both as they were.
 */
package com.ibm.cic.agent.internal.ui.dialogs;

import com.ibm.cic.agent.core.sharedUI.Messages;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LogFilterDialog extends Dialog {

	/**
	 * Caller-owned list of Boolean flags, refilled in okPressed; it must hold at least five
	 * Boolean entries when the dialog area is built, or the index and cast in the check box loop
	 * fail.
	 */
	private final List selections;
	/**
	 * Initial source filter; null leaves the text field empty. It is replaced by the trimmed field
	 * text only when OK is pressed.
	 */
	private String source;

	private Button[] severityBtns;
	private Button selectAllBtn;
	private Button deselectAllBtn;
	private Text sourceText;

	public LogFilterDialog(Shell parentShell, List selections, String source) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.selections = selections;
		this.source = source;
	}

	protected Control createDialogArea(Composite parent) {
		Composite parentComposite = (Composite) super.createDialogArea(parent);
		Font font = parentComposite.getFont();

		Composite comp = new Composite(parentComposite, SWT.NONE);
		final GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		comp.setLayout(layout);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_BOTH);
		gridData.widthHint = 350;
		comp.setLayoutData(gridData);

		Label severityLabel = new Label(comp, SWT.NONE);
		severityLabel.setFont(font);
		severityLabel.setText(Messages.LogFilterDialog_severityLabel);
		GridData data = new GridData();
		data.horizontalSpan = 2;
		severityLabel.setLayoutData(data);

		Group group = new Group(comp, SWT.NONE);
		group.setLayout(new GridLayout());
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_BOTH);
		group.setLayoutData(data);
		group.setFont(font);
		final String btnLabels[] = new String[] {com.ibm.cic.agent.internal.ui.Messages.LogFilterDialog_severityInfo,
				com.ibm.cic.agent.internal.ui.Messages.LogFilterDialog_severityNote,
				com.ibm.cic.agent.internal.ui.Messages.LogFilterDialog_severityWarning,
				com.ibm.cic.agent.internal.ui.Messages.LogFilterDialog_severityError};

		// Index i of this array pairs with btnLabels[i] and with selections entry i + 1.
		severityBtns = new Button[4];

		// Built from the last index down, so Error is added first and sits at the top of the
		// group, and Info sits at the bottom.
		for (int i = severityBtns.length - 1; i >= 0; i--) {
			severityBtns[i] = new Button(group, SWT.CHECK);
			severityBtns[i].setFont(font);
			data = new GridData();
			data.horizontalAlignment = SWT.FILL;
			severityBtns[i].setLayoutData(data);
			severityBtns[i].setText(btnLabels[i]);
			// The + 1 skips list entry 0, which no box reflects.
			severityBtns[i].setSelection(((Boolean) selections.get(i + 1)).booleanValue());
			severityBtns[i].addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					// Stops at the first unchecked box; for example, Info checked and Note
					// unchecked leaves false, so Select All becomes enabled.
					boolean selectedAll = true;
					for (Button severityBtn : severityBtns) {
						selectedAll = severityBtn.getSelection();
						if (!selectedAll) {
							break;
						}
					}
					selectAllBtn.setEnabled(!selectedAll);

					// Stops at the first checked box, so Deselect All is disabled only when every
					// box is clear.
					boolean unselectedAll = true;
					for (int j = 0; j < severityBtns.length; j++) {
						unselectedAll = !severityBtns[j].getSelection();
						if (!unselectedAll) {
							break;
						}
					}
					deselectAllBtn.setEnabled(!unselectedAll);
				}

				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
		}

		final Composite rightComp = new Composite(comp, SWT.NONE);
		rightComp.setLayout(new GridLayout());
		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.verticalAlignment = SWT.FILL;
		data.grabExcessVerticalSpace = true;
		rightComp.setLayoutData(data);
		rightComp.setFont(font);

		new Label(rightComp, SWT.NONE); // spacer
		selectAllBtn = new Button(rightComp, SWT.NONE);
		selectAllBtn.setFont(font);
		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.verticalAlignment = SWT.BEGINNING;
		selectAllBtn.setLayoutData(data);
		selectAllBtn.setText(com.ibm.cic.agent.internal.ui.Messages.LogFilterDialog_selectAllBtn);
		// Same test as in the box listener, but run on the stored flags from entry 1 onward, so
		// both buttons start in a consistent state before any click. If the list holds only entry
		// 0, the loop never runs and Select All starts disabled.
		boolean selectedAll = true;
		for (int i = 1; i < selections.size(); i++) {
			selectedAll = ((Boolean) selections.get(i)).booleanValue();
			if (!selectedAll) {
				break;
			}
		}
		selectAllBtn.setEnabled(!selectedAll);
		selectAllBtn.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				for (Button severityBtn : severityBtns) {
					severityBtn.setSelection(true);
				}
				// Every box is now checked, so only Deselect All can still change anything.
				selectAllBtn.setEnabled(false);
				deselectAllBtn.setEnabled(true);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		deselectAllBtn = new Button(rightComp, SWT.NONE);
		deselectAllBtn.setFont(font);
		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		deselectAllBtn.setLayoutData(data);
		deselectAllBtn.setText(com.ibm.cic.agent.internal.ui.Messages.LogFilterDialog_deselectAllBtn);
		boolean unselectedAll = true;
		for (int i = 1; i < selections.size(); i++) {
			unselectedAll = !((Boolean) selections.get(i)).booleanValue();
			if (!unselectedAll) {
				break;
			}
		}
		deselectAllBtn.setEnabled(!unselectedAll);
		deselectAllBtn.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				for (Button severityBtn : severityBtns) {
					severityBtn.setSelection(false);
				}
				selectAllBtn.setEnabled(true);
				deselectAllBtn.setEnabled(false);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Empty label spanning both columns that separates the severity block from the source
		// field.
		Label fillInLabel = new Label(comp, SWT.NONE);
		data = new GridData();
		data.horizontalSpan = 2;
		fillInLabel.setLayoutData(data);

		Label sourceLabel = new Label(comp, SWT.NONE);
		sourceLabel.setFont(font);
		sourceLabel.setText(com.ibm.cic.agent.internal.ui.Messages.LogFilterDialog_sourceLabel);
		data = new GridData();
		data.horizontalSpan = 2;
		sourceLabel.setLayoutData(data);

		sourceText = new Text(comp, SWT.SINGLE | SWT.BORDER);
		sourceText.setFont(font);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		sourceText.setLayoutData(data);
		if (source != null) {
			sourceText.setText(source);
		}

		return parentComposite;
	}

	protected void configureShell(Shell newShell) {
		newShell.setText(com.ibm.cic.agent.internal.ui.Messages.LogFilterDialog_title);
		super.configureShell(newShell);
	}

	/**
	 * Only delegates and writes no field, so a cancelled dialog reports the values it was opened
	 * with.
	 */
	protected void cancelPressed() {
		super.cancelPressed();
	}

	protected void okPressed() {
		// Clears and refills the caller's list: entry 0 is always FALSE, followed by one flag per
		// box in array order (Info, Note, Warning, Error), for five entries in all.
		selections.clear();
		selections.add(Boolean.FALSE);
		for (Button severityBtn : severityBtns) {
			selections.add(Boolean.valueOf(severityBtn.getSelection()));
		}
		// An empty field yields an empty string rather than null.
		source = sourceText.getText().trim();
		super.okPressed();
	}

	public List getSelections() {
		return selections;
	}

	public String getSourceString() {
		return source;
	}
}
