package com.ibm.cic.agent.internal.ui.factories;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.cic.common.core.model.IOfferingOrFix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Which moreInfo entries the details pane's More info finds for an offering or fix. Outside
 * OSGi no contributing bundle can be resolved to a file, so this looks at the bindings the
 * factory picks (the file itself is opened in the running program).
 */
class MoreInfoFactoryTest {

	/** Asks the factory, with its own binding entries, which moreInfo ids are bound. */
	private static final class Probe extends MoreInfoFactory {
		List<Object> boundIds(IOfferingOrFix offeringOrFix) {
			IExtension[] extensions = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.cic.agent.ui", "moreInfo").getExtensions();
			return new ArrayList<Object>(findOfferingOrFixBindings(offeringOrFix, "moreInfoOfferingBinding", "moreInfoFixBinding", extensions).keySet());
		}
	}

	@BeforeAll
	static void registry() throws Exception {
		ExtensionFixture.install();
	}

	@Test
	void anOfferingAndAFixFindTheEntriesBoundToThemAndNoOtherOne() throws Exception {
		Probe probe = new Probe();
		assertEquals(Arrays.asList("contributed.info"), probe.boundIds(ExtensionFixture.fromTestRepository("com.example.contributed")));
		assertEquals(Arrays.asList("fix.info"), probe.boundIds(ExtensionFixture.fromTestRepository("com.example.contributed.fix1")));
		assertEquals(Collections.emptyList(), probe.boundIds(ExtensionFixture.fromTestRepository("com.example.ordered")));
	}
}
