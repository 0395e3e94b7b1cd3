/*
 * Feeds small XML responses to GetInitDataParser and checks the option strings it returns in order
 * and the status it keeps.
 */
package com.ibm.cic.agent.internal.ui.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The -url answer: the options of a response, which replace the command line. */
class GetInitDataParserTest {

	private static GetInitDataParser parser() {
		return new GetInitDataParser(null, "com.ibm.cic.agent.ui");
	}

	private static ByteArrayInputStream xml(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void optionsComeBackInDocumentOrder() throws Exception {
		List options = parser().parse(xml("<response><option>-record</option><option> /tmp/r.xml </option></response>"));
		// The value written with spaces around it comes back trimmed.
		assertEquals(Arrays.asList("-record", "/tmp/r.xml"), options);
	}

	@Test
	void anElementOtherThanOptionIsReported() throws Exception {
		GetInitDataParser p = parser();
		List options = p.parse(xml("<response><option>-validate</option><other>x</other></response>"));
		assertEquals(Arrays.asList("-validate"), options);
		// The unknown element is left out of the result yet makes the status not OK. getStatus is
		// read on the same parser after parse.
		assertFalse(p.getStatus().isOK());
	}
}
