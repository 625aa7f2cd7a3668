package com.evmeRen.superlight.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Animation listener that shows a view. */
final class ShowViewListener extends AnimatorListenerAdapter {
	final CuttingEdge edge;
	final View view;
	/**
	 * Creates the listener.
	 *
	 * @param view The view to show
	 */
	ShowViewListener(CuttingEdge edge, View view) {
		this.edge = edge;
		this.view = view;
	}
	
	@Override
    public final void onAnimationStart(final Animator animation) {
		// Made visible at the start so the fade-in can be seen from its first frame.
		this.view.setVisibility(View.VISIBLE);
	}
}
