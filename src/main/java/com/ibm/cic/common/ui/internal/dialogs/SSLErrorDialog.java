package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.common.ui.internal.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks whether to go on with a server whose secure-connection certificate could not be
 * verified. The status carries the certificate problem. The user picks how far to trust the
 * server and confirms with Yes (open() returns IDialogConstants.YES_ID); getModeSelection()
 * then tells the choice. Any other answer means the connection is refused.
 */
public class SSLErrorDialog extends YesNoErrorDialog {

	/** Accept the certificate for this session only. */
	public static final int MODE_ACCEPT_SESSION = 1;
	/** Accept the certificate now and in later sessions. */
	public static final int MODE_ACCEPT_ALWAYS = 2;
	/** Refuse the connection; what any answer but Yes stands for. */
	public static final int MODE_REFUSE = 3;

	private int modeSelection = MODE_ACCEPT_SESSION;

	/**
	 * @param parentShell the parent, or null
	 * @param status the certificate problem
	 * @param displayMask the IStatus severities that are shown
	 * @param productName the program's name, used in the question
	 */
	public SSLErrorDialog(Shell parentShell, IStatus status, int displayMask, String productName) {
		super(parentShell, Messages.SSLErrorDialog_title, NLS.bind(Messages.SSLErrorDialog_message, productName), status,
				displayMask, Messages.SSLErrorDialog_continue, Messages.SSLErrorDialog_refuse);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		int columns = area.getLayout() instanceof GridLayout ? ((GridLayout) area.getLayout()).numColumns : 1;

		Composite modes = new Composite(area, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		modes.setLayout(layout);
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gd.horizontalSpan = columns;
		modes.setLayoutData(gd);

		createModeButton(modes, Messages.SSLErrorDialog_acceptSession, MODE_ACCEPT_SESSION);
		createModeButton(modes, Messages.SSLErrorDialog_acceptAlways, MODE_ACCEPT_ALWAYS);
		return area;
	}

	private void createModeButton(Composite parent, String label, final int mode) {
		final Button button = new Button(parent, SWT.RADIO);
		button.setText(label);
		button.setSelection(modeSelection == mode);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (button.getSelection()) {
					modeSelection = mode;
				}
			}
		});
	}

	/**
	 * @return MODE_ACCEPT_SESSION or MODE_ACCEPT_ALWAYS, as chosen
	 */
	public int getModeSelection() {
		return modeSelection;
	}
}
