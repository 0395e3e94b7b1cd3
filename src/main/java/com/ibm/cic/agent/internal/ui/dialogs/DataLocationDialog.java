/*
 * Shows a resizable dialog where the user picks the application data location, either by typing a
 * path or by browsing for a directory; the field starts with the value from CicCommonSettings.
 * Every edit of the text field reruns verifyLocation, which asks SharedUIUtils to check the path
 * and turns the resulting status into the title-area message and the OK button state. Paths go
 * through TextProcessor for bidirectional display when placed in the field, and that markup is
 * stripped before checking or browsing. The title image is created when the contents are built and
 * disposed on close.
 */
package com.ibm.cic.agent.internal.ui.dialogs;

import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.ui.CICImages;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Application data location dialog
 * 
 */
public class DataLocationDialog extends TitleAreaDialog {

	private Text locationText;
	private Button browseButton;
	/**
	 * Created in createContents and owned by this dialog; close disposes it and clears the
	 * reference, so a second close leaves it alone.
	 */
	private Image titleImage;

	public DataLocationDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		// The superclass builds the dialog area and the button bar here, so the OK button exists
		// only after this call returns.
		Control control = super.createContents(parent);
		
		// Set up the title area
		titleImage = CICImages.WIZ_INSTALL.createImage();
		setTitleImage(titleImage);
		
		// The first check runs here rather than in createDialogArea because the prefilled text is
		// set before the modify listener is attached and before the OK button exists, so nothing
		// else would validate it.
		verifyLocation();
		
		return control;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		
		setTitle(Messages.DataLocationDialog_Title);

		// Create the main composite
		Composite parentComposite = (Composite) super.createDialogArea(parent);
		
		Composite comp = new Composite(parentComposite, SWT.NONE);
		comp.setLayout(new GridLayout());
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.widthHint = 500;
		comp.setLayoutData(gridData);
		
		// Create the dialog children group
		Composite group = new Composite(comp, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Three columns hold the label, the text field and the browse button, and the description
		// label spans all three.
		layout.numColumns = 3;
		layout.verticalSpacing = 15;
		group.setLayout(layout);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label desLabel = new Label(group, SWT.WRAP);
		desLabel.setText(Messages.DataLocationDialog_Message);
		GridData desData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		desData.horizontalSpan = 3;
		desLabel.setLayoutData(desData);

		Label locationLabel = new Label(group, SWT.NONE);
		locationLabel.setText(Messages.DataLocationDialog_Label);
		
		locationText = new Text(group, SWT.BORDER);
		locationText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// This is set before the listener below is added, so the initial value does not trigger
		// verifyLocation.
		locationText.setText(TextProcessor.process(CicCommonSettings.getApplicationDataLocation()));
		locationText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				verifyLocation();
			}
		});
		
		// The browse button
		browseButton = new Button(group, SWT.PUSH);
		browseButton.setText(com.ibm.cic.common.ui.internal.Messages.AddRepositoryDialog_browseBtn);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dlg = new DirectoryDialog(getShell());
				dlg.setText(com.ibm.cic.agent.internal.ui.Messages.DataLocationDialog_DirectoryDialogTitle);
				dlg.setMessage(com.ibm.cic.agent.internal.ui.Messages.DataLocationDialog_DirectoryDialogMessage);
				String fullPathName = locationText.getText().trim();
				// The browser starts in the typed location only when it is non-empty and names an
				// existing directory; otherwise the platform chooses the starting folder.
				if(fullPathName.length() != 0)
				{
					File file = new File(TextProcessor.deprocess(fullPathName));
					if(file.isDirectory())
					{
						dlg.setFilterPath(file.getPath());
					}
				}
			    String path = dlg.open();
			    
			    if (path != null) {
			    	// Setting the text fires the modify listener, so the chosen directory is
			    	// verified at once; a cancelled browse returns null and leaves the field
			    	// untouched.
			    	locationText.setText(TextProcessor.process(path));				    	
			    }
			}
		});
		
		return parentComposite;
	}
	
	/**
	 * Validates the entered location and updates the message and OK button.
	 */
	private void verifyLocation() {
		// An ERROR status shows its message and disables OK, a WARNING shows its message but keeps
		// OK enabled, and any other status clears the message; this needs the OK button to exist,
		// so it may run only after createContents.
		String dataLocation = TextProcessor.deprocess(locationText.getText().trim());
		IStatus status = SharedUIUtils.verifyDataLocation(dataLocation);
		if (status.matches(IStatus.ERROR)) {
			setMessage(status.getMessage(), IMessageProvider.ERROR);
			getButton(Window.OK).setEnabled(false);
		}
		else if (status.matches(IStatus.WARNING)) {
			setMessage(status.getMessage(), IMessageProvider.WARNING);
			getButton(Window.OK).setEnabled(true);
		}
		else {
			setMessage(null, IMessageProvider.NONE);
			getButton(Window.OK).setEnabled(true);
		}		
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.DataLocationDialog_ShellTitle);		
		super.configureShell(newShell);
	}

	@Override
	public boolean close() {
		if (titleImage!=null) {
			titleImage.dispose();
			titleImage=null;
		}
		return super.close();
	}

	
}
