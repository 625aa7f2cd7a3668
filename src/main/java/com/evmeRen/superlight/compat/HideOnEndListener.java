package com.evmeRen.superlight.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the view when the animation ends.
 */
final class HideOnEndListener extends AnimatorListenerAdapter {
    /**
     * The compatibility layer controlling this animation.
     */
    final CuttingEdge owner;
    /**
     * The view to hide.
     */
    final View view;

    /**
     * Creates a listener to hide the view when the animation ends.
     *
     * @param owner The compatibility layer controlling this animation.
     * @param view  The view to hide.
     */
    HideOnEndListener(
            CuttingEdge owner, View view) {
        this.view = view;
        this.owner = owner;
    }

    /**
     * INVISIBLE, not GONE, keeps the view's layout space, so the layout does not shift when the
     * fade ends.
     */
    @Override
    public final void onAnimationEnd(Animator animation) {
        // Hides the view when the animation ends.
        view.setVisibility(View.INVISIBLE);
    }
}
