package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.common.ui.internal.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A validating dialog that asks for a location: a folder, a disk or an address, typed or
 * picked. What OK hands to the check is the location without surrounding blanks. The dialog
 * can be resized, which widens the location field.
 */
public abstract class LocationValidatingDialog extends ValidatingTitleAreaDialog<String> {

	private Text locationText;

	protected LocationValidatingDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * Adds a label, a location field and a button that picks a folder for it to a composite of
	 * three columns. OK is enabled while the location field is not blank.
	 * 
	 * @param initialLocation the location first shown, or null
	 * @param browseMessage the message of the folder chooser, or null
	 */
	protected void createLocationField(Composite composite, String label, String initialLocation, final String browseMessage) {
		new Label(composite, SWT.NONE).setText(label);
		locationText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = convertWidthInCharsToPixels(50);
		locationText.setLayoutData(gd);
		if (initialLocation != null) {
			locationText.setText(initialLocation);
		}
		addInputListener(locationText);

		Button browse = new Button(composite, SWT.PUSH);
		browse.setText(Messages.AddRepositoryDialog_browseBtn);
		browse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				if (browseMessage != null) {
					dialog.setMessage(browseMessage);
				}
				dialog.setFilterPath(locationText.getText().trim());
				String dir = dialog.open();
				if (dir != null) {
					locationText.setText(dir);
				}
			}
		});
	}

	@Override
	protected Text getRequiredText() {
		return locationText;
	}

	@Override
	protected String getInput() {
		return locationText.getText().trim();
	}
}
