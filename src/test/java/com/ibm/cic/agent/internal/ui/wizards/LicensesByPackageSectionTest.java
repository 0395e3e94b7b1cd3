/*
 * Builds the Manage Licenses section on a bare shell with the studio and the editor installed,
 * then reads the rendered tree back as text. Each top-level tree item gives one line: the group
 * name and a colon, then each child offering's first four columns joined by " | ". Comparing one
 * string checks at once which groups appear and what licence columns each row shows. The shell is
 * disposed in a finally block, so its widgets are freed even when the assertion fails.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.common.ui.parts.IFormContext;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Manage Licenses lists each installed package marked for licence management with its licence. */
class LicensesByPackageSectionTest {

	@TempDir
	Path data;

	@Test
	void rowsShowTheLicenceTypeOfEachPackageMarkedForLicenceManagement() {
		LicenseTestSupport.start(data);
		assertTrue(LicenseTestSupport.install("com.example.studio", data.resolve("studio")).isOK());
		assertTrue(LicenseTestSupport.install("com.example.editor", data.resolve("editor")).isOK());

		final Shell shell = new Shell();
		final ManagedForm form = new ManagedForm(shell);
		try {
			// This minimal IFormContext hands over the managed form and the shell and returns null
			// for the workbench page; the last two constructor arguments are also null.
			new LicensesByPackageSection(new IFormContext() {
				public IManagedForm getForm() {
					return form;
				}

				public IWorkbenchPage getWorkbenchPage() {
					return null;
				}

				public Shell getShell() {
					return shell;
				}
			}, form.getForm().getBody(), null, null);

			// For example, the studio group yields "Example Studio:", then " Example Studio 1.0.0
			// | Example Co. | Trial | Trial licence of the package.", then a newline.
			StringBuilder shown = new StringBuilder();
			for (TreeItem group : tree(form.getForm().getBody()).getItems()) {
				shown.append(group.getText(0)).append(':');
				for (TreeItem offering : group.getItems()) {
					shown.append(' ').append(offering.getText(0)).append(" | ").append(offering.getText(1)).append(" | ")
							.append(offering.getText(2)).append(" | ").append(offering.getText(3));
				}
				shown.append('\n');
			}
			// the editor declares no licence management, so its group is not listed
			assertEquals("Example Studio: Example Studio 1.0.0 | Example Co. | Trial | Trial licence of the package.\n",
					shown.toString());
		} finally {
			// Disposing the shell also disposes its children, including the form and the section's
			// tree.
			shell.dispose();
		}
	}

	/**
	 * A depth-first search for the first Tree under the control, returning null when there is
	 * none, so the test does not depend on how deeply the section nests its tree under the form
	 * body.
	 */
	private static Tree tree(Control control) {
		if (control instanceof Tree) {
			return (Tree) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Tree tree = tree(child);
				if (tree != null) {
					return tree;
				}
			}
		}
		return null;
	}
}
