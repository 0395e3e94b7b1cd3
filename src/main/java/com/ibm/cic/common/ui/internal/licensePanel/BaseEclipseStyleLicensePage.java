package com.ibm.cic.common.ui.internal.licensePanel;

import com.ibm.cic.common.core.internal.LicenseFactory.License;
import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A wizard page that shows license agreements, the names in a list and the text of the chosen
 * one beside it, and asks the user to accept them all or to decline. The page is complete only
 * while the licenses are accepted; declining shows the decline message. Subclasses fill the
 * licenses field, set isAcceptLicense from what was accepted before, and record the acceptance
 * when setPageComplete(true) is called.
 */
public class BaseEclipseStyleLicensePage extends AbstractCicWizardPage {

	private static final String PAGE_NAME = "BaseEclipseStyleLicensePage"; //$NON-NLS-1$

	/** The licenses shown; null or empty for none. */
	protected License[] licenses;

	/** Whether the licenses are accepted. */
	protected boolean isAcceptLicense;

	private List licenseList;
	private Text licenseText;
	private Button acceptButton;
	private Button declineButton;
	/** The licenses shown in the list, as of the last time it was filled. */
	private License[] shownLicenses;

	/**
	 * @param toolkit the toolkit of the wizard
	 * @param licenses the licenses to show, or null when the subclass computes them later
	 */
	public BaseEclipseStyleLicensePage(FormToolkit toolkit, License[] licenses) {
		super(PAGE_NAME, toolkit, Messages.BaseEclipseStyleLicensePage_title, Messages.BaseEclipseStyleLicensePage_description);
		this.licenses = licenses;
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, false));

		SashForm sash = new SashForm(container, SWT.HORIZONTAL);
		GridData sashData = new GridData(SWT.FILL, SWT.FILL, true, true);
		sashData.heightHint = 300;
		sashData.widthHint = 600;
		sash.setLayoutData(sashData);

		licenseList = new List(sash, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		licenseList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showSelectedLicense();
			}
		});

		licenseText = new Text(sash, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		licenseText.setBackground(licenseText.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		sash.setWeights(new int[] { 1, 3 });

		acceptButton = new Button(container, SWT.RADIO);
		acceptButton.setText(Messages.BaseEclipseStyleLicensePage_accept);
		declineButton = new Button(container, SWT.RADIO);
		declineButton.setText(Messages.BaseEclipseStyleLicensePage_decline);
		SelectionAdapter choice = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					setPageComplete(acceptButton.getSelection());
				}
			}
		};
		acceptButton.addSelectionListener(choice);
		declineButton.addSelectionListener(choice);

		fillLicenseList();
		acceptButton.setSelection(isAcceptLicense);
		declineButton.setSelection(!isAcceptLicense);
		setControl(container);
		if (isAcceptLicense) {
			setPageComplete(true);
		}
	}

	/**
	 * Shows the licenses again, since subclasses may have computed them anew.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible && licenseList != null && !licenseList.isDisposed() && shownLicenses != licenses) {
			fillLicenseList();
		}
		super.setVisible(visible);
	}

	private void fillLicenseList() {
		shownLicenses = licenses;
		licenseList.removeAll();
		License[] current = licenses != null ? licenses : new License[0];
		for (int i = 0; i < current.length; i++) {
			String name = current[i].getName();
			licenseList.add(name != null ? name : ""); //$NON-NLS-1$
		}
		if (current.length > 0) {
			licenseList.select(0);
		}
		showSelectedLicense();
	}

	private void showSelectedLicense() {
		int index = licenseList.getSelectionIndex();
		String text = ""; //$NON-NLS-1$
		if (licenses != null && index >= 0 && index < licenses.length && licenses[index].getText() != null) {
			text = licenses[index].getText();
		}
		licenseText.setText(text);
	}

	@Override
	protected void setFocus() {
		if (acceptButton != null && !acceptButton.isDisposed()) {
			if (licenseText.getText().length() > 0) {
				licenseText.setFocus();
			} else {
				acceptButton.setFocus();
			}
		}
	}

	/**
	 * @return the message shown while the licenses are declined
	 */
	protected String getDeclineMessage() {
		return Messages.BaseEclipseStyleLicensePage_declineMessage;
	}

	/**
	 * Records the choice; declining shows the decline message.
	 */
	@Override
	public void setPageComplete(boolean complete) {
		isAcceptLicense = complete;
		if (complete) {
			setMessage(null);
		} else if (declineButton != null && !declineButton.isDisposed() && declineButton.getSelection()) {
			setMessage(getDeclineMessage(), IMessageProvider.WARNING);
		}
		super.setPageComplete(complete);
	}

	@Override
	public boolean isPageComplete() {
		return isAcceptLicense && super.isPageComplete();
	}
}
