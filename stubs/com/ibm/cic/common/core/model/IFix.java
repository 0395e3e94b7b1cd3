/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.model;

/**
 * A fix: a small update that applies to some versions of an offering.
 */
public interface IFix extends IOfferingOrFix {
}
