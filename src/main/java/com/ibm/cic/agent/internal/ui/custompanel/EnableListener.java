/*
 * Enables or disables each registered control according to its evaluation result whenever the
 * watched data changes.
 */
package com.ibm.cic.agent.internal.ui.custompanel;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.custompanel.api.ITemplateWidgetEvaluation;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.widgets.Control;

public class EnableListener extends DataListener {
	public EnableListener(String key) {
		super(key);
	}

	public void dataChanged(IAgentJob job, Map<String, String> newValue) {
		Iterator it = this.getListeners().iterator();

		while (it.hasNext()) {
			ControlEvaluator eva = (ControlEvaluator) it.next();
			ITemplateWidgetEvaluation evaluator = eva.getEvaluator();
			// Each evaluation sees the full map, so a control's state can depend on several keys;
			// the job argument is not used here.
			boolean evaResult = evaluator.evaluate(newValue);
			Control control = eva.getControl();
			control.setEnabled(evaResult);
		}

	}
}
