/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * What the extension panel factories share: reading the agent UI's extension points and making a panel of a
 * contributed class.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ICustomPanel;
import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.core.IAgentObserverRegistrar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

final class ExtensionPanels {

	/** The bundle whose extension points list the panels. */
	static final String UI_BUNDLE = "com.ibm.cic.agent.ui"; //$NON-NLS-1$

	private ExtensionPanels() {
	}

	/** The extensions of the agent UI's extension point; none when there is no registry (outside OSGi). */
	static IExtension[] extensions(String point) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry == null ? null : registry.getExtensionPoint(UI_BUNDLE, point);
		return extensionPoint == null ? new IExtension[0] : extensionPoint.getExtensions();
	}

	/**
	 * Makes the panel of the element's class attribute, initializes it (init(IAdaptable) when the
	 * class has it, then its panel data) and pairs it with the job.
	 *
	 * @return the pair, or null when the panel asks not to be added
	 */
	static CustomPanelJobPair create(IConfigurationElement element, Class panelClass, AgentJob job, Profile profile,
			AgentJob[] profileJobs, AgentJob[] allJobs) throws CoreException {
		Object object = element.createExecutableExtension("class"); //$NON-NLS-1$
		if (!(object instanceof ICustomPanel) || (panelClass != null && !panelClass.isInstance(object))) {
			throw new CoreException(new Status(IStatus.ERROR, element.getNamespaceIdentifier(),
					"The class of the panel " + element.getAttribute("id") + " must be a " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ (panelClass == null ? ICustomPanel.class : panelClass).getName()));
		}
		ICustomPanel panel = (ICustomPanel) object;
		init(panel, profileJobs);
		CustomPanelJobPair pair = new CustomPanelJobPair(panel, job);
		if (job == null) {
			pair.setProfile(profile);
		}
		panel.initCustomPanelData(new Data(pair, profileJobs, allJobs));
		return panel.canAddPanel() ? pair : null;
	}

	/** Calls the panel's init(IAdaptable), if it has one, with the agent, the jobs and the event manager. */
	private static void init(ICustomPanel panel, final AgentJob[] profileJobs) throws CoreException {
		Method init;
		try {
			init = panel.getClass().getMethod("init", IAdaptable.class); //$NON-NLS-1$
		} catch (NoSuchMethodException e) {
			return;
		}
		try {
			init.invoke(panel, new IAdaptable() {
				public <T> T getAdapter(Class<T> adapter) {
					Object result = null;
					if (adapter == IAgent.class) {
						result = Agent.getInstance();
					} else if (adapter == IAgentJob[].class || adapter == AgentJob[].class) {
						result = profileJobs.clone();
					} else if (adapter == IAgentObserverRegistrar.class) {
						result = Agent.getInstance().getEventManager();
					}
					return adapter.isInstance(result) ? adapter.cast(result) : null;
				}
			});
		} catch (IllegalAccessException e) {
			throw new CoreException(new Status(IStatus.ERROR, UI_BUNDLE, e.toString(), e));
		} catch (InvocationTargetException e) {
			throw new CoreException(new Status(IStatus.ERROR, UI_BUNDLE, String.valueOf(e.getCause()), e.getCause()));
		}
	}

	private static final class Data implements ICustomPanelData {
		private final CustomPanelJobPair pair;
		private final AgentJob[] profileJobs;
		private final AgentJob[] allJobs;

		Data(CustomPanelJobPair pair, AgentJob[] profileJobs, AgentJob[] allJobs) {
			this.pair = pair;
			this.profileJobs = profileJobs.clone();
			this.allJobs = allJobs == null ? new AgentJob[0] : allJobs.clone();
		}

		public IAgent getAgent() {
			return Agent.getInstance();
		}

		public IAgentJob[] getAllJobs() {
			return allJobs.clone();
		}

		public IProfile getProfile() {
			return pair.getProfile();
		}

		public IAgentJob[] getProfileJobs() {
			return profileJobs.clone();
		}
	}
}
