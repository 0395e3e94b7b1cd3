/*
 * Shows or hides each registered control according to its evaluation result whenever the watched
 * data changes.
 */
package com.ibm.cic.agent.internal.ui.custompanel;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.custompanel.api.ITemplateWidgetEvaluation;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.widgets.Control;

public class VisibleListener extends DataListener {
	public VisibleListener(String key) {
		super(key);
	}

	@Override
	public void dataChanged(IAgentJob job, Map<String, String> newValue) {
		Iterator it = this.getListeners().iterator();

		while (it.hasNext()) {
			ControlEvaluator eva = (ControlEvaluator) it.next();
			ITemplateWidgetEvaluation evaluator = eva.getEvaluator();
			// A true result makes the control visible and false hides it; controls are updated in
			// registration order, and job is ignored.
			boolean evaResult = evaluator.evaluate(newValue);
			Control control = eva.getControl();
			control.setVisible(evaResult);
		}

	}
}
