/*
 * Supplies the roots and children of a tree of install or update jobs. getElements takes an
 * Object[] of jobs and returns the jobs that have an offering, plus fix jobs that apply to none of
 * those offerings. getChildren then gives each offering job its visible features, either from the
 * job or from an injected feature provider and map, followed by the fix jobs that apply to it. For
 * example, with input [jobA (offering X), jobF (fix for X), jobG (fix for nothing)], the roots are
 * [jobA, jobG] and jobA's children end with jobF. Children are cached per job, so callers must
 * clear the cache after input or showFeature changes.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.internal.ui.wizards.AbstractJob;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.common.core.model.FixUtil;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

public class JobFeatureContentProvider extends ArrayContentProvider implements ITreeContentProvider {
	
	/**
	 * Remembered from the last getElements call; getChildren scans it for fix jobs, so getElements
	 * must run before children are asked for.
	 */
	private Object[] input;

	/**
	 * Once a job's children are computed they are never recomputed until clearJobToChildrenMap
	 * runs, even if showFeature or the input changes.
	 */
	private final Map jobToChildrenMap = new HashMap(); // AbstractJob -> Object[] of cached children
	private boolean showFeature = true;
	
	/**
	 * Becomes true when getElements sees any fix job and is never reset, so it then stays true for
	 * later inputs.
	 */
	private boolean hasFix = false;
	
	private ITreeContentProvider featureTreeContentProvider;
	
	private Map jobToRootFeatureGroupMap;
	
	public JobFeatureContentProvider(){}
	
	public JobFeatureContentProvider(boolean showFeature){
		this.showFeature = showFeature;
	}
	
	public JobFeatureContentProvider(ITreeContentProvider aFeatureTreeContentProvider, Map aJobToRootFeatureGroupMap){
		this.featureTreeContentProvider = aFeatureTreeContentProvider;
		this.jobToRootFeatureGroupMap = aJobToRootFeatureGroupMap;
	}
	
	/**
	 * Only AbstractJob parents are built and cached here; a job without an offering, such as a
	 * pure fix job, caches an empty array.
	 */
	public Object[] getChildren(Object parentElement) {
		if(parentElement instanceof AbstractJob){
			Object[] children = (Object[])jobToChildrenMap.get(parentElement);
			if(children == null){
				ArrayList childrenList = new ArrayList();
				IOffering offering = ((AbstractJob)parentElement).getOffering();
				if(offering != null){
					if(showFeature){
						// Without both the feature map and provider, features come straight from
						// the job, which is cast to AgentJob, and hidden features are dropped.
						if(this.jobToRootFeatureGroupMap == null || this.featureTreeContentProvider == null){
							List selectedFeatures = ((AgentJob)parentElement).getFeatures();
							List visibleSelectedFeatures = new ArrayList();
							IFeature feature;
							for(int i=0; i<selectedFeatures.size(); i++){
								feature = (IFeature)selectedFeatures.get(i);
								if(feature.isVisible()) visibleSelectedFeatures.add(feature);
							}
							childrenList.addAll(visibleSelectedFeatures);
						}
						else if(this.hasFix){
							// When fixes are present the precomputed root feature group for the
							// job is used; a job missing from the map contributes no features.
							Object[] valueArray = (Object[])this.jobToRootFeatureGroupMap.get(parentElement);
							if(valueArray != null){
								childrenList.addAll(Arrays.asList(valueArray));
							}
						}
						else{
							// Otherwise the injected feature provider decides this job's feature
							// children.
							childrenList.addAll(Arrays.asList(this.featureTreeContentProvider.getChildren(parentElement)));
						}
					}
					// Fix jobs from the whole input are appended after the features, once for each
					// offering job they apply to, so one fix may appear under several offerings.
					if(this.input != null && this.input.length > 0){
						for(Object element : input){
							if(element instanceof AbstractJob){
								IFix fix = ((AbstractJob)element).getFix();
								if(fix != null && FixUtil.isFixApplicable(fix, offering)){
									childrenList.add(element);
								}
							}
						}
					}
				}
				// The array is stored even when empty, so a childless job is not rebuilt on the
				// next call.
				children = childrenList.toArray(new Object[childrenList.size()]);
				this.jobToChildrenMap.put(parentElement, children);
			}
			return children;
		}
		
		// Non-job elements, such as features, are delegated to the feature provider when one is
		// set and are not cached here.
		if (featureTreeContentProvider != null){
			return featureTreeContentProvider.getChildren(parentElement);
		}
		return new Object[0];
	}

	public Object[] getElements(Object inputElement) {
		input = (Object[])inputElement;
		// first add offerings
		List roots = new ArrayList(); 
		// A null input yields an empty array.
		if(inputElement==null || !(inputElement instanceof Object[])){
			return  roots.toArray();
		}
		
		List offeringList = new ArrayList();
		for (Object element : (Object[])inputElement){
			if(element instanceof AbstractJob){
				IOffering offering = ((AbstractJob)element).getOffering();
				if(offering != null){
					roots.add(element);
					offeringList.add(offering);
				}
			}
		}
		
		// then add fixes which cannot be attached to offerings
		for (Object element : (Object[])inputElement){
			if(element instanceof AbstractJob){
				IFix fix = ((AbstractJob)element).getFix();
				if(fix != null){
					// Set even when the fix turns out to apply to some offering and is therefore
					// not a root.
					hasFix = true;
					boolean fixAppliesToOffering = false;
					for (int j = 0; j < offeringList.size(); j++) {
						IOffering offering = (IOffering)offeringList.get(j);
						if (FixUtil.isFixApplicable(fix,offering)){
							fixAppliesToOffering = true;
							break;
						}
					}
					// A fix attached to at least one offering appears only as a child of that
					// offering; a fix that matches no offering becomes a root of its own.
					if (!fixAppliesToOffering) {
						roots.add(element);
					}
				}
			}
		}		
		return roots.toArray();
	}

	/**
	 * Always null, so the viewer cannot walk upward from an element.
	 */
	public Object getParent(Object element) {
		return null;
	}

	/**
	 * Computes the full child array, which for jobs also fills the cache.
	 */
	public boolean hasChildren(Object element) {
		if(getChildren(element).length > 0){
			return true;
		}
		return false;
	}

	public void setShowFeature(boolean showFeature) {
		this.showFeature = showFeature;
	}

	/**
	 * Call this after changing the input or showFeature so getChildren rebuilds each job's
	 * children.
	 */
	public void clearJobToChildrenMap() {
		this.jobToChildrenMap.clear();
	}

}
