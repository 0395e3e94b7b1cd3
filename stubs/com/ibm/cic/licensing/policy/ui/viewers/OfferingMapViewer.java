/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.licensing.policy.ui.viewers;

import java.util.Arrays;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Version;

import com.ibm.cic.licensing.common.util.LicensePolicyData.OfferingData;
import com.ibm.cic.licensing.common.util.LicensePolicyData.OfferingMapData;
import com.ibm.cic.licensing.policy.ui.Messages;
import com.ibm.cic.licensing.policy.ui.dialogs.TableItemEditDialog;

/**
 * Shows and edits the packages and features a license policy covers (an {@link OfferingMapData}):
 * columns id, version and name.
 */
public class OfferingMapViewer extends EditableTableViewer {

	private static final String[] ALL_COLUMNS = { Messages.OfferingMapViewer_id, Messages.OfferingMapViewer_version,
			Messages.OfferingMapViewer_name };

	/**
	 * @param columns how many of the columns id, version and name are shown (1 to 3)
	 */
	public OfferingMapViewer(Composite parent, IFormAdapter formAdapter, int columns) {
		super(parent, formAdapter, Arrays.copyOf(ALL_COLUMNS, Math.max(1, Math.min(columns, ALL_COLUMNS.length))));
	}

	@Override
	protected Object[] getElements(Object input) {
		return ((OfferingMapData) input).getOfferings().toArray();
	}

	@Override
	protected String[] getColumnValues(Object element) {
		OfferingData data = (OfferingData) element;
		String[] all = { data.getId(), data.getVersion() == null ? "" : data.getVersion().toString(), data.getName() }; //$NON-NLS-1$
		return Arrays.copyOf(all, getColumnNames().length);
	}

	/**
	 * @param values id, version and name (missing ones count as empty)
	 * @return the entry, or null when there is no id or the version is not valid
	 */
	@Override
	protected Object createNewData(String[] values) {
		String id = values.length > 0 ? values[0] : null;
		if (id == null || id.trim().length() == 0) {
			return null;
		}
		Version version;
		try {
			version = Version.parseVersion(values.length > 1 ? values[1] : null);
		} catch (IllegalArgumentException e) {
			return null;
		}
		String name = values.length > 2 ? values[2] : id;
		return new OfferingData(id.trim(), version, name);
	}

	@Override
	protected void addData(Object data) {
		((OfferingMapData) getInput()).addOffering((OfferingData) data);
	}

	@Override
	protected void removeData(Object element) {
		((OfferingMapData) getInput()).removeOffering(((OfferingData) element).toKeyString());
	}

	@Override
	protected void replaceData(Object oldElement, Object newElement) {
		OfferingMapData map = (OfferingMapData) getInput();
		map.removeOffering(((OfferingData) oldElement).toKeyString());
		map.addOffering((OfferingData) newElement);
	}

	@Override
	protected TableItemEditDialog createEditDialog(Shell parent, String title, String[] initialValues) {
		return createOfferingDialog(parent, title, initialValues);
	}

	/**
	 * @return the dialog that asks for the id, version and name of an entry
	 */
	protected TableItemEditDialog createOfferingDialog(Shell parent, String title, String[] initialValues) {
		return new TableItemEditDialog(parent, title, getColumnNames(), initialValues);
	}
}
