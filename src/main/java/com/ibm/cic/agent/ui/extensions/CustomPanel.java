package com.ibm.cic.agent.ui.extensions;

import com.ibm.cic.agent.core.api.ICustomPanel;
import com.ibm.cic.agent.core.api.ICustomPanelData;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Composite;

/**
 * A custom configuration panel, shown on the configuration page of an agent wizard for the
 * package groups and packages it applies to. Subclasses build their controls in
 * {@link #createControl(Composite)} and apply their settings in performFinish.
 */
public abstract class CustomPanel extends BaseWizardPanel implements ICustomPanel {

	private final String title;

	/**
	 * What the panel was created with: the agent, its jobs and the agent UI, as adapters.
	 */
	private IAdaptable initializationData;

	/**
	 * The agent, jobs and package group the panel configures.
	 */
	private ICustomPanelData customPanelData;

	/**
	 * @param title the title of the panel
	 */
	public CustomPanel(String title) {
		this.title = title;
	}

	/**
	 * Creates the controls of the panel and sets the top one with setControl.
	 */
	public abstract void createControl(Composite parent);

	/**
	 * @return the id of the panel; its title unless a subclass tells otherwise
	 */
	public String getPanelId() {
		return title;
	}

	/**
	 * @return the help context id of the panel, or null for the page's own
	 */
	public String getHelpRef() {
		return null;
	}

	/**
	 * @param data the agent, the jobs and the agent UI, as adapters
	 */
	public void init(IAdaptable data) {
		this.initializationData = data;
	}

	/**
	 * @param data the agent, jobs and package group the panel configures
	 */
	public void initCustomPanelData(ICustomPanelData data) {
		this.customPanelData = data;
	}

	/**
	 * Loads the values the controls show, before the panel is shown the first time; nothing by
	 * default.
	 */
	public void setInitialData() {
	}

	/**
	 * @return true when the panel is not to be shown; false by default
	 */
	public boolean shouldSkip() {
		return false;
	}

	/**
	 * @return true when the panel is to be added to the wizard; true by default
	 */
	public boolean canAddPanel() {
		return true;
	}
}
