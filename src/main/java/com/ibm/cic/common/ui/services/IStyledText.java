package com.ibm.cic.common.ui.services;

/**
 * A text widget whose ranges can carry a font style.
 */
public interface IStyledText {

	void setText(String text);

	String getText();

	void setEditable(boolean editable);

	/** Sets the layout data of the underlying control. */
	void setLayoutData(Object layoutData);
}
