/*
 * Shows an offering's runtime license statuses in a three-column SWT table, with one row per
 * status giving name, license type and expiration date. createControl builds the table and must
 * run before getControl or setInput, which both use the table field. Each setInput call replaces
 * the earlier rows.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.licensing.common.util.LicenseStatus;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class LicenseTable
{
	private Table table;
	
	public void createControl(Composite container, FormToolkit toolkit) 
	{
		// Allows one selected row at a time, selected across its full width, with the selection
		// highlight hidden.
		int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.HIDE_SELECTION | SWT.FULL_SELECTION;
		table = toolkit.createTable(container, style);	    
	    
	    String columnTitles[] = new String[] {
	    				Messages.LicenseTableColumnTitle_Name, 
	    				Messages.LicenseTableColumnTitle_License,
	    				Messages.LicenseTableColumnTitle_Expiration
	    				}; 
	    
	    for(int i = 0; i < columnTitles.length; i++)
	    {
	        TableColumn tableColumn = new TableColumn(table, SWT.NONE);
	        tableColumn.setText(columnTitles[i]);
	    }
		// Column data goes to columns in creation order. Weights 50/25/25 give the name column
		// half the spare width, with minimum widths of 250, 150 and 150 pixels, and every column
		// can be resized.
		TableLayout tableLayout = new TableLayout();
		tableLayout.addColumnData(new ColumnWeightData(50, 250, true));
		tableLayout.addColumnData(new ColumnWeightData(25, 150, true));
		tableLayout.addColumnData(new ColumnWeightData(25, 150, true));
		
		table.setLayout(tableLayout);
	}
	
	public Control getControl() 
	{
		return table;
	}

	public void setInput(IOffering offering) 
	{
		// Removing the existing items first makes a second call replace the rows instead of
		// appending to them.
		table.clearAll();
		table.removeAll();
		
		table.setHeaderVisible(true);
        table.setLinesVisible(true);
	    	    
	    LicenseStatus[] licstatus = LicenseUtils.getRuntimeLicenseStatusArray(offering);
        for (int i=0; i<licstatus.length; i++)
        {
        	LicenseStatus ls = licstatus[i];
        	
        	TableItem item = new TableItem(table, SWT.NONE);
        	// Values follow the column order. An empty status array leaves only the headers.
        	item.setText(new String[] {
        			ls.getOfferingName(), 
        			ls.getLocalizedLicenseType(), 
        			ls.getExpireDateString() 
        			});
        }
	}

}
