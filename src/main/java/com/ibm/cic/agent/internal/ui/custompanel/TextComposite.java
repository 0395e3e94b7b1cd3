package com.ibm.cic.agent.internal.ui.custompanel;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * This is a composite comprised of a text field and maybe a browse
 * button for editing file or directory location.
 * 
 */
public class TextComposite extends Composite {
	/**
	 * Both fields are null until the generator sets them, and browseButton stays null for
	 * non-browse styles.
	 */
	Text text;
	Button browseButton;

	/**
	 * Construct a TextComposite.
	 * @param parent
	 *            the parent composite
	 * @param style
	 *            the SWT style
	 */
	public TextComposite(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Gets the text widget.
	 * @return the text widget
	 */
	public Text getTextWidget() {
		return text;
	}

	/**
	 * Sets the text widget.
	 * @param text
	 *            the text widget
	 */
	public void setTextWidget(Text text) {
		this.text = text;
	}

	/**
	 * Gets the browse button.
	 * @return the browse button
	 */
	public Button getBrowseButton() {
		return browseButton;
	}

	/**
	 * Sets the browse button.
	 * @param browseButton
	 *            the browse button
	 */
	public void setBrowseButton(Button browseButton) {
		this.browseButton = browseButton;
	}

	/**
	 * Sets the enable status on this text composite and its children widgets.
	 * {@inheritDoc}
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Only the children are toggled, and the composite itself stays enabled. The text widget
		// must be set first, or this throws.
		text.setEnabled(enabled);
		if (browseButton != null) {
			browseButton.setEnabled(enabled);
		}
	}

	/**
	 * Gets the enable status from its children widgets.
	 * {@inheritDoc}
	 */
	@Override
	public boolean getEnabled() {
		// Reports the children's state, not the composite's own flag. The result is true only when
		// every present child is enabled.
		boolean textEnabled = text.getEnabled();
		if (browseButton == null) {
			return textEnabled;
		}
		return (textEnabled && browseButton.getEnabled() ? true : false);
	}
}
