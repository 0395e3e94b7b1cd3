/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Finds the custom panel templates (<customPanel> elements) in the descriptor of a job's offering.
 */
package com.ibm.cic.agent.core.userdata.parser;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.custompanel.template.TemplateReader;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ModelReader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

final class PanelElements {

	private PanelElements() {
	}

	/**
	 * @return for each job whose offering carries panels of the kind (common or not), those
	 *         &lt;customPanel&gt; elements in order
	 */
	static Map<AgentJob, List<Element>> read(AgentJob[] jobs, boolean common) {
		Map<AgentJob, List<Element>> result = new LinkedHashMap<AgentJob, List<Element>>();
		if (jobs == null) {
			return result;
		}
		for (AgentJob job : jobs) {
			IOffering offering = job == null ? null : job.getOffering();
			Element element = null;
			if (offering != null) {
				try {
					element = ModelReader.element(offering);
				} catch (RuntimeException e) {
					// an offering the stand-in did not read from a descriptor carries no panels
				}
			}
			List<Element> panels = new ArrayList<Element>();
			for (Element panel : TemplateReader.panelElements(element)) {
				if (TemplateReader.isCommon(panel) == common) {
					panels.add(panel);
				}
			}
			if (!panels.isEmpty()) {
				result.put(job, panels);
			}
		}
		return result;
	}
}
