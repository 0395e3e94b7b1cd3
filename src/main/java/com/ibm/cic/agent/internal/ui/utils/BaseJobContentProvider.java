/*
 * Feeds a JFace tree viewer from an array input whose nodes form a package, version and fix
 * hierarchy. getChildren and hasChildren both look at a package's children and a version's fixes,
 * so an expand arrow appears only where children exist. getParent walks back up through each
 * node's parent or base node, and every other element is a leaf with no parent.
 */
package com.ibm.cic.agent.internal.ui.utils;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

public class BaseJobContentProvider extends ArrayContentProvider implements ITreeContentProvider {
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof PackageNode)
            return ((PackageNode)parentElement).getChildren().toArray();
        if (parentElement instanceof VersionNode)
            return ((VersionNode)parentElement).getFixes().toArray();
            
        // Any element other than a package or version node is a leaf.
        return new Object[0];
    }

    public Object[] getElements(Object inputElement) {
        // The input must be an Object[]; any other input fails the cast.
        return (Object[]) inputElement;
    }

    public Object getParent(Object element) {
        if (element instanceof VersionNode)
            return ((VersionNode) element).getParent();
        if (element instanceof FixNode)
            return ((FixNode)element).getParent();
        if (element instanceof PackageNode)
            return ((PackageNode)element).getBaseNode();
        // Elements outside the node types are treated as roots.
        return null;
    }

    public boolean hasChildren(Object element) {
        if (element instanceof PackageNode) {
            if (((PackageNode) element).getChildren().size() > 0)
                return true;
            return false;
        }
        if (element instanceof VersionNode) {
            if (((VersionNode) element).getFixes().size() > 0)
                return true;
            return false;
        }
        return false;
    }

}
