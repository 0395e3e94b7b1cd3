/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Holds a panel template and the panel data; the template logic (conditions, validation, profile
 * values) belongs to the engine and is not done here.
 */
package com.ibm.cic.agent.core.custompanel.api;

import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.cic.agent.core.custompanel.api.TemplateCustomPanel.UserData;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Gives a panel generator what it needs of one template-defined panel: the widgets to build, and
 * the steps of the panel's life (initial data, updates, validation, finish).
 */
public class CustomPanelWrapper {

	private final TemplateCustomPanel template;
	private ICustomPanelData panelData;
	private boolean initializing;

	public CustomPanelWrapper(TemplateCustomPanel template) {
		this.template = template;
	}

	public TemplateCustomPanel getTemplate() {
		return template;
	}

	public String getPanelTitle() {
		return template.getTitle();
	}

	public String getHelpRef() {
		return template.getHelpRef();
	}

	/** Adds the top-level widgets of the template to the given root container, in order. */
	public void createWidgets(TemplateWidgetContainer root) {
		for (TemplateWidget widget : template.getWidgets()) {
			root.addChild(widget);
		}
	}

	public void initCustomPanelData(ICustomPanelData data) {
		this.panelData = data;
	}

	public ICustomPanelData getCustomPanelData() {
		return panelData;
	}

	/** Marks the start of loading the initial data; updates are held back until the end. */
	public void startInitializing() {
		initializing = true;
	}

	public void endInitializing() {
		initializing = false;
	}

	public boolean isInitializing() {
		return initializing;
	}

	public boolean shouldSkip() {
		throw new UnsupportedOperationException("CustomPanelWrapper.shouldSkip"); //$NON-NLS-1$
	}

	public boolean canAddPanelToWizard() {
		throw new UnsupportedOperationException("CustomPanelWrapper.canAddPanelToWizard"); //$NON-NLS-1$
	}

	/** Re-evaluates the widgets that depend on the given user data entry. */
	public void updateWidgets(UserData changed) {
		throw new UnsupportedOperationException("CustomPanelWrapper.updateWidgets"); //$NON-NLS-1$
	}

	/** Updates the widgets when the panel is shown; true when any of them changed. */
	public boolean updateWidgetsOnVisible() {
		throw new UnsupportedOperationException("CustomPanelWrapper.updateWidgetsOnVisible"); //$NON-NLS-1$
	}

	/** Reads the widget values from the profile. */
	public void loadProfilePropertyValues() {
		throw new UnsupportedOperationException("CustomPanelWrapper.loadProfilePropertyValues"); //$NON-NLS-1$
	}

	/** Writes the widget values to the profile. */
	public void storeProfilePropertyValues() {
		throw new UnsupportedOperationException("CustomPanelWrapper.storeProfilePropertyValues"); //$NON-NLS-1$
	}

	/** Validates the widget values; the result maps user data ids to their status. */
	public Map<String, IStatus> validateInteractiveMode(IProgressMonitor monitor) {
		throw new UnsupportedOperationException("CustomPanelWrapper.validateInteractiveMode"); //$NON-NLS-1$
	}

	public IStatus performFinish(IProgressMonitor monitor) {
		throw new UnsupportedOperationException("CustomPanelWrapper.performFinish"); //$NON-NLS-1$
	}
}
