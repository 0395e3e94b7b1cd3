/*
 * Base for objects that react when data under one key changes. Controls and their evaluations are
 * registered in order, and each subclass decides in dataChanged what to do with each evaluation
 * result.
 */
package com.ibm.cic.agent.internal.ui.custompanel;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.custompanel.api.ITemplateWidgetEvaluation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Control;

public abstract class DataListener {
	private String dataKey;
	/**
	 * The list keeps registration order and allows the same control to be added twice.
	 */
	private List<ControlEvaluator> listeners = new ArrayList();
	
	public DataListener(String key){
		dataKey = key;
	}
	
	public String getDataKey(){
		return dataKey;
	}
	
	public void addListener(Control listener, ITemplateWidgetEvaluation evaluator){
		listeners.add(new ControlEvaluator(listener,evaluator));
	}
	
	public List<ControlEvaluator> getListeners(){
		return listeners;
	}
	
	/**
	 * newValue carries the whole key-to-value map, which subclasses pass to each evaluation.
	 */
	public abstract void dataChanged(IAgentJob job, Map<String, String> newValue);
	
}
