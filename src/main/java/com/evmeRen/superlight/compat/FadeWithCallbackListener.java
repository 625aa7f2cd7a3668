package com.evmeRen.superlight.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Listens for and calls a runnable at the end of a fade-out or alpha animation.
 */
final class FadeWithCallbackListener extends AnimatorListenerAdapter {
    /**
     * Called when animation completes.
     */
    final Runnable endAction;
    /**
     * The animated view.
     */
    final View view;
    /**
     * The parent being configured.
     */
    final CuttingEdge parent;
    /**
     * Whether the view is being shown.
     */
    final boolean show;

    /**
     * Creates a fade listener.
     *
     * @param edge      The controlling Class.
     * @param show      Whether the view is shown at the start; otherwise
     *                  it is gone at the end.
     * @param view      The animated view.
     * @param endAction Called when animation completes.
     */
    FadeWithCallbackListener(CuttingEdge edge, boolean show, View view, Runnable endAction) {
        parent = edge;
        this.show = show;
        this.view = view;
        this.endAction = endAction;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // Show on start.
        if (show) view.setVisibility(View.VISIBLE);
    }

    /**
     * The callback runs before the view is hidden. endAction is run without a null check, so it
     * must be non-null. GONE, unlike INVISIBLE in the other listeners, gives up the view's layout
     * space.
     */
    @Override
    public final void onAnimationEnd(final Animator animation) {
        // Run the callback.
        endAction.run();
        // Hide on end.
        if (!show) view.setVisibility(View.GONE);
    }
}
