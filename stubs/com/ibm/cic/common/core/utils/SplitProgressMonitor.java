/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Splits the work of a progress monitor into consecutive slots.
 */
package com.ibm.cic.common.core.utils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Divides the work of a monitor into slots of given weights. Each {@link #next()} hands out the
 * monitor of the next slot; starting a slot completes the one before. Used as a monitor itself, it
 * reports to the whole.
 */
public class SplitProgressMonitor extends ProgressMonitorWrapper {

	private final SubMonitor whole;

	private final int[] ticks;

	private int nextSlot;

	/**
	 * Splits the monitor into the given number of slots of equal weight.
	 */
	public SplitProgressMonitor(IProgressMonitor monitor, int slots) {
		this(monitor, null, equalTicks(slots));
	}

	/**
	 * Splits the monitor into slots of the given weights.
	 */
	public SplitProgressMonitor(IProgressMonitor monitor, int[] ticks) {
		this(monitor, null, ticks);
	}

	/**
	 * Splits the monitor into slots of the given weights and names its task.
	 */
	public SplitProgressMonitor(IProgressMonitor monitor, String taskName, int[] ticks) {
		this(SubMonitor.convert(monitor, taskName == null ? "" : taskName, sum(ticks)), ticks); //$NON-NLS-1$
	}

	private SplitProgressMonitor(SubMonitor whole, int[] ticks) {
		super(whole);
		this.whole = whole;
		this.ticks = ticks.clone();
	}

	/**
	 * @return the monitor of the next slot; once every slot is handed out, a monitor that reports
	 *         nothing but still sees cancellation
	 */
	public IProgressMonitor next() {
		if (nextSlot < ticks.length) {
			return whole.newChild(ticks[nextSlot++]);
		}
		final IProgressMonitor parent = whole;
		return new NullProgressMonitor() {
			@Override
			public boolean isCanceled() {
				return parent.isCanceled() || super.isCanceled();
			}
		};
	}

	@Override
	public boolean isCanceled() {
		return whole.isCanceled();
	}

	@Override
	public void done() {
		whole.done();
	}

	private static int[] equalTicks(int slots) {
		int[] ticks = new int[Math.max(slots, 0)];
		for (int i = 0; i < ticks.length; i++) {
			ticks[i] = 1;
		}
		return ticks;
	}

	private static int sum(int[] ticks) {
		int sum = 0;
		for (int tick : ticks) {
			sum += tick;
		}
		return sum;
	}
}
