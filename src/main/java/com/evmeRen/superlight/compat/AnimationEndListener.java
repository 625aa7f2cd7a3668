package com.evmeRen.superlight.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Runs specific code when an animation ends. */
final class AnimationEndListener extends AnimatorListenerAdapter {
	final CuttingEdge edge;
	final boolean show;
	final View view;
	final Runnable endAction;
	/**
	 * Creates a new animation listener.
	 *
	 * @param animateIn Whether the animation shows the view
	 * @param view The view to show when the animation starts
	 * @param endAction The code to run at the end of the animation
	 */
	AnimationEndListener(CuttingEdge edge, boolean animateIn,
			View view, final Runnable endAction) {
		this.edge = edge;
		this.show = animateIn;
		this.view = view;
		this.endAction = endAction;
	}
	
	
	@Override
    public final void onAnimationEnd(final Animator animation) {
		// endAction may be null; the animation then ends with no extra work.
		if (this.endAction != null) {
			this.endAction.run();
		}
	}
	
	@Override
    public final void onAnimationStart(final Animator animation) {
		// The view is only made visible for animations that show it; the view is never hidden
		// here.
		if (this.show) {
			this.view.setVisibility(View.VISIBLE);
		}
	}
}
