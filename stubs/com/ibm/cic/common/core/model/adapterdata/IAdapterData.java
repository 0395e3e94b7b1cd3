/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.model.adapterdata;

/**
 * Adapter-specific data of an installable unit.
 */
public interface IAdapterData {
}
