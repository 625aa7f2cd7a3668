package com.evmeRen.superlight.compat;

import android.animation.AnimatorSet;

/** Starts an animator set when it is called. */
final class StartAnimatorRunnable implements Runnable {
	final CuttingEdge edge;
	final AnimatorSet set;
	/**
	 * Creates a new runnable for the specified animator.
	 *
	 * @param set The animator set to run
	 */
	StartAnimatorRunnable(CuttingEdge edge, AnimatorSet set) {
		this.edge = edge;
		this.set = set;
	}
	
	@Override
	public final void run() {
		this.set.start();
	}
}
