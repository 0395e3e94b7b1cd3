/*
 * Base form section that builds its SectionPart from the context's form toolkit, optionally adding
 * a title bar, and registers itself with that form. Subclasses supply createClient, while global
 * actions and paste are declined by default.
 */
package com.ibm.cic.common.ui.views;

import com.ibm.cic.common.ui.parts.IFormContext;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public abstract class CICUISection extends SectionPart {

	public static final int CLIENT_VSPACING = 4;

	private IFormContext context;

	public CICUISection(IFormContext context, Composite parent, int style) {
		// Defaults to showing the title bar.
		this(context, parent, style, true);
	}

	public CICUISection(IFormContext context, Composite parent, int style, boolean showTitleBar) {
		// The title bar flag is ORed into the caller's style, so passing false keeps the style
		// exactly as given.
		super(parent, context.getForm().getToolkit(), showTitleBar ? (style | Section.TITLE_BAR) : style);
		this.context = context;
		initialize(context.getForm());

		getSection().clientVerticalSpacing = CLIENT_VSPACING;

		// -- mark the section with this part so we can find it
		getSection().setData("part", this);
	}

	/**
	 * Create the section main grid control(s).
	 */
	abstract protected void createClient(Section section, FormToolkit toolkit);

	public IFormContext getContext() {
		return context;
	}

	public boolean doGlobalAction(String actionId) {
		// Returning false reports that the action was not handled here.
		return false;
	}

	public boolean canPaste(Clipboard clipboard) {
		return false;
	}

}
