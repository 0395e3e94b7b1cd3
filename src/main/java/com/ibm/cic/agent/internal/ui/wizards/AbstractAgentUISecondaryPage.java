package com.ibm.cic.agent.internal.ui.wizards;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Similar to the super class, but also includes the roots from another branch which is peer with this page's roots.
 * 
 * 
 */
public abstract class AbstractAgentUISecondaryPage extends
		AbstractAgentUIPrimaryPage {

	private Object[] primarySelections;

	/**
	 * @param title
	 * @param description
	 * @param wizard
	 */
	public AbstractAgentUISecondaryPage(String title,
			String description, PrimaryWizard wizard) {
		super(title, description, wizard);
	}

	/*
	 * If either the primary of secondary selections has more than zero selection, then return true
	 */
	/* (non-Javadoc)
	 * @see com.ibm.cic.agent.internal.ui.wizards.AbstractAgentUIPrimaryPage#canFlipToNextPage()
	 */
	public boolean canFlipToNextPage() {
		// Either list being non-empty is enough to move on.
		if (primarySelections != null && primarySelections.length != 0) {
			return true;
		}
		if (selections != null && selections.length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Concatenate the selections from this wizard's secondary root with the primary's root
	 * 
	 * @see com.ibm.cic.agent.internal.ui.wizards.AbstractAgentUIPrimaryPage#getSelectionsForInnerWizard()
	 */
	protected Object[] getSelectionsForInnerWizard() {
		// When one side is empty the other array is returned as is, which may be null; no copy is
		// made.
		if (primarySelections == null || primarySelections.length == 0) {
			return selections;
		}

		if (selections == null || selections.length == 0) {
			return primarySelections;
		}

		// Primary entries come first: 2 primary plus 3 own gives 5, in that order. Every element
		// must be an AbstractJob, since all are stored into an AbstractJob array.
		List return_result = new ArrayList(Arrays.asList(primarySelections));
		return_result.addAll(Arrays.asList(selections));

		AbstractJob[] rootIUs = (AbstractJob[]) return_result
				.toArray(new AbstractJob[return_result.size()]);

		return rootIUs;
	}

	/**
	 * Sets the root IUs from another (peer) branch, which will be included for this page
	 * 
	 * @param primaryRootIUs
	 */
	protected void setPrimarySelections(Object[] primaryRootIUs) {
		// Stored as given; unlike setSelection, this leaves the constructed wizard in place.
		this.primarySelections = primaryRootIUs;
	}
}
