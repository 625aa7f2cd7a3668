package com.evmeRen.superlight.compat;

import android.view.animation.Animation;

/**
 * Calls back when a fade-in or fade-out completes.
 */
final class FadeEndListener implements Animation.AnimationListener {
    /**
     * The fade whose callback is run when it ends.
     */
    final FadeRunnable task;

    /**
     * Creates a listener that will call back when a fade-in or fade-out
     * completes.
     *
     * @param fade Fades the given view.
     */
    FadeEndListener(FadeRunnable fade) {
        task = fade;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (task.callBack != null) {
            // The callback is posted, not run directly, so it runs after the end dispatch
            // finishes. Nothing is posted when there is no callback.
            task.view.post(new FadeEndRunnable(this));
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
