/*
 * Extends the preview task details page with a bold title label and a license table that appear
 * only when the shown object is a ProfileOffering. createLicenseControl creates both controls, so
 * it must run before setLicenseDetails uses them.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.internal.ui.utils.ProfileOffering;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.views.PreviewTaskDetailsPage;
import com.ibm.cic.common.core.model.IOffering;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;

/*
 * Details page with an added license section.
 */
public class LicenseDetailsPage extends PreviewTaskDetailsPage {
	private LicenseTable licenseTable;
	private Label licenseLabel;

	protected void createLicenseControl() {
		FormToolkit toolkit = getManagedForm().getToolkit();
		licenseLabel = toolkit.createLabel(container, null, 64);
		FontData[] fontdata = JFaceResources.getDefaultFont().getFontData();
		// Uses the bold variant of the default font's first font data name for the title label.
		licenseLabel.setFont(JFaceResources.getFontRegistry().getBold(fontdata[0].getName()));
		licenseTable = new LicenseTable();
		licenseTable.createControl(container, toolkit);
		licenseTable.getControl().setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		// blank spacer label
		toolkit.createLabel(container, null, 0);
	}

	@Override
	protected void setLicenseDetails(Object object) {
		// For a ProfileOffering, the table is fed the offering itself; for any other object, the
		// label and table are hidden without clearing their contents.
		if (object instanceof ProfileOffering) {
			IOffering offering = ((ProfileOffering) object).getOffering();
			licenseLabel.setVisible(true);
			licenseTable.getControl().setVisible(true);
			licenseLabel.setText(Messages.DetailsPage_licenseTitle);
			licenseTable.setInput(offering);
			// The parent is laid out again after the input changes so the table's new size is
			// applied.
			licenseTable.getControl().getParent().layout();
			// toggle the enabled state to refresh the table
			licenseTable.getControl().setEnabled(false);
			licenseTable.getControl().setEnabled(true);
		} else {
			licenseLabel.setVisible(false);
			licenseTable.getControl().setVisible(false);
		}
	}
}
