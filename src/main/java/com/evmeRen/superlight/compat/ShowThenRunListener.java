package com.evmeRen.superlight.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Listens for animation end before running a callback, if available.
 */
final class ShowThenRunListener extends AnimatorListenerAdapter {
    /**
     * If non-null, called when the animation completes.
     */
    final Runnable endAction;
    /**
     * The compatibility layer controlling this animation.
     */
    final CuttingEdge owner;
    /**
     * The view that will be shown.
     */
    final View view;

    /**
     * Creates a show-then-run listener for the provided view.
     *
     * @param edge      The compatibility module that is animating.
     * @param view      The view that will be shown.
     * @param endAction Called when the animation completes.
     */
    ShowThenRunListener(CuttingEdge edge, View view, Runnable endAction) {
        this.owner = edge;
        this.view = view;
        this.endAction = endAction;
    }

    /**
     * The view is made visible at the start because it begins at alpha 0 and must be visible to
     * fade in.
     */
    @Override
    public final void onAnimationStart(Animator animation) {
        // Show on start.
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        // endAction may be null. MessageBar passes a HideDelayRunnable here so the hide timer
        // starts only after the fade-in.
        if (endAction != null) endAction.run();
    }
}
