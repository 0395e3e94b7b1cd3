package com.ibm.cic.agent.internal.ui.custompanel;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.custompanel.api.ITemplateWidgetEvaluation;

import java.util.Map;

import org.eclipse.swt.widgets.Control;

public class VisibleListener extends DataListener {

	public VisibleListener(String key) {
		super(key);
	}

	/**
	 * Shows or hides each registered control by its own evaluator's result on the given map. The
	 * job argument is not used.
	 */
	@Override
	public void dataChanged(IAgentJob job, Map<String, String> newValue) {
		for (ControlEvaluator eva : getListeners()) {
			ITemplateWidgetEvaluation evaluator = eva.getEvaluator();
			boolean evaResult = evaluator.evaluate(newValue);
			Control control = eva.getControl();
			control.setVisible(evaResult);
		}
	}
}
