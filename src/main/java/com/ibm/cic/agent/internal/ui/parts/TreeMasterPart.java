package com.ibm.cic.agent.internal.ui.parts;

import com.ibm.cic.agent.internal.ui.views.IPreviewTask;
import com.ibm.cic.agent.internal.ui.views.IPreviewTaskProvider;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.parts.TreeSection;
import com.ibm.cic.common.ui.services.UiServices;

import java.util.Hashtable;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Tree section that offers preview tasks for the selected element, chosen by that element's
 * runtime class.
 */
public abstract class TreeMasterPart extends TreeSection implements IPreviewTaskProvider {

	/**
	 * Maps a Class to an IPreviewTask[]. It is built by makePreviewTasks when the viewer is
	 * configured.
	 */
	protected Hashtable previewTasks;

	/**
	 * This constructor takes an String[] that contains the set
	 * of labels for the buttons.  It uses a short title bar
	 * with a description.
	 */
	public TreeMasterPart(IFormContext context, Composite parent, String[] buttonCaptions) {
		super(context, parent, Section.SHORT_TITLE_BAR | Section.DESCRIPTION, buttonCaptions);
	}

	/**
	 * This constructor takes a style parm, a String[]
	 * that contains the set of labels for the buttons,
	 * and the orientation of the buttons.
	 */
	public TreeMasterPart(IFormContext context, Composite parent, int style, String[] buttonCaptions, int anchor) {
		super(context, parent, style, buttonCaptions, anchor);
	}

	protected void configureViewer(TreeViewer theViewer) {
		super.configureViewer(theViewer);
		theViewer.getTree().addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// F5 refreshes the tree while it has focus.
				if (e.keyCode == SWT.F5) {
					refresh();
				}
			}
			public void keyReleased(KeyEvent e) {}
		});
		// The task table exists only after this runs, and getPreviewTasksFor relies on it.
		makePreviewTasks();
	}

	protected void createClient(Section section, FormToolkit toolkit) {
		Composite client = createClientContainer(section, 2, toolkit);
		
		//builds the viewer's control and attaches it to the Section's client composite.
		createViewerPartControl(client, SWT.MULTI, 2, toolkit);  
		UiServices.getInstance().paintBordersFor(toolkit, client);
		section.setClient(client);
	}

	/**
	 * Subclasses override this to fill previewTasks. The base version leaves the table empty, so
	 * no element has tasks.
	 */
	protected void makePreviewTasks() {
		previewTasks = new Hashtable();
	}

	public IPreviewTask[] getPreviewTasksFor(ISelection selection) {
		// The selection must be a StructuredSelection, and only its first element is considered.
		Object target = ((StructuredSelection) selection).getFirstElement();

		if (target != null) {
			Class targetClass = target.getClass();
			// The lookup uses the exact runtime class, so a subclass of a registered class finds
			// no tasks.
			if (targetClass != null && previewTasks.containsKey(targetClass)) {
				IPreviewTask[] ptFactories = (IPreviewTask[])previewTasks.get(targetClass);

				// Every registered task for this type gets the selected element as its argument.
				for (int i = 0; i < ptFactories.length; i++) { 
					ptFactories[i].setArgument(target);
				}
				// The stored array itself is returned, so its tasks keep the argument from the
				// latest call.
				return ptFactories;
			}
		}
		// Returns an empty array, never null, for an empty selection or an unregistered class.
		return new IPreviewTask[0];
	}

	/* 
	 * overridden to fire selectionChanged to any details page
	 */
	protected void selectionChanged(IStructuredSelection selection) {
		getManagedForm().fireSelectionChanged(this, selection);
	}

	protected FormToolkit getToolkit() {
		return getContext().getForm().getToolkit();
	}
}
