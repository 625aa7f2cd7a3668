/*
 * Pairs a property-animator fade with the view's visibility. The direction is fixed at
 * construction, so one instance fits one fade, and the other direction needs a new listener.
 */
package com.evmeRen.superlight.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Shows the view when it fades in and hides it when it fades out.
 */
final class FadeVisibilityListener extends AnimatorListenerAdapter {
    /**
     * Whether the view is being shown.
     */
    final boolean show;
    /**
     * The compatibility layer controlling this animation.
     */
    final CuttingEdge owner;
    /**
     * The animated view.
     */
    final View view;

    /**
     * Creates a listener to handle a fade-in or fade-out effect.
     *
     * @param edge The compatibility layer controlling this listener.
     * @param show       Whether the view is being shown.
     * @param view       The animated view.
     */
    FadeVisibilityListener(CuttingEdge edge, boolean show, View view) {
        this.owner = edge;
        this.show = show;
        this.view = view;
    }

    /**
     * When showing, the view is made visible at the start so the fade-in is seen. When hiding, it
     * becomes invisible only at the end so the fade-out is seen, and INVISIBLE keeps its layout
     * space.
     */
    @Override
    public final void onAnimationStart(Animator animation) {
        // View now visible on animation start.
        if (show) view.setVisibility(View.VISIBLE);

    }

    /**
     * Animator also calls onAnimationEnd after a cancel, so a cancelled fade-out still ends
     * INVISIBLE. A fade-in that was made visible at start is never reverted here.
     */
    @Override
    public final void onAnimationEnd(Animator animation) {
        // Make sure view hidden on final end.
        if (!show) view.setVisibility(View.INVISIBLE);
    }
}
