/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.licensing.policy.ui.dialogs;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import com.ibm.cic.licensing.common.util.LicensePolicyData.OfferingData;
import com.ibm.cic.licensing.policy.ui.Messages;

/**
 * Lets the user choose one package or feature from a list. {@link #getValues()} gives the
 * chosen entry as {name, version, id}.
 */
public class OfferingDialog extends TableItemEditDialog {

	private final OfferingData[] offerings;

	private final Point size;

	private TableViewer viewer;

	/**
	 * @param offerings the entries to choose from
	 * @param size the size the dialog opens with, or null for its natural size
	 */
	public OfferingDialog(Shell parent, String title, OfferingData[] offerings, Point size) {
		super(parent, title, new String[] { Messages.OfferingMapViewer_name, Messages.OfferingMapViewer_version,
				Messages.OfferingMapViewer_id }, null);
		this.offerings = offerings == null ? new OfferingData[0] : offerings.clone();
		this.size = size;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Point getInitialSize() {
		return size != null ? size : super.getInitialSize();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(new GridLayout());
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
		new Label(area, SWT.WRAP).setText(Messages.OfferingDialog_choose);
		Table table = new Table(area, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		for (String label : getLabels()) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(label);
			column.setWidth(120);
		}
		viewer = new TableViewer(table);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new OfferingLabelProvider());
		viewer.setInput(offerings);
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateOkButton();
			}
		});
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				if (getSelected() != null) {
					okPressed();
				}
			}
		});
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		updateOkButton();
	}

	private void updateOkButton() {
		if (getButton(IDialogConstants.OK_ID) != null) {
			getButton(IDialogConstants.OK_ID).setEnabled(getSelected() != null);
		}
	}

	private OfferingData getSelected() {
		return (OfferingData) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
	}

	@Override
	protected void okPressed() {
		OfferingData selected = getSelected();
		if (selected == null) {
			return;
		}
		setValues(valuesOf(selected));
		setReturnCode(OK);
		close();
	}

	private static String[] valuesOf(OfferingData data) {
		return new String[] { data.getName(), String.valueOf(data.getVersion()), data.getId() };
	}

	private static class OfferingLabelProvider extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			String[] values = valuesOf((OfferingData) element);
			return columnIndex < values.length ? values[columnIndex] : ""; //$NON-NLS-1$
		}
	}
}
