package com.evmeRen.superlight.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Animation listener that hides a view. */
final class HideViewListener extends AnimatorListenerAdapter {
	final CuttingEdge edge;
	final View view;
	/**
	 * Creates the listener.
	 *
	 * @param v The view to hide
	 */
	HideViewListener(CuttingEdge edge, View v) {
		this.edge = edge;
		this.view = v;
	}
	
	@Override
    public final void onAnimationEnd(final Animator animation) {
		// Hidden only at the end so the fade-out can be seen; INVISIBLE keeps the layout space.
		this.view.setVisibility(View.INVISIBLE);
	}
	
}
