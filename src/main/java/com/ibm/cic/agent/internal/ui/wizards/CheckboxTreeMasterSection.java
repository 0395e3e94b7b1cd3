package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.ui.parts.CheckboxTreeMasterPart;
import com.ibm.cic.common.ui.parts.IFormContext;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public abstract class CheckboxTreeMasterSection extends CheckboxTreeMasterPart {

	/**
	 * Constructor.
	 * 
	 * @param style
	 *            Master part style.
	 */
	public CheckboxTreeMasterSection(IFormContext context, Composite parent, int style, String[] buttonLabels, int buttonsOrientation) {
		super(context, parent, style, buttonLabels, buttonsOrientation);
	}

	/**
	 * Constructor.
	 */
	public CheckboxTreeMasterSection(IFormContext context, Composite parent, String[] buttonLabels) {
		super(context, parent, buttonLabels);
	}

	protected void checkItem(CheckboxTreeViewer viewer, Object element, boolean enableCheck, boolean enableGrayed) {
		viewer.setChecked(element, enableCheck);
		viewer.setGrayed(element, enableGrayed);
	}

	/**
	 * @return the content provider that manages the tree of selectable items.
	 *         Cannot return null.
	 */
	protected abstract ITreeContentProvider getContentProvider();

	/**
	 * Creates the tree viewer displayed by this part.
	 * 
	 * @param parent
	 *            The parent composite of the viewer.
	 */
	@Override
	protected TreeViewer createTreeViewer(Composite parent, int style) {
		// Without an explicit style, use the toolkit border with full row selection.
		int fullStyle = style;
		if (fullStyle == 0) {
			fullStyle = getToolkit().getBorderStyle() | SWT.FULL_SELECTION;
		}
		CheckboxTreeViewer cviewer = new CheckboxTreeViewer(parent, fullStyle);
		cviewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		// Adapts the control to the form toolkit so it matches the rest of the form.
		getContext().getForm().getToolkit().adapt(cviewer.getControl(), true, true);
		cviewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				onCheckStateChange(event);
			}
		});
		return cviewer;
	}

	/**
	 * Checks whether an item is required or not. A required item is shown
	 * grayed and must not be modifiable. This is intended for use as a
	 * callback by {@link #updateItem(CheckboxTreeViewer, Object, boolean)}.
	 * Derived classes should override this method to customize the check.
	 **/
	protected boolean isRequiredItem(Object element) {
		return false;
	}

	/**
	 * Checks if an item is visible. Invisible items should not be taken into
	 * account on calculating its parents state (checked, un-checked, grayed).
	 * Derived classes should override this method to customize the check.
	 * 
	 * @param element
	 *            - The provided element by the content provided
	 * 
	 * @return true if item is visible
	 */
	protected boolean isVisibleItem(Object element) {
		return true;
	}

	/**
	 * Checks, or unchecks, an item and all of its child items.
	 * 
	 * @param viewer
	 *            The target viewer.
	 * @param element
	 *            The item that is modified symbolized by a host object.
	 * @param state
	 *            If true, checks the item and all of its descendants.
	 *            Otherwise, unchecks them all.
	 */
	public void checkAll(CheckboxTreeViewer viewer, Object element, boolean state) {
		// Applies the state directly without consulting isRequiredItem, and clears the gray mark
		// on every node in the subtree.
		checkItem(viewer, element, state, false);

		for (Object child : getChildren(element)) {
			checkAll(viewer, child, state);
		}
	}

	/**
	 * Updates the graphical state of a modified item and all of its descendants.
	 * 
	 * @param viewer
	 *            The target viewer.
	 * @param element
	 *            The item's host object.
	 * @param state
	 *            The item checked state.
	 */
	protected void elementChecked(CheckboxTreeViewer viewer, Object element, boolean state) {
		for (Object child : getChildren(element)) {
			// A child that already matches the target and is not grayed is skipped along with its
			// whole subtree.
			if ((viewer.getChecked(child) != state) || viewer.getGrayed(child)) {
				elementChecked(viewer, child, state);
			}
		}

		// Runs after the children are done so updateItem reads their new states.
		updateItem(viewer, element, state);
	}

	/**
	 * Returns the element's children, which is functionally what
	 * <code>ITreeContentProvider.getChildren(Object)</code> does.
	 * 
	 * @return a non-null array of children. A leaf element must have a
	 *         zero-sized array.
	 */
	protected Object[] getChildren(Object parentElement) {
		return getContentProvider().getChildren(parentElement);
	}

	@Override
	public IBaseLabelProvider getLabelProvider() {
		return getCheckboxTreeViewer().getLabelProvider();
	}

	/**
	 * Returns the element's parent, which is functionally what
	 * <code>ITreeContentProvider.getParent(Object)</code> does.
	 * 
	 * @param element
	 *            Element whose parent is to be returned.
	 */
	protected Object getParent(Object element) {
		return getContentProvider().getParent(element);
	}

	/**
	 * Callback called when a check-state change occurs in the tree viewer.
	 * 
	 * @param event
	 *            Check-state change event.
	 */
	@Override
	protected void onCheckStateChange(CheckStateChangedEvent event) {
		Object element = event.getElement();
		CheckboxTreeViewer viewer = getCheckboxTreeViewer();
		// Descendants are settled before ancestors, because each ancestor's state is derived from
		// its children.
		elementChecked(viewer, element, event.getChecked());
		// Starts at the parent because the changed element was already updated by elementChecked.
		updateParents(viewer, getParent(element), event.getChecked());
	}

	@Override
	public void showURL(String urlString) {
		AgentUI.getDefault().showURL(urlString);
	}

	/**
	 * Updates the graphical state of an item.
	 * 
	 * @param viewer
	 *            The target viewer.
	 * @param element
	 *            The item's host object.
	 * @param state
	 *            The preferred item state applied if it has no visible child
	 *            items.
	 */
	protected void updateItem(CheckboxTreeViewer viewer, Object element, boolean state) {
		boolean someChecked = false;
		boolean someUnchecked = false;
		boolean someRequired = isRequiredItem(element);

		for (Object child : getChildren(element)) {
			// Once a required child is found, or both flags are set, no further child can change
			// the result.
			if (someRequired || (someChecked && someUnchecked)) {
				break;
			}

			boolean checked = viewer.getChecked(child);
			boolean grayed = viewer.getGrayed(child);

			// get states of visible items only
			if (isVisibleItem(child))
			{
				someChecked |= (checked || grayed);
				// A checked and grayed child is partial, so it sets both flags and makes the
				// parent checked and grayed. A plain checked child sets only someChecked, and a
				// plain unchecked child sets only someUnchecked.
				someUnchecked |= (checked && grayed) || (!checked && !grayed);
			}

			// Assigned rather than OR'd, but the break above ends the loop at the first required
			// child, so a true value is never overwritten. Invisible children are tested here too.
			someRequired = !checked && grayed; // an unchecked grayed child is required
		}

		if (someRequired) {
			checkItem(viewer, element, false, true);
		} else {
			// Reached for leaves and for items whose children are all invisible, so the caller's
			// preferred state is applied.
			if (!someChecked && !someUnchecked) {
				checkItem(viewer, element, state, false);
			} else {
				// Checked if any visible child is checked or partial, and grayed only when visible
				// children are mixed.
				checkItem(viewer, element, someChecked, someChecked && someUnchecked);
			}
		}
	}

	/**
	 * Propagate the graphical state of an item to all of its parents.
	 * 
	 * @param viewer
	 *            The target viewer.
	 * @param element
	 *            The parent element item.
	 * @param state
	 *            The preferred state applied if an item has no visible child
	 *            items.
	 */
	protected void updateParents(CheckboxTreeViewer viewer, Object element, boolean state) {
		// A null parent means the root was passed, which ends the recursion.
		if (element != null) {
			updateItem(viewer, element, state);
			updateParents(viewer, getParent(element), state);
		}
	}
}
