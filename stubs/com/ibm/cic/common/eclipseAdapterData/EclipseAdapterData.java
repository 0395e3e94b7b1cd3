/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.eclipseAdapterData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import com.ibm.cic.common.core.model.adapterdata.IAdapterData;

/**
 * The data of an installable unit laid down by the Eclipse adapter: a list of elements.
 */
public class EclipseAdapterData implements IAdapterData {

	private final List<IEclipseData> elements = new ArrayList<IEclipseData>();

	public EclipseAdapterData(Collection<? extends IEclipseData> elements) {
		this.elements.addAll(elements);
	}

	/** @return the elements, in order (not to be changed) */
	public Collection<IEclipseData> getDataElements() {
		return Collections.unmodifiableList(elements);
	}
}
