/*
 * Shows profiles in a single-selection, two-column tree inside a wizard section, with the profile
 * id and icon in one column and the install location in the other, and passes the chosen profile
 * to the owning ProfileSelectionPage. The constructor first gathers profiles from AgentJob input
 * in setInput. It then calls configureViewer, which wires the providers, sorter and filter and
 * sets the viewer input to those profiles, or to all visible profiles from the Agent when none
 * were gathered. primeSelection restores the last chosen profile id from dialog settings stored
 * under the page class name, and falls back to the first item. selectionChanged resets the page's
 * location check only when the choice differs, then setSelection hands the profile to the page and
 * records its id.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.SortUtil;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUILabelProvider;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.parts.TreeMasterPart;
import com.ibm.cic.agent.internal.ui.utils.ProductProfileFilter;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.parts.IFormContext;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A {@link TreeMasterPart} which displays a single selection list of profiles.
 */
public class ProfileSelectionSection extends TreeMasterPart {
    
    /**
     * Flat-list content provider: the input array becomes the top-level elements, and no element
     * has children or a parent.
     */
    private static class ProfileContentProvider implements ITreeContentProvider {
        @Override
        public Object[] getChildren(Object parentElement) {
            return new Object[0];
        }

        @Override
        public Object[] getElements(Object inputElement) {
            // configureViewer always passes an array as input; a non-array input would throw
            // ClassCastException here.
            return (Object[]) inputElement;
        }

        @Override
        public Object getParent(Object element) {
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            return false;
        }

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    /**
     * Column 0 shows the profile id with the profile icon, and column 1 shows the install
     * location; no custom colors or fonts are supplied.
     */
    private static class ProfileLabelProvider extends LabelProvider implements ITableLabelProvider,
            ITableColorProvider, ITableFontProvider {

        private final AgentUILabelProvider agentLabelProvider;

        public ProfileLabelProvider() {
            agentLabelProvider = AgentUI.getDefault().getLabelProvider();
            // This connect is balanced by the disconnect in dispose, which the viewer calls on its
            // label provider when its control is disposed.
            agentLabelProvider.connect(this);
        }

        @Override
        public void dispose() {
            agentLabelProvider.disconnect(this);
        }

        @Override
        public Color getBackground(Object element, int columnIndex) {
            return null;
        }

        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            if (columnIndex == 0) {
                return getImage(element);
            } else {
                return null;
            }
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            // Column 0 is answered here for any element, so the switch only serves column 1 for
            // profiles; any other column or element gets an empty string.
            if (columnIndex == 0) // Name
            {
                return getText(element);
            } else if (element instanceof Profile) {

                switch (columnIndex) {
                case 0: // Name
                    return getText(element);
                case 1: // installLocation
                    String installLocation = ((Profile) element).getInstallLocation();
                    // Process the path for correct bidirectional display
                    installLocation = TextProcessor.process(installLocation);
                    return installLocation;
                }
            }
            return ""; //$NON-NLS-1$
        }

        @Override
        public Font getFont(Object element, int columnIndex) {
            return null;
        }

        @Override
        public Color getForeground(Object element, int columnIndex) {
            return null;
        }

        @Override
        public Image getImage(Object element) {
            if (element instanceof Profile) {
                return agentLabelProvider.get(CommonImages.DESC_PROFILE_OBJ);
            } else {
                return null;
            }
        }

        @Override
        public String getText(Object element) {
            if (element instanceof Profile) {
                // The name column shows the profile id itself.
                return ((Profile) element).getProfileId();
            } else {
                return super.getText(element);
            }
        }

    }

    /**
     * Orders profiles with SortUtil.ProfileSorter, fed one (profile, offering) pair per installed
     * offering, then appends profiles that have no offerings. For example, for [A with no
     * offerings, B with two, C with one], the array becomes B and C in SortUtil's order, then A.
     */
    private static class ProfileSorter extends ViewerSorter {
        @Override
        public int category(Object element) {
            if (element instanceof Profile) {
                return 1;
            } else {
                return super.category(element);
            }
        }

        @Override
        public void sort(Viewer viewer, Object[] elements) {
            // Zero or one element needs no ordering, so the array is left untouched.
            if (elements.length < 2) {
                return;
            }

            SortUtil.ProfileSorter sorter = new SortUtil.ProfileSorter();
            List noOfferings = new ArrayList();
            for (Object element : elements) {
                // Every element is cast to Profile, because the content provider returns the input
                // array as it is.
                Profile profile = (Profile) element;
                boolean hasOffering = false;
                for (IOffering offering : profile.getInstallRegistry().getInstalledOfferings()) {
                    // A profile with several offerings is passed once per offering.
                    sorter.add(profile, offering);
                    hasOffering = true;
                }
                if (!hasOffering) {
                    // Profiles without offerings are kept aside so that they are still written
                    // back, after the sorted ones, in their original order.
                    noOfferings.add(profile);
                }
            }
            // Sorted profiles are written back into the same array, followed by profiles that
            // have no installed offerings; more than there are elements would overflow the array.
            int i = 0;
            for (Profile profile : sorter.getSortedProfiles()) {
                elements[i++] = profile;
            }
            for (Object profile : noOfferings) {
                elements[i++] = profile;
            }
        }

    }

    /**
     * Receives the selected profile and has its location check reset when the choice changes.
     */
    protected ProfileSelectionPage wizardPage;

    /**
     * Unique profiles taken from AgentJob input; when it is empty, the viewer shows all visible
     * profiles instead.
     */
    private final List profiles = new ArrayList();

    /**
     * Settings section named after the wizard page class. It is assigned in configureViewer and
     * used by primeSelection and setSelection, so it is null until configureViewer runs.
     */
    private IDialogSettings dialogSettings;

    private static final String DEFAULT_SELECTED_PROFILE = "defaultSelectedProfile"; //$NON-NLS-1$

    public ProfileSelectionSection(IFormContext formContext, Composite parent,
            ProfileSelectionPage wizardPage, Object[] input) {
        // Delegates with no button labels and vertical button alignment.
        this(formContext, parent, wizardPage, null, SWT.VERTICAL, input);
    }

    public ProfileSelectionSection(IFormContext formContext, Composite parent,
            ProfileSelectionPage wizardPage, String[] buttonLabels, int buttonAlignment,
            Object[] input) {
        super(formContext, parent, ExpandableComposite.NO_TITLE, buttonLabels, buttonAlignment);
        this.wizardPage = wizardPage;

        // setInput must run before configureViewer, because configureViewer reads profiles to
        // choose the viewer input.
        setInput(input);
        configureViewer(getTreePart().getTreeViewer());
        getSection().setText(Messages.ProfileSelectionSection_header);
        getSection().setDescription(Messages.ProfileSelectionSection_description);
    }

    @Override
    protected void configureViewer(TreeViewer treeViewer) {
        super.configureViewer(treeViewer);

        IDialogSettings dialogs = AgentUI.getDefault().getDialogSettings();
        // The section is created on first use, so later get and put calls always have a section to
        // work on.
        dialogSettings = dialogs.getSection(wizardPage.getClass().getName());
        if (dialogSettings == null) {
            dialogSettings = dialogs.addNewSection(wizardPage.getClass().getName());
        }

        // Column text and images come from the table label provider by column index, which matches
        // the two columns built by createColumns.
        treeViewer.setLabelProvider(new ProfileLabelProvider());
        treeViewer.setContentProvider(new ProfileContentProvider());
        treeViewer.setSorter(new ProfileSorter());
        treeViewer.addFilter(new ProductProfileFilter());

        createColumns(treeViewer);

        // An empty list means no jobs named a profile, so all visible profiles are offered.
        treeViewer.setInput(profiles.isEmpty() ? Agent.getInstance().getVisibleProfiles()
                : (Profile[]) profiles.toArray(new Profile[profiles.size()]));
    }

    /**
     * Reselects the profile whose id was saved last time. It selects the first top-level item when
     * no id is saved, the id is empty, or no item matches. Example: saved "p2" with items p1 and
     * p2 selects p2, while saved "p9" selects p1.
     */
    @Override
    public void primeSelection() {
        TreeViewer viewer = getTreePart().getTreeViewer();
        String defaultSelectedProfileId = dialogSettings.get(DEFAULT_SELECTED_PROFILE);

        // With no items in the tree, nothing is selected.
        if (viewer != null && viewer.getTree().getItemCount() > 0) {
            if (defaultSelectedProfileId == null || defaultSelectedProfileId.length() == 0) {
                viewer
                        .setSelection(new StructuredSelection((Object) viewer.getTree().getItem(0)
                                .getData()));
            } else {
                Profile defaultSelectedProfile = null;
                for (int i = 0; i < viewer.getTree().getItemCount(); i++) {
                    // Each item's data is cast to Profile; the items searched are the sorted and
                    // filtered top-level items.
                    Profile p = (Profile) viewer.getTree().getItem(i).getData();
                    if (defaultSelectedProfileId.equals(p.getProfileId())) {
                        defaultSelectedProfile = p;
                        break;
                    }
                }
                if (defaultSelectedProfile == null) {
                    viewer.setSelection(new StructuredSelection((Object) viewer.getTree().getItem(
                            0).getData()));
                } else {
                    viewer.setSelection(new StructuredSelection(defaultSelectedProfile));
                }
            }
        }
    }

    private TreeColumn createColumn(Tree tree, String name, int width) {
        TreeColumn col = new TreeColumn(tree, SWT.NONE);
        col.setText(name);
        col.setWidth(width);
        col.setResizable(true);
        return col;
    }

    /**
     * The column order must match the label provider's indexes: 0 for the name and 1 for the
     * location.
     */
    private void createColumns(TreeViewer treeViewer) {
        Tree tree = treeViewer.getTree();
        tree.setHeaderVisible(true);
        // First column is for the first element
        createColumn(tree, Messages.ProfileSelectionSection_locationName, 400);
        createColumn(tree, Messages.ProfileSelectionSection_locationDirectory, 300);
    }

    @Override
    protected TreeViewer createTreeViewer(Composite parent, int style) {
        // The style argument is ignored; the tree is always single-select with a border, which
        // matches selectionChanged reading only the first element.
        TreeViewer viewer = new TreeViewer(parent, SWT.SINGLE | SWT.BORDER);
        FormToolkit toolkit = getContext().getForm().getToolkit();
        // Adapts the control to the form toolkit's look, with focus and keyboard tracking.
        toolkit.adapt(viewer.getControl(), true, true);

        return viewer;
    }

    @Override
    public IBaseLabelProvider getLabelProvider() {
        return getTreePart().getTreeViewer().getLabelProvider();
    }

    ITreeContentProvider getContentProvider() {
        // This cast holds because configureViewer installs a ProfileContentProvider.
        return (ITreeContentProvider) getTreePart().getTreeViewer().getContentProvider();
    }

    @Override
    public void showURL(String url) {
        AgentUI.getDefault().showURL(url);
    }

    /**
     * An empty selection is ignored, so the page keeps its previous profile. A previous selection
     * that is null or has several entries counts as different.
     */
    @Override
    protected void selectionChanged(IStructuredSelection selection) {
        if (selection.isEmpty())
            return;
        boolean isSameSelection = false;
        Object[] previousSelection = wizardPage.getSelections();
        // This cast assumes the viewer supplies a StructuredSelection.
        Object currentSelection = ((StructuredSelection) selection).getFirstElement();

        if (previousSelection != null && previousSelection.length == 1) {
            isSameSelection = currentSelection.equals(previousSelection[0]);
        }

        if (!isSameSelection) {
            wizardPage.resetLocationCheckStatus(); //reset the status for directory area
        }

        // The superclass runs after the reset and before the page receives the new profile.
        super.selectionChanged(selection);
        setSelection(currentSelection);
    }

    /**
     * A non-Profile clears the page's selection. A Profile is passed as a one-element array, and
     * its id is stored so that primeSelection restores it next time.
     */
    protected void setSelection(Object selectedObject) {
        Profile profile = null;

        if (selectedObject instanceof Profile) {
            profile = (Profile) selectedObject;
        }

        if (profile == null) {
            wizardPage.setSelection(null);
        } else {
            wizardPage.setSelection(new Profile[] { profile });
            dialogSettings.put(DEFAULT_SELECTED_PROFILE, profile.getProfileId());
        }
    }

    /**
     * Null input leaves profiles empty, so all visible profiles are shown. Only AgentJob entries
     * contribute, each profile once.
     */
    private void setInput(Object[] input) {
        if (input == null) {
            return;
        }
        for (Object object : input) {
            // contains uses equals, so jobs sharing a profile add it only once.
            if (object instanceof AgentJob && !profiles.contains(((AgentJob) object).getProfile()))
                profiles.add(((AgentJob) object).getProfile());
        }
    }
}
