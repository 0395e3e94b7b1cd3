package com.ibm.cic.agent.internal.ui.views;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.ui.parts.IFormContext;

import java.nio.file.Path;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;

/** Test data of the views tests: a data location for the packages they install from the example repository. */
public final class ViewsTestSupport {

	private ViewsTestSupport() {
	}

	/**
	 * Points the agent data location at a folder of the test and starts the UI plug-in object, with
	 * plain dialog settings and preferences and the agent as it is (the workbench's settings, the
	 * preference scopes and the agent's start need OSGi).
	 */
	public static void start(Path data) {
		System.setProperty(CicCommonSettings.APP_DATA_LOCATION_PROPERTY, data.resolve("agent").toString());
		if (Platform.getOS() == null) {
			// the forms ask for the system, which outside OSGi Platform reads from this property
			System.setProperty("osgi.os", Platform.OS_LINUX); //$NON-NLS-1$
		}
		Display.getDefault();
		final IDialogSettings settings = new DialogSettings("test"); //$NON-NLS-1$
		final IPreferenceStore preferences = new PreferenceStore();
		new AgentUI() {
			@Override
			public IDialogSettings getDialogSettings() {
				return settings;
			}

			@Override
			public IPreferenceStore getAgentPreferenceStore() {
				return preferences;
			}

			@Override
			public Agent getAgent() {
				return Agent.getInstance();
			}
		};
	}

	/** The tree of the dialog's form (the master part's). */
	static Tree tree(IFormContext dialog) {
		Tree tree = find(dialog.getForm().getForm().getBody());
		if (tree == null) {
			throw new AssertionError("no tree");
		}
		return tree;
	}

	private static Tree find(Control control) {
		if (control instanceof Tree) {
			return (Tree) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Tree tree = find(child);
				if (tree != null) {
					return tree;
				}
			}
		}
		return null;
	}
}
