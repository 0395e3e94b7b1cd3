/*
 * Supplies a tree of update jobs: top-level elements come from the input array, and each job's
 * children come from a map that setUpdateFixMap must set before any job is expanded.
 */
package com.ibm.cic.agent.internal.ui.providers;

import com.ibm.cic.agent.internal.ui.wizards.AbstractJob;
import com.ibm.cic.agent.internal.ui.wizards.InstallFixJob;
import com.ibm.cic.agent.internal.ui.wizards.UpdateOfferingJob;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

public class UpdateContentProvider extends ArrayContentProvider implements
        ITreeContentProvider {
    
    /**
     * A map from a job to the list of its child elements
     */
    private Map updateFixMap;
    
    /**
     * Replaces the whole map; keys are job elements and values are lists of their children.
     */
    public void setUpdateFixMap(Map map) {
        this.updateFixMap = map;
    }

    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof AbstractJob) {
            // Any AbstractJob is looked up here, and a job with no map entry gets an empty array.
            List children = (List)this.updateFixMap.get(parentElement);
            if (children != null) {
                return children.toArray();
            }
        }
        return new Object[0];
    }

    public boolean hasChildren(Object element) {
        if(element instanceof InstallFixJob){
            return false;
        }else if(element instanceof UpdateOfferingJob){
            // Only an UpdateOfferingJob with a non-null map entry reports children, even when that
            // list is empty.
            Object child = this.updateFixMap.get(element);
            if(child != null){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    public Object getParent(Object element) {
        return null;
    }
}
