/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.licensing.policy.ui.viewers;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import com.ibm.cic.licensing.policy.ui.Messages;
import com.ibm.cic.licensing.policy.ui.dialogs.TableItemEditDialog;

/**
 * A table of entries with Add, Edit and Remove buttons; the cells can also be edited in place.
 * Subclasses say what the entries of the input are, what each column shows, and how entries are
 * made, changed and removed.
 */
public abstract class EditableTableViewer implements ICellModifier {

	/**
	 * Makes the widgets of the viewer, so that it can take the look of the page it is on.
	 */
	public interface IFormAdapter {
		Composite createComposite(Composite parent, int style);

		Label createLabel(Composite parent, String text, int style);

		Button createButton(Composite parent, String text, int style);

		Table createTable(Composite parent, int style);
	}

	/** Makes plain SWT widgets. */
	public static class DefaultFormAdapter implements IFormAdapter {
		public Composite createComposite(Composite parent, int style) {
			return new Composite(parent, style);
		}

		public Label createLabel(Composite parent, String text, int style) {
			Label label = new Label(parent, style);
			label.setText(text);
			return label;
		}

		public Button createButton(Composite parent, String text, int style) {
			Button button = new Button(parent, style);
			button.setText(text);
			return button;
		}

		public Table createTable(Composite parent, int style) {
			return new Table(parent, style);
		}
	}

	protected final IFormAdapter formAdapter;

	private final String[] columnNames;

	private final Composite control;

	private final TableViewer tableViewer;

	private final Button addButton;

	private final Button editButton;

	private final Button removeButton;

	private boolean enabled = true;

	/**
	 * @param columnNames the titles of the columns
	 */
	protected EditableTableViewer(Composite parent, IFormAdapter formAdapter, String[] columnNames) {
		this.formAdapter = formAdapter;
		this.columnNames = columnNames.clone();

		control = formAdapter.createComposite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		control.setLayout(layout);
		control.setLayoutData(new GridData(GridData.FILL_BOTH));

		Table table = formAdapter.createTable(control, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		String[] properties = new String[columnNames.length];
		CellEditor[] editors = new CellEditor[columnNames.length];
		for (int i = 0; i < columnNames.length; i++) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(columnNames[i]);
			column.setWidth(150);
			properties[i] = String.valueOf(i);
			editors[i] = new TextCellEditor(table);
		}
		tableViewer = new TableViewer(table);
		tableViewer.setContentProvider(new ContentProvider());
		tableViewer.setLabelProvider(new ColumnLabelProvider());
		tableViewer.setColumnProperties(properties);
		tableViewer.setCellEditors(editors);
		tableViewer.setCellModifier(this);
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateButtons();
			}
		});

		Composite buttons = formAdapter.createComposite(control, SWT.NONE);
		buttons.setLayout(new GridLayout());
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		addButton = createButton(buttons, Messages.EditableTableViewer_add);
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addPressed();
			}
		});
		editButton = createButton(buttons, Messages.EditableTableViewer_edit);
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editPressed();
			}
		});
		removeButton = createButton(buttons, Messages.EditableTableViewer_remove);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removePressed();
			}
		});
		updateButtons();
	}

	private Button createButton(Composite parent, String text) {
		Button button = formAdapter.createButton(parent, text, SWT.PUSH);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return button;
	}

	/** @return the elements of the input, in the order they are shown */
	protected abstract Object[] getElements(Object input);

	/** @return the text of each column for the element */
	protected abstract String[] getColumnValues(Object element);

	/**
	 * @param values the values entered, in the order of the columns
	 * @return the new element, or null when the values do not make one
	 */
	protected abstract Object createNewData(String[] values);

	/** Adds the element made by {@link #createNewData(String[])} to the input. */
	protected abstract void addData(Object data);

	/** Removes the element from the input. */
	protected abstract void removeData(Object element);

	/** Puts the new element in the place of the old one in the input. */
	protected abstract void replaceData(Object oldElement, Object newElement);

	/**
	 * @param initialValues the values the dialog starts with, or null for a new entry
	 * @return the dialog that asks for the values of an entry
	 */
	protected TableItemEditDialog createEditDialog(Shell parent, String title, String[] initialValues) {
		return new TableItemEditDialog(parent, title, columnNames, initialValues);
	}

	/** @return the titles of the columns */
	protected String[] getColumnNames() {
		return columnNames.clone();
	}

	/** @return the composite that holds the table and the buttons */
	public Control getControl() {
		return control;
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	/** Shows the elements of the input. */
	public void setInput(Object input) {
		tableViewer.setInput(input);
		updateButtons();
	}

	public Object getInput() {
		return tableViewer.getInput();
	}

	/** Enables or disables the table and its buttons. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		tableViewer.getTable().setEnabled(enabled);
		updateButtons();
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** Shows the input again. */
	public void refresh() {
		tableViewer.refresh();
		updateButtons();
	}

	protected void updateButtons() {
		boolean selected = getSelectedElement() != null;
		boolean hasInput = tableViewer.getInput() != null;
		addButton.setEnabled(enabled && hasInput);
		editButton.setEnabled(enabled && selected);
		removeButton.setEnabled(enabled && selected);
	}

	private Object getSelectedElement() {
		return ((IStructuredSelection) tableViewer.getSelection()).getFirstElement();
	}

	private void addPressed() {
		TableItemEditDialog dialog = createEditDialog(control.getShell(), Messages.EditableTableViewer_addTitle, null);
		if (dialog.open() == Window.OK && dialog.getValues() != null) {
			Object data = createNewData(dialog.getValues());
			if (data != null) {
				addData(data);
				refresh();
			}
		}
	}

	private void editPressed() {
		Object element = getSelectedElement();
		if (element == null) {
			return;
		}
		TableItemEditDialog dialog = createEditDialog(control.getShell(), Messages.EditableTableViewer_editTitle,
				getColumnValues(element));
		if (dialog.open() == Window.OK && dialog.getValues() != null) {
			Object data = createNewData(dialog.getValues());
			if (data != null) {
				replaceData(element, data);
				refresh();
			}
		}
	}

	private void removePressed() {
		Object element = getSelectedElement();
		if (element != null) {
			removeData(element);
			refresh();
		}
	}

	// ---- editing in place ----

	public boolean canModify(Object element, String property) {
		return enabled;
	}

	public Object getValue(Object element, String property) {
		String[] values = getColumnValues(element);
		int index = Integer.parseInt(property);
		return index < values.length && values[index] != null ? values[index] : ""; //$NON-NLS-1$
	}

	public void modify(Object item, String property, Object value) {
		Object element = item instanceof TableItem ? ((TableItem) item).getData() : item;
		if (element == null) {
			return;
		}
		String[] values = getColumnValues(element);
		int index = Integer.parseInt(property);
		if (index >= values.length || String.valueOf(value).equals(values[index])) {
			return;
		}
		values[index] = String.valueOf(value);
		Object data = createNewData(values);
		if (data != null) {
			replaceData(element, data);
			refresh();
		}
	}

	private class ContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object input) {
			return input == null ? new Object[0] : EditableTableViewer.this.getElements(input);
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	private class ColumnLabelProvider extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			String[] values = getColumnValues(element);
			return columnIndex < values.length && values[columnIndex] != null ? values[columnIndex] : ""; //$NON-NLS-1$
		}
	}
}
