/*
 * Checks that the agent does not keep a disposed start screen reachable. With a fresh
 * AgentUIBufferedEventManager in place, the view is built, disposed and dropped, and a weak
 * reference to it must clear. The earlier manager is restored in the finally block.
 */
package com.ibm.cic.agent.internal.ui.views;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.IAgentEventManager;
import com.ibm.cic.agent.internal.ui.AgentUIBufferedEventManager;
import com.ibm.cic.agent.internal.ui.factories.ExtensionFixture;

import java.lang.ref.WeakReference;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start screen hears the agent's install and uninstall jobs, and the enable-import event, while it is open. */
class NewAgentQSViewTest {

	@TempDir
	Path data;

	@Test
	void aClosedStartScreenIsNoLongerHeldByTheAgent() throws Exception {
		ViewsTestSupport.start(data);
		ExtensionFixture.install();
		IAgentEventManager previous = Agent.getInstance().getEventManager();
		Agent.getInstance().setEventManager(new AgentUIBufferedEventManager());
		try {
			NewAgentQSView view = new NewAgentQSView();
			view.dispose();
			WeakReference<NewAgentQSView> closed = new WeakReference<NewAgentQSView>(view);
			view = null;
			// System.gc is only a request, so it is tried up to 20 times, 50 ms apart.
			for (int i = 0; i < 20 && closed.get() != null; i++) {
				System.gc();
				Thread.sleep(50);
			}
			assertNull(closed.get());
		} finally {
			Agent.getInstance().setEventManager(previous);
		}
	}
}
