package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.sharedUI.CustomPanelJobPair;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.ui.extensions.CustomPanel;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.MapList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

/**
 * For custom panel implementation, pass in the jobs that we want to display.
 * After the panels are properly grouped, we need to create the tree structure.
 * The responsibility of this class:
 * 1) generate the tree structure of the custom panels;
 * 2) support skipping of panels;
 */
public class CustomPanelManager {
	/**
	 * One shared instance, so panel and skip state carries over between uses until
	 * setCustomPanelJobs or reset replaces it.
	 */
	private static CustomPanelManager instance = new CustomPanelManager();
	
	private Map/*<String, ConfigurationOfferingNode>*/ idOfferingNodeMap;
	private List/*ConfigurationOfferingNode*/ offeringNodes; 
	private List/*ConfigurationCustomPanelNode*/ panelNodes;
	
	private Map/*<CustomPanelJobPair, Boolean>*/ panelSkipInfoMap;
	private Map/*<CustomPanelJobPair, Boolean>*/ previousSkipStatusMap;
	
	private CustomPanelJobPair[] panelJobPairList;
	private MapList/*<Profile, ConfigurationOfferingNode>*/ profileOfferingNodesMap;
	private boolean displayProfileNode = false;
	private static final String AllPackageKey = "AllPackages"; //$NON-NLS-1$

	public static CustomPanelManager getInstance() {
		return instance;
	}
	
	/**
	 * Store the panel-job pairs to display and start with empty skip information.
	 */
	public void setCustomPanelJobs(CustomPanelJobPair[] panelJobPair) {
		// Fresh skip maps, so skip answers cached for an earlier pair list never apply to the new
		// one.
		panelJobPairList = panelJobPair;
		panelSkipInfoMap = new HashMap();
		previousSkipStatusMap = new HashMap();
	}
	
	/**
	 * After this, setCustomPanelJobs must run again before generateTreeStructure, which reads the
	 * pair list and skip map.
	 */
	public void reset() {
		idOfferingNodeMap = null;
		offeringNodes = null;
		panelJobPairList = null;
		panelNodes = null;
		panelSkipInfoMap = null;
		previousSkipStatusMap = null;
		profileOfferingNodesMap = null;
	}
	
	/**
	 * Group the panel-job pairs by its profile.
	 */
	private Collection groupPanelJobsByProfile(CustomPanelJobPair[] panelJobPairs) {
		MapList map = new MapList();
		for (CustomPanelJobPair panelJobPair : panelJobPairs) {
			Profile profile = panelJobPair.getProfile();
			final String profileId = profile.getProfileId();
			map.add(profileId, panelJobPair);
		}
		
		// Every pair needs a profile here, because grouping is by profile id.
		int size = map.size();
		if (size == 0) {
			return Collections.EMPTY_LIST;
		}
		
		// With one profile the input array is kept as the only group, so the original pair order
		// is kept exactly.
		if (size == 1) {
			return Collections.singletonList((Object) panelJobPairs);
		}
		
		Collection result = new ArrayList(size);
		Iterator i = map.toMap().values().iterator();
		while (i.hasNext()) {
			List value = (List) i.next();
			CustomPanelJobPair[] pairs = (CustomPanelJobPair[]) value.toArray(new CustomPanelJobPair[value.size()]);
			result.add(pairs);
		}
		return result;
	}
	
	
	/**
	 * Generate a list of structure that follows this format:
	 * Given that the job list is ordered as follows:
	 * j1, j1, j1, j2, j2, j3, j3, j3,
	 * 
	 * The structure will be like below:
	 * 
	 * offeringNode1
	 * 		panel1
	 * offeringNode2
	 * 		panel2
	 * 			panel3	
	 * offeringNode3
	 * 		panel4
	 * 			panel5
	 * 				panel6
	 * If for whatever reason the ordering is not in sequential order such as: j1, j1, j2, j3, j3, then
	 * it will follow the following form:
	 * offeringNode1
	 * 		panel1
	 * 			panel2
	 * offeringNode2
	 * 		panel3
	 * offeringNode3
	 * 		panel4
	 * 			panel5
	 * 
	 * This is to enforce the next and previous descriptions to be consistent.
	 */
	public void generateTreeStructure() {
		idOfferingNodeMap = new HashMap();
		offeringNodes = new ArrayList();
		panelNodes = new ArrayList();
		profileOfferingNodesMap = new MapList();
		
		// Skipped panels get no node at all, so next and previous navigation never lands on them.
		CustomPanelJobPair[] nonSkippedPanelJobs = filterSkippedPanels(panelJobPairList);
		
		// groups of panels by profile
		Collection groupedNonSkippedPanelJobs = groupPanelJobsByProfile(nonSkippedPanelJobs);
		
		for (Iterator it = groupedNonSkippedPanelJobs.iterator(); it.hasNext();) {
			CustomPanelJobPair[] groupedPanelJobPair = (CustomPanelJobPair[]) it.next();
		
			for (CustomPanelJobPair element : groupedPanelJobPair) {
				CustomPanel panel = (CustomPanel) element.getPanel();	
				AgentJob job = element.getJob();
				Profile profile = element.getProfile();
				
				// The key decides which pairs share an offering node. Profile id plus offering id
				// keeps the same offering under two profiles apart. Pairs without a job share one
				// node per profile, and AllPackageKey is used when there is neither.
				String key = null;
				if (job != null) {
					IOffering offering = job.getOffering();
					if (offering != null && profile != null) {
						key = profile.getProfileId() + offering.getIdentity().getId();
					} else if (offering != null) {
						key = offering.getIdentity().getId();
					} else if (profile != null) {
						key = profile.getProfileId();
					} else {
						key = AllPackageKey;
					}
				} else {
					if (profile != null) {
						key = profile.getProfileId();
					} else {
						key = AllPackageKey;
					}
				}
				
				if (key != null) {
					ConfigurationOfferingNode offeringNode = (ConfigurationOfferingNode) idOfferingNodeMap.get(key);
					// A node is made only the first time a key is seen and is linked after the
					// last node made. A later pair with an already seen key joins that earlier
					// node, which gives the non-sequential layout described above.
					if (offeringNode == null) {
						offeringNode = new ConfigurationOfferingNode(job);
						if (job == null) {
							offeringNode.setProfile(profile);
						}
						idOfferingNodeMap.put(key, offeringNode);
					
						// setup the relationship with the other offering nodes
						if (offeringNodes.isEmpty()) {
							offeringNodes.add(offeringNode);
						} else {
							ConfigurationOfferingNode lastOfferingNode = (ConfigurationOfferingNode) offeringNodes.get(offeringNodes.size() - 1);
							lastOfferingNode.setNextOfferingNode(offeringNode);
							offeringNode.setPreviousOfferingNode(lastOfferingNode);				
							offeringNodes.add(offeringNode);
						}
						// This map is keyed by the Profile object, while grouping above uses the
						// profile id.
						profileOfferingNodesMap.add(profile, offeringNode);
					}
					
					ConfigurationCustomPanelNode panelNode = new ConfigurationCustomPanelNode(offeringNode, panel);
					offeringNode.addChildren(panelNode);
					
					// Each panel node is added as a child, but panelNodes keeps only one of any
					// that are equal.
					if (!panelNodes.contains(panelNode)) {
						panelNodes.add(panelNode);
					}
				}
			}	
		}		
	}
	
	
	/*
	 * Record the skip information of each panel and return the panels that are not skipped.
	 */
	private CustomPanelJobPair[] filterSkippedPanels(CustomPanelJobPair[] pairs) {
		List result = new ArrayList();

		for (CustomPanelJobPair pair : pairs) {
			// shouldSkip is asked only for pairs with no cached answer. If it throws, the pair is
			// left out and nothing is cached, so it is asked again next time.
			Boolean skip = (Boolean) panelSkipInfoMap.get(pair);
			if (skip == null) {
				try {
					boolean shouldSkip = pair.getPanel().shouldSkip();
					panelSkipInfoMap.put(pair, shouldSkip);
					
					if (!shouldSkip) {
						result.add(pair);
					}
				} catch (Exception e) {
					IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(pair, e);
					AgentUI.reportStatus(status, true /* log */);
				}
			} else {
				if (!skip.booleanValue()) {
					result.add(pair);
				}
			}
		}
		
		return (CustomPanelJobPair[]) result.toArray(new CustomPanelJobPair[result.size()]);
	}
	
	/*
	 * Go through the custom panels and re-evaluate their skip information.
	 * If there is any change in skip information, return true, else false.
	 */
	public boolean reEvaluatePanelSkipInfo(Profile profile) {
		boolean skipInfoChanged = false;
		
		if (panelJobPairList != null && panelJobPairList.length > 0) {
			// Snapshot taken before updating, so getPreviousSkipInfo reports the state before this
			// evaluation. A pair with no cached answer counts as a change. A pair whose shouldSkip
			// throws keeps its old entry and does not count as a change.
			previousSkipStatusMap = new HashMap(panelSkipInfoMap);
			
			for (CustomPanelJobPair panelJob : panelJobPairList) {
				
				// panels without a job take the given profile
				if (panelJob.getJob() == null) {
					// The profile is set before shouldSkip is asked, so the panel decides against
					// the given profile.
					panelJob.setProfile(profile);
			    }
				
				try {
					Boolean skipped = (Boolean) panelSkipInfoMap.get(panelJob);
					if (skipped == null) {
						skipInfoChanged = true;
						panelSkipInfoMap.put(panelJob, panelJob.getPanel().shouldSkip());
					} else {
						final Boolean shouldSkipNow = panelJob.getPanel().shouldSkip();
						if (!skipped.equals(shouldSkipNow)) {
							// there is a change in the skip information
							skipInfoChanged = true;
							panelSkipInfoMap.put(panelJob, shouldSkipNow);
						}
					}
				} catch (Exception e) {
					IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(panelJob, e);
					AgentUI.reportStatus(status, true /* log */);
				}
			}
		}
		
		return skipInfoChanged;
	}
	
	/**
	 * Same as the overload above, but pair profiles are left as they are.
	 */
	public boolean reEvaluatePanelSkipInfo() {
		boolean skipInfoChanged = false;
		
		if (panelJobPairList != null && panelJobPairList.length > 0) {
			previousSkipStatusMap = new HashMap(panelSkipInfoMap);
			
			for (CustomPanelJobPair panelJob : panelJobPairList) {				
				try {
					Boolean skipped = (Boolean) panelSkipInfoMap.get(panelJob);
					if (skipped == null) {
						skipInfoChanged = true;
						panelSkipInfoMap.put(panelJob, panelJob.getPanel().shouldSkip());
					} else {
						final Boolean shouldSkipNow = panelJob.getPanel().shouldSkip();
						if (!skipped.equals(shouldSkipNow)) {
							// there is a change in the skip information
							skipInfoChanged = true;
							panelSkipInfoMap.put(panelJob, shouldSkipNow);
						}
					}
				} catch (Exception e) {
					IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(panelJob, e);
					AgentUI.reportStatus(status, true /* log */);
				}
			}
		}
		
		return skipInfoChanged;
	}
	
	/**
	 * Return the next valid node if it exist, null otherwise.
	 * Note that the next valid node can be beyond the node that is given.
	 */
	public ConfigurationCustomPanelNode getNextValidPanelNode(ConfigurationCustomPanelNode node) {
		// When the node is last in its offering, the first child of the next offering node is used
		// instead. The node must have a parent.
		ConfigurationCustomPanelNode nextNode = node.getNextNode();
		
		if (nextNode == null) {
			// we might have skipped over the next node, so we do the following:
			ConfigurationOfferingNode parentNode = node.getParent();
			ConfigurationOfferingNode nextOfferingNode = parentNode.getNextOfferingNode();
			if (nextOfferingNode != null) {
				List children = nextOfferingNode.getChildren();
				if (children != null && !children.isEmpty()) {
					// the first child of the next offering node is taken as the next node
			    	return (ConfigurationCustomPanelNode) children.get(0);
				}	
			}
		}
		return nextNode;
	}
	
	/**
	 * Return the previous valid node if it exist, null otherwise.
	 * Note that the previous valid node can be beyond the node that is given.
	 */
	public ConfigurationCustomPanelNode getPreviousValidPanelNode(ConfigurationCustomPanelNode node) {
		ConfigurationCustomPanelNode previousNode = node.getPreviousNode();
		
		if (previousNode == null) {
			// we might have skipped over the previous node, so we do the following:
			ConfigurationOfferingNode parentNode = node.getParent();
			ConfigurationOfferingNode previousOfferingNode = parentNode.getPreviousOfferingNode();
			if (previousOfferingNode != null) {
				List children = previousOfferingNode.getChildren();
				if (children != null && !children.isEmpty()) {
					// the last child of the previous offering node is taken as the previous node
			    	return (ConfigurationCustomPanelNode) children.get(children.size() - 1);
				}
			}
		}
		return previousNode;
	}
	
	public List getTreeRoot() {
		// With zero or one profile, the offering nodes are the roots. Otherwise each profile with
		// offering nodes gets one profile node above them. displayProfileNode is only current
		// after this call.
		if (profileOfferingNodesMap == null || profileOfferingNodesMap.isEmpty() || profileOfferingNodesMap.size() == 1) { 
		    displayProfileNode = false;		    
			return offeringNodes;
		}
		
		List roots = new ArrayList();
		Set keySet = profileOfferingNodesMap.keySet();
		for (Iterator it = keySet.iterator(); it.hasNext();) {
			Profile profile = (Profile) it.next();
			List offeringNodeList = profileOfferingNodesMap.get(profile);
			if (offeringNodeList != null && !offeringNodeList.isEmpty()) {
				CustomPanelProfileNode profileNode = new CustomPanelProfileNode(profile);
				profileNode.setChildren(offeringNodeList);
				roots.add(profileNode);
			}
		}
		
		displayProfileNode = true;
		return roots;
	}
	
	public List getOfferingNodes() {
		return offeringNodes;
	}
	
	public List getPanelNodes() {
		return panelNodes;
	}
	
	public boolean isPanelSkipped(CustomPanelJobPair panelJob) {
		// A cached answer wins. An answer asked for here is not cached.
		if (panelSkipInfoMap != null && panelSkipInfoMap.get(panelJob) != null) {
			return ((Boolean) panelSkipInfoMap.get(panelJob)).booleanValue();
		}
		
		boolean skipped = true;
		try {
			skipped = panelJob.getPanel().shouldSkip();
		} catch (Exception e) {
			IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(panelJob, e);
			AgentUI.reportStatus(status, true /* log */);
			
			// since we do not know the skip status of this panel, just assume that we skip this panel
			skipped = true;
		}
		
		return skipped;
	}
	
	public Boolean getPreviousSkipInfo(CustomPanelJobPair panelJob) {
		// TRUE when there is no snapshot yet or it is empty. Otherwise null for a pair the
		// snapshot does not hold.
		if (previousSkipStatusMap == null || previousSkipStatusMap.isEmpty()) {
			return Boolean.TRUE;
		}
		return (Boolean) previousSkipStatusMap.get(panelJob);
	}
	
	public boolean displayProfileNode() {
		return displayProfileNode;
	}
}
