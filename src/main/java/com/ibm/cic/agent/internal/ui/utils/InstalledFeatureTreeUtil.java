/*
 * Builds a display tree of an offering's feature groups and features, limited to what is
 * installed. generateFeatureTree creates the root node from the offering's feature group.
 * generateChildren then walks the visible children recursively. It adds feature nodes for visible
 * installed features and group nodes for groups that hold an installed feature somewhere below.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.sharedUI.FeatureGroupNode;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IOffering;

import java.util.List;

public class InstalledFeatureTreeUtil {
	public static FeatureGroupNode generateFeatureTree(IOffering offering, List installedVisibleFeatures, List installedFeatures){
		IFeatureGroup rootGroup = offering.getFeatureGroup();
		// Null is returned when the root group is hidden or when no installed features are given.
		if(rootGroup.isVisible() && installedFeatures != null && !installedFeatures.isEmpty()){
			FeatureGroupNode rootGroupNode = new FeatureGroupNode(rootGroup, null);
			generateChildren(rootGroupNode, installedVisibleFeatures, installedFeatures);
			return rootGroupNode;
		}
		return null;
	}
	
	private static void generateChildren(FeatureGroupNode featureGroupNode, List visibleInstalledFeatures, List installedFeatures){
		IFeatureGroup featureGroup = featureGroupNode.getFeatureGroup();
		List children = featureGroup.getChildren();
		for(int i = 0; i<children.size(); i++){
			IFeatureBase featureBase = (IFeatureBase)children.get(i);
			// A hidden child is skipped together with its whole subtree.
			if(!featureBase.isVisible()){
				continue;//skip hidden child
			}
			if(featureBase instanceof IFeature){
				IFeature feature = (IFeature)featureBase;
				//append child feature only if it is a visible installed feature
				if(visibleInstalledFeatures.contains(feature)){
					SimpleFeatureNode featureNode = new SimpleFeatureNode(feature, featureGroupNode);
					featureGroupNode.addChild(featureNode);
				}
			}else if(featureBase instanceof IFeatureGroup){
				IFeatureGroup group = (IFeatureGroup)featureBase;
				// A group is added when it, or a visible group below it, holds an installed
				// feature. Feature nodes also require membership in the visible list, so such a
				// group can end up with no feature children.
				if(containInstalledFeature(group, installedFeatures)){
					FeatureGroupNode childGroupNode = new FeatureGroupNode(group, featureGroupNode);
					featureGroupNode.addChild(childGroupNode);
					generateChildren(childGroupNode, visibleInstalledFeatures, installedFeatures);
				}
			}
		}
	}
	
	private static boolean containInstalledFeature(IFeatureGroup group, List installedFeatures){
		//This test not includes children which are Group
		List features = group.getFeatures();
		// Keeps only the group's direct features that are installed; if any remain, the group
		// qualifies.
		features.retainAll(installedFeatures);
		if(!features.isEmpty()){
			return true;
		}
		//test children which are Group
		List groups = group.getGroups();
		for(int i = 0; i<groups.size(); i++){
			IFeatureGroup childGroup = (IFeatureGroup)groups.get(i);
			// if the group doesn't show on panel, the selected children features are also invisible
			if(childGroup.isVisible() && containInstalledFeature(childGroup, installedFeatures)){
				return true;
			}
		}
		return false;
	}
}
