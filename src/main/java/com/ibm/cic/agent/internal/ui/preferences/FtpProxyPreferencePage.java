/*
 * Proxy settings page for FTP, built on AbstractProxyPreferencePage with the agent preference
 * store, the "ftp" key, no ProxyProtocol and a description bound with "FTP". createContents only
 * attaches its help context before delegating to the base page.
 */
package com.ibm.cic.agent.internal.ui.preferences;

import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.core.sharedUI.Messages;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public class FtpProxyPreferencePage extends AbstractProxyPreferencePage {

	public FtpProxyPreferencePage() {
		super(AgentUI.getDefault().getAgentPreferenceStore(), "ftp", null, NLS.bind(Messages.ProxyPreferencePage_description, "FTP")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected Control createContents(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.cic.agent.ui.FtpProxyPreferencePage"); //$NON-NLS-1$
		return super.createContents(parent);
	}
}
