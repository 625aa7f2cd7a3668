/*
 * Plays a fade with android.view.animation. run shows the view, plays a 250 ms AlphaAnimation in
 * the direction set by forward, and hands the animation's end to a FadeEndListener built from this
 * runnable.
 */
package com.evmeRen.superlight.compat;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Fades the opacity of the given view.
 */
final class FadeRunnable implements Runnable {
    /**
     * The compatibility layer that posted this runnable.
     */
    final AnimationCompat owner;
    /**
     * The view to fade.
     */
    final View view;
    /**
     * Whether to animate in or out.
     */
    final boolean forward;
    /**
     * If non-null, called when animation ends.
     */
    final Runnable callBack;

    /**
     * Creates a runnable that will handle a fade-in or fade-out animation.
     *
     * @param owner    The controlling Class.
     * @param view     Where to apply animation target.
     * @param forward  Whether to animate in.
     * @param callBack If non-null, called when animation ends.
     */
    FadeRunnable(
            AnimationCompat owner, View view, boolean forward, Runnable callBack) {
        this.owner = owner;
        this.view = view;
        this.forward = forward;
        this.callBack = callBack;
    }

    @Override
    public final void run() {
        // The view is made visible first, so a fade-out also starts from a shown view.
        view.setVisibility(View.VISIBLE);
        // The start and end alphas come from the same flag, so they are always opposite: 0 to 1
        // when forward, 1 to 0 otherwise.
        AlphaAnimation fade = new AlphaAnimation(
                forward ? 0f : 1f,
                !forward ? 0f : 1f);
        // This fade lasts 250 ms, against 150 ms for the animator versions.
        fade.setDuration(250L);
        // A view animation's effect normally stops when the animation ends. Without fill-after, a
        // faded-out view would snap back to full opacity while still VISIBLE.
        fade.setFillAfter(true); // maintain end state for on-end
        // The listener runs callBack only after the fade ends, through a further post.
        fade.setAnimationListener(new FadeEndListener(this));
        view.startAnimation(fade);
    }
}
