/*
 * Keeps every control bound to one data key in sync with that key's value. Widgets are registered
 * with addControl, and a later call to dataChanged writes the new value into every registered
 * control. Radio buttons are selected or cleared by comparing the value with their template's data
 * value, and text fields show the value as their text.
 */
package com.ibm.cic.agent.internal.ui.custompanel;

import com.ibm.cic.agent.core.custompanel.api.TemplateButton;
import com.ibm.cic.agent.core.custompanel.api.TemplateProperty;
import com.ibm.cic.agent.core.custompanel.api.TemplateWidget;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class DataControl {
	private String dataKey;
	/**
	 * Keyed by template widget, so adding the same widget again replaces its earlier control.
	 */
	private Map<TemplateWidget, Control> controls = new HashMap();

	public DataControl(String key){
		dataKey = key;
	}
	
	public String getDataKey(){
		return dataKey;
	}
	
	public void addControl(TemplateWidget widget, Control control){
		controls.put(widget, control);
	}
	
	public Map<TemplateWidget, Control> getControls(){
		return controls;
	}
	
	/**
	 * Any pairing other than radio button with TemplateButton, or Text with TemplateProperty, is
	 * left untouched.
	 */
	public void dataChanged(String newValue){
		Set<Entry<TemplateWidget, Control>> entries = controls.entrySet();
		Iterator<Entry<TemplateWidget, Control>> it = entries.iterator();
		while (it.hasNext()){
			Entry<TemplateWidget, Control> entry = it.next();
			TemplateWidget widget = entry.getKey();
			Control control = entry.getValue();
			if (control instanceof Button && widget instanceof TemplateButton){
				Button button = (Button)control;
				TemplateButton buttonTemplate = (TemplateButton)widget;
				// Only radio-style buttons are synced; push buttons and check boxes are skipped.
				if ((button.getStyle() & SWT.RADIO) != 0) {
					String value = buttonTemplate.getDataValue();
					// newValue must not be null, or equals throws. For example, with newValue "b",
					// a radio whose data value is "b" is selected and one with "a" is cleared.
					if (newValue.equals(value)) {
						button.setSelection(true);
					}else{
						button.setSelection(false);
					}
				}
			} else if (control instanceof Text && widget instanceof TemplateProperty){
				Text text = (Text)control;
				text.setText(newValue);
			}
		}
	}
}
