/*
 * Pairs one SWT control with the evaluation that decides its state; the enable and visible
 * listeners store these pairs and apply each evaluation's boolean result to its control.
 */
package com.ibm.cic.agent.internal.ui.custompanel;

import com.ibm.cic.agent.core.custompanel.api.ITemplateWidgetEvaluation;

import org.eclipse.swt.widgets.Control;

public class ControlEvaluator {
		private Control control;
		private ITemplateWidgetEvaluation evaluator;
		
		/**
		 * Both references are stored as given, with no null check here.
		 */
		public ControlEvaluator (Control control, ITemplateWidgetEvaluation evaluator){
			this.control = control;
			this.evaluator = evaluator;
		}
		
		public Control getControl(){
			return control;
		}
		
		public ITemplateWidgetEvaluation getEvaluator(){
			return evaluator;	
		}
}
