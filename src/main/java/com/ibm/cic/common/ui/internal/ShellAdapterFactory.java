package com.ibm.cic.common.ui.internal;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.swt.widgets.Shell;

/**
 * Adapts the objects it is registered for (jobs of the engine) to the shell that dialogs asked
 * for on their behalf should use: the showing progress dialog, else the active workbench
 * window.
 */
public class ShellAdapterFactory implements IAdapterFactory {

	private static final Class<?>[] ADAPTERS = { Shell.class };

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (Shell.class.equals(adapterType)) {
			return adapterType.cast(CicCommonUiPlugin.getDefault().getTimeTriggeredProgressDlgShell());
		}
		return null;
	}

	@Override
	public Class<?>[] getAdapterList() {
		return ADAPTERS.clone();
	}
}
