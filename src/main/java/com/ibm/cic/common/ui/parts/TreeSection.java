package com.ibm.cic.common.ui.parts;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A section part with buttons and listeners
 * 
 */
public abstract class TreeSection extends StructuredViewerSection {

	/**
	 * When true, the shell's default button is cleared after each section button press, so
	 * pressing Enter afterwards does not trigger a default button.
	 */
	protected boolean handleDefaultButton = true;

	protected class PartAdapter extends TreePart {
		public PartAdapter(String[] buttonLabels, int buttonsOrientation) {
			super(buttonLabels);
			// This is assigned after super(buttonLabels) returns, so the orientation may be read
			// only later, such as in createButtons, and not during construction.
			this.buttonsOrientation = buttonsOrientation;
		}

		public void selectionChanged(IStructuredSelection selection) {
			// Managed form listeners are notified before the section's own hook.
			getManagedForm().fireSelectionChanged(TreeSection.this, selection);
			TreeSection.this.selectionChanged(selection);
		}

		public void handleDoubleClick(IStructuredSelection selection) {
			TreeSection.this.handleDoubleClick(selection);
		}

		public void buttonSelected(Button button, int index) {
			// The section's handler runs first; the default button is cleared only after it
			// returns.
			TreeSection.this.buttonSelected(index);
			if (TreeSection.this.handleDefaultButton) {
				Shell shell = button.getShell();
				shell.setDefaultButton(null);
			}
		}

		protected void createButtons(Composite parent, FormToolkit toolkit) {
			// With vertical buttons, the buttons go straight into the parent and the filter
			// controls are placed after them.
			if (buttonsOrientation == SWT.VERTICAL) {
				super.createButtons(parent, toolkit);
				enableButtons();
				createFilterButtons(parent);
			} else {
				Composite composite = createComposite(parent, toolkit);
				// The wrapper grows horizontally but keeps its natural height, and its zero
				// margins keep the row flush with the tree.
				GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
				composite.setLayoutData(gd);
				GridLayout layout = new GridLayout();
				layout.marginHeight = 0;
				layout.marginWidth = 0;
				composite.setLayout(layout);
				// filter controls and buttons share one row
				Control control = createFilterButtons(composite);
				// A second column is added only when a filter control exists, so without one the
				// buttons occupy the single column. The filter is created first, so it sits to the
				// left of the buttons.
				if (control != null)
					layout.numColumns = 2;
				super.createButtons(composite, toolkit);
				// Button enablement is set only after the buttons exist, on both layout paths.
				enableButtons();
			}
		}

		protected TreeViewer createTreeViewer(Composite parent, int style) {
			// Viewer creation is left to the section subclass, so each section chooses its own
			// tree viewer type.
			TreeViewer v = TreeSection.this.createTreeViewer(parent, style);
			return v;
		}
	}

	/**
	 * @param context The form context
	 * @param parent The parent
	 * @param style The style
	 * @param buttons The buttons
	 * @param buttonsOrientation The orientation
	 */
	public TreeSection(IFormContext context, Composite parent, int style, String[] buttons, int buttonsOrientation) {
		super(context, parent, style, buttons, buttonsOrientation);
	}

	/**
	 * @param context The form context
	 * @param parent The parent
	 * @param style The style
	 * @param buttons The buttons
	 */
	public TreeSection(IFormContext context, Composite parent, int style, String[] buttons) {
		super(context, parent, style, buttons);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.ui.parts.StructuredViewerSection#createViewerPart(java.lang.String[])
	 */
	protected StructuredViewerPart createViewerPart(String[] buttonLabels) {
		// This passes the orientation stored by the superclass, so it must be set before the
		// viewer part is created.
		return new PartAdapter(buttonLabels, buttonsOrientation);
	}

	/**
	 * @param parent The parent
	 * @return A control with filter buttons
	 */
	protected Control createFilterButtons(Composite parent) {
		// Returning null means no filter controls; with horizontal buttons the row then stays one
		// column.
		return null;
	}

	/**
	 * @param parent The parent
	 * @param style The style
	 * @return The tree viewer
	 */
	protected abstract TreeViewer createTreeViewer(Composite parent, int style);

	/**
	 * @param viewer The viewer
	 */
	protected void configureViewer(TreeViewer viewer) {
	}

	/**
	 * @return The tree part
	 */
	protected TreePart getTreePart() {
		// The cast holds because createViewerPart always returns a PartAdapter, unless a subclass
		// overrides it.
		return (TreePart) viewerPart;
	}

	/**
	 * @param selection The new selection
	 */
	protected void selectionChanged(IStructuredSelection selection) {
	}

	/**
	 * @param selection The new double clicked selection
	 */
	protected void handleDoubleClick(IStructuredSelection selection) {
	}

	/**
	 * Enable the buttons
	 */
	protected void enableButtons() {
	}

	/**
	 * Prime the selection
	 */
	public void primeSelection() {
	}
}
