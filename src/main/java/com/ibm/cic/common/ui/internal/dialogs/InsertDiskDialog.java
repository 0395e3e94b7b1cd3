package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.volrepo.IDiskInsertedValidator;
import com.ibm.cic.common.ui.internal.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for the next disk of a repository that spans several disks. The user inserts the disk
 * or points to the folder holding its contents; OK lets the engine's validator check that the
 * right disk is there, and only a disk it accepts closes the dialog. getOkStatus() then gives
 * the validator's answer.
 */
public class InsertDiskDialog extends LocationValidatingDialog {

	private final IDiskInsertedValidator validator;
	private final ICicLocation rootDir;
	private final String diskLabel;
	private final int diskNum;

	/**
	 * @param parentShell the parent, or null
	 * @param validator checks a location for the disk asked for
	 * @param rootDir where the disk was expected, shown as the first choice
	 * @param diskLabel the label of the disk asked for
	 * @param diskNum the number of the disk asked for
	 */
	public InsertDiskDialog(Shell parentShell, IDiskInsertedValidator validator, ICicLocation rootDir, String diskLabel, int diskNum) {
		super(parentShell);
		this.validator = validator;
		this.rootDir = rootDir;
		this.diskLabel = diskLabel;
		this.diskNum = diskNum;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.InsertDiskDialog_title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(Messages.InsertDiskDialog_title);
		String message = NLS.bind(Messages.InsertDiskDialog_message, diskLabel, Integer.toString(diskNum));
		setMessage(message);

		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createLocationField(composite, Messages.InsertDiskDialog_location,
				rootDir != null ? rootDir.getLocationStr() : null, message);
		return area;
	}

	@Override
	protected IStatus validate(String location, IProgressMonitor monitor) {
		return validator.validate(location, monitor);
	}

	@Override
	protected String getRefusedMessage() {
		return NLS.bind(Messages.InsertDiskDialog_wrongDisk, diskLabel);
	}
}
