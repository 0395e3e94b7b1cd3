/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.model;

import com.ibm.cic.common.core.model.utils.OfferingUtil;

/**
 * An expression an offering carries to decide whether something is selected.
 */
public interface ISelectionExpression {

	/**
	 * An expression evaluated by a class in an agent bundle, named by the bundle id and the class
	 * name (see {@link OfferingUtil#getPrecheckBundles(IOfferingOrFix)}).
	 */
	public interface ISelectedByBundle extends ISelectionExpression, OfferingUtil.IBundleIdAndClassName {
	}
}
