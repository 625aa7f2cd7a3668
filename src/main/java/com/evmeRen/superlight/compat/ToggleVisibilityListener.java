package com.evmeRen.superlight.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** An animation listener that shows a view on start or hides it at the end. */
final class ToggleVisibilityListener extends AnimatorListenerAdapter {
	final CuttingEdge edge;
	final boolean show;
	final View view;
	/**
	 * Creates a new listener for the specified view.
	 *
	 * @param showing Whether the view should be visible
	 */
	ToggleVisibilityListener(CuttingEdge edge, boolean showing,
			View view) {
		this.edge = edge;
		this.show = showing;
		this.view = view;
	}

	
	
	@Override
    public final void onAnimationEnd(final Animator animation) {
		if (!this.show) {
			// INVISIBLE keeps the view's layout space, so nearby views do not shift after a
			// fade-out.
			this.view.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
    public final void onAnimationStart(final Animator animation) {
		if (this.show) {
			this.view.setVisibility(View.VISIBLE);
		}
	}
	
	
}
