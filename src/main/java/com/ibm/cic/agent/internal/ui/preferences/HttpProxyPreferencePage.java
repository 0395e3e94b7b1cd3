/*
 * Proxy settings page for HTTP, built on AbstractProxyPreferencePage with the agent preference
 * store, the "http" key, ProxyProtocol.HTTP and a description bound with "HTTP". createContents
 * only attaches its help context before delegating to the base page.
 */
package com.ibm.cic.agent.internal.ui.preferences;

import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.core.sharedUI.Messages;
import com.ibm.cic.common.downloads.ProxyProtocol;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public class HttpProxyPreferencePage extends AbstractProxyPreferencePage {

	public HttpProxyPreferencePage() {
		super(AgentUI.getDefault().getAgentPreferenceStore(), "http", ProxyProtocol.HTTP, NLS.bind(Messages.ProxyPreferencePage_description, "HTTP")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected Control createContents(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.cic.agent.ui.HttpProxyPreferencePage"); //$NON-NLS-1$
		return super.createContents(parent);
	}

}
