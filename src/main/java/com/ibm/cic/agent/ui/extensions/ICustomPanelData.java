/*
 * Custom panel data from the core API that can also be adapted and gives access to the agent UI.
 */
package com.ibm.cic.agent.ui.extensions;

import com.ibm.cic.agent.ui.api.IAgentUI;

import org.eclipse.core.runtime.IAdaptable;

public interface ICustomPanelData extends com.ibm.cic.agent.core.api.ICustomPanelData, IAdaptable {

	IAgentUI getAgentUI();

}
