/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.licensing.policy.ui.viewers;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import com.ibm.cic.licensing.common.util.LicensePolicyData.FlexData;
import com.ibm.cic.licensing.common.util.LicensePolicyData.ServerData;
import com.ibm.cic.licensing.common.util.ProductInformation;
import com.ibm.cic.licensing.policy.ui.Messages;

/**
 * Shows and edits the license server settings (a {@link FlexData}): whether licenses come from
 * license servers, and the servers (host and port).
 */
public class FlexViewer extends EditableTableViewer {

	private final Label productLabel;

	private final Button enableButton;

	public FlexViewer(Composite parent, IFormAdapter formAdapter) {
		super(parent, formAdapter, new String[] { Messages.FlexViewer_host, Messages.FlexViewer_port });
		Composite control = (Composite) getControl();
		productLabel = formAdapter.createLabel(control, "", SWT.WRAP); //$NON-NLS-1$
		productLabel.setLayoutData(newRowData());
		enableButton = formAdapter.createButton(control, Messages.FlexViewer_enable, SWT.CHECK);
		enableButton.setLayoutData(newRowData());
		// both go above the table and its buttons
		enableButton.moveAbove(null);
		productLabel.moveAbove(null);
		enableButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FlexData data = (FlexData) getInput();
				if (data != null) {
					data.setEnabled(enableButton.getSelection());
				}
				updateEnablement();
			}
		});
	}

	private static GridData newRowData() {
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.horizontalSpan = 2;
		return data;
	}

	/** Shows which product the license servers are set for. */
	public void setPi(ProductInformation pi) {
		String name = pi == null || pi.getProductName() == null ? "" : pi.getProductName(); //$NON-NLS-1$
		String version = pi == null || pi.getProductVersion() == null ? "" : pi.getProductVersion().toString(); //$NON-NLS-1$
		productLabel.setText(NLS.bind(Messages.FlexViewer_product, name, version));
		productLabel.getParent().layout(true);
	}

	@Override
	public void setInput(Object input) {
		super.setInput(input);
		enableButton.setSelection(input != null && ((FlexData) input).isEnabled());
		updateEnablement();
	}

	private void updateEnablement() {
		FlexData data = (FlexData) getInput();
		super.setEnabled(data != null && data.isEnabled() && enableButton.isEnabled());
	}

	/** Enables or disables the whole viewer; the table also needs the servers switched on. */
	@Override
	public void setEnabled(boolean enabled) {
		enableButton.setEnabled(enabled);
		updateEnablement();
	}

	@Override
	protected Object[] getElements(Object input) {
		return ((FlexData) input).getServers();
	}

	@Override
	protected String[] getColumnValues(Object element) {
		ServerData server = (ServerData) element;
		return new String[] { server.getHost(), server.getPort() };
	}

	/**
	 * @param values host and port
	 * @return the server, or null when there is no host or the port is not a number
	 */
	@Override
	protected Object createNewData(String[] values) {
		String host = values.length > 0 ? values[0] : null;
		String port = values.length > 1 ? values[1] : ""; //$NON-NLS-1$
		if (host == null || host.trim().length() == 0) {
			return null;
		}
		if (port != null && port.trim().length() > 0) {
			try {
				int number = Integer.parseInt(port.trim());
				if (number <= 0 || number > 65535) {
					return null;
				}
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return new ServerData(host, port);
	}

	@Override
	protected void addData(Object data) {
		((FlexData) getInput()).addServer((ServerData) data);
	}

	@Override
	protected void removeData(Object element) {
		((FlexData) getInput()).removeServer((ServerData) element);
	}

	@Override
	protected void replaceData(Object oldElement, Object newElement) {
		((FlexData) getInput()).replaceServer((ServerData) oldElement, (ServerData) newElement);
	}
}
