/*
 * Supplies tree content for an update result viewer. Profile nodes give their own children.
 * Offering nodes give their own children followed by their job's features. Any other element is
 * delegated to an optional feature tree provider. Features are computed once per job and cached in
 * jobToChildrenMap until resetFeatures clears it, so changes to showFeature or hasFix reach
 * already cached jobs only after a reset.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.internal.ui.wizards.AbstractJob;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

public class UpdateResultContentProvider extends ArrayContentProvider implements
		ITreeContentProvider {
	/**
	 * Keyed by job. Empty lists are cached too, so a job with no features is not recomputed.
	 */
	private final Map jobToChildrenMap = new HashMap();
	private boolean showFeature = true;
	private boolean hasFix = false;
	private ITreeContentProvider featureTreeContentProvider;
	/**
	 * When this map or the feature provider is null, features come straight from the job, filtered
	 * to visible ones.
	 */
	private Map jobToRootFeatureGroupMap;

	public UpdateResultContentProvider() {
	}

	public UpdateResultContentProvider(boolean showFeature) {
		this.showFeature = showFeature;
	}

	public UpdateResultContentProvider(
			ITreeContentProvider featureTreeContentProvider,
			Map jobToRootFeatureGroupMap) {
		this.featureTreeContentProvider = featureTreeContentProvider;
		this.jobToRootFeatureGroupMap = jobToRootFeatureGroupMap;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof ProfileTreeNode) {
			return ((ProfileTreeNode) parentElement).getChildren().toArray();
		}
		if (parentElement instanceof OfferingTreeNode) {
			AbstractJob job = ((OfferingTreeNode) parentElement)
					.getOfferingJob();
			List result = new ArrayList(
					((OfferingTreeNode) parentElement).getChildren());
			if (job != null) {
				List children = (List) jobToChildrenMap.get(job);
				if (children == null) {
					children = new ArrayList();
					IOffering offering = job.getOffering();
					// With showFeature off or no offering, an empty list is cached for the job.
					if (offering != null && showFeature) {
						if (jobToRootFeatureGroupMap == null
								|| featureTreeContentProvider == null) {
							List features = job.getFeatures();
							List visibleFeatures = new ArrayList();
							for (int i = 0; i < features.size(); i++) {
								IFeature feature = (IFeature) features.get(i);
								if (feature.isVisible()) {
									visibleFeatures.add(feature);
								}
							}
							children.addAll(visibleFeatures);
						} else {
							// In fix mode, the job's precomputed root feature groups are used; a
							// job missing from the map adds nothing.
							if (hasFix) {
								Object[] features = (Object[]) jobToRootFeatureGroupMap
										.get(job);
								// add features only when there are any
								if (features != null) {
									children.addAll(Arrays.asList(features));
								}
							} else {
								// Otherwise the feature tree provider gives the job's top-level
								// features.
								children
										.addAll(Arrays
												.asList(featureTreeContentProvider
														.getChildren(job)));										
							}
						}
					}
					jobToChildrenMap.put(job, children);
				}
				// The node's own children come first, then the features, in a fresh list that
				// leaves the node and the cache untouched.
				result.addAll(children);
			}
			return result.toArray();
		}
		// Other elements are expanded only by the feature tree provider; without one they have no
		// children.
		if (featureTreeContentProvider != null) {
			return featureTreeContentProvider.getChildren(parentElement);
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// FixNode is always a leaf. For other elements the full child list is built, which for an
		// offering node also fills the cache.
		if (element instanceof FixNode) {
			return false;
		}
		if (getChildren(element).length > 0) {
			return true;
		}
		return false;
	}

	public void setShowFeature(boolean showFeature) {
		this.showFeature = showFeature;
	}

	public void setHasFix(boolean hasFix) {
		this.hasFix = hasFix;
	}

	public void resetFeatures() {
		// drop the cached children so they are rebuilt on the next request
		jobToChildrenMap.clear();
	}

}
