/*
 * Moves install and uninstall notifications onto the UI thread by wrapping each superclass fire
 * call in a Runnable given to the display's asyncExec. Each override returns at once, and
 * listeners run later on the display thread. Three of the four "after" events are dropped when
 * JettyDataKeeper reports the UI session destroyed. fireAfterUninstallSession makes the same
 * check. fireBeforeInstallSession is skipped when there is no display; the other "before" events
 * use the display with no check.
 */
package com.ibm.cic.agent.internal.ui;

import com.ibm.cic.agent.core.AgentEventManager;
import com.ibm.cic.agent.core.IAgentEventManager;
import com.ibm.cic.common.core.utils.JettyDataKeeper;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import org.eclipse.swt.widgets.Display;

/**
 * A subclass of AgentEventManager that makes sure all events are buffered into the UI thread first and then run.
 */
public class AgentUIBufferedEventManager extends AgentEventManager {

	public AgentUIBufferedEventManager() {
		super();
	}

	/**
	 * If the UI session is already destroyed, no Runnable is queued and no listener hears this
	 * event.
	 */
	@Override
	protected void fireAfterInstallSession(final IAgentEventManager.AgentSessionEvent event) {
		if (JettyDataKeeper.INSTANCE.isUISessionDestroyed()) {
			return;
		}
		// asyncExec queues the Runnable and returns, so the installer thread does not wait for
		// listeners; SWT runs queued runnables in the order they were posted.
		DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				// The qualified super call is needed: inside the anonymous Runnable a plain super
				// would refer to Object, not to AgentEventManager.
				AgentUIBufferedEventManager.super.fireAfterInstallSession(event);
			}
		});
		
	}
	@Override
	protected void fireBeforeInstallSession(final IAgentEventManager.AgentSessionEvent event) {
		// This is the only method here that checks the display for null; when it is null the event
		// is silently not fired.
		Display display = DisplayKeeper.INSTANCE.getDisplay();
		if (display != null) {
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					AgentUIBufferedEventManager.super.fireBeforeInstallSession(event);
				}
			});
		}
	}


	@Override
	protected void fireAfterInstallOfferingOrFix(final IAgentEventManager.AgentJobEvent event) {
		if (JettyDataKeeper.INSTANCE.isUISessionDestroyed()) {
			return;
		}
		DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				AgentUIBufferedEventManager.super.fireAfterInstallOfferingOrFix(event);
			}
		});
	}
	@Override
	protected void fireBeforeInstallOfferingOrFix(final IAgentEventManager.AgentJobEvent event) {
		DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				AgentUIBufferedEventManager.super.fireBeforeInstallOfferingOrFix(event);
			}
		});
	}

	/**
	 * Declared public, unlike the other overrides, but it defers and skips on a destroyed session
	 * in the same way as the other "after" events.
	 */
	@Override
	public void fireAfterUninstallSession(final IAgentEventManager.AgentSessionEvent event) {
		if (JettyDataKeeper.INSTANCE.isUISessionDestroyed()) {
			return;
		}
		DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				AgentUIBufferedEventManager.super.fireAfterUninstallSession(event);
			}
		});
	}
	@Override
	protected void fireBeforeUninstallSession(final IAgentEventManager.AgentSessionEvent event) {
		// No destroyed-session check, so a "before" event is still queued after the UI session
		// ends, as long as a display is returned.
		DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				AgentUIBufferedEventManager.super.fireBeforeUninstallSession(event);
			}
		});
	}

	
	@Override
	protected void fireAfterUninstallOfferingOrFix(final IAgentEventManager.AgentJobEvent event) {
		if (JettyDataKeeper.INSTANCE.isUISessionDestroyed()) {
			return;
		}
		DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				AgentUIBufferedEventManager.super.fireAfterUninstallOfferingOrFix(event);
			}
		});
	}
	@Override
	protected void fireBeforeUninstallOfferingOrFix(final IAgentEventManager.AgentJobEvent event) {
		DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				AgentUIBufferedEventManager.super.fireBeforeUninstallOfferingOrFix(event);
			}
		});
	}

	

}
