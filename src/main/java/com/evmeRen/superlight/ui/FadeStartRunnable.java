/*
 * Starts a fade animation on the fade manager's dim overlay. It is posted through the incoming
 * view, so it begins on a later UI-thread pass.
 */
package com.evmeRen.superlight.ui;

import android.view.animation.AlphaAnimation;

final class FadeStartRunnable implements Runnable {
    final FadeTransitionManager owner;
    final AlphaAnimation animation;
    FadeStartRunnable(FadeTransitionManager fadeManager, AlphaAnimation fadeAnimation) {
        this.owner = fadeManager;
        this.animation = fadeAnimation;
    }

    @Override
    public final void run() {
        owner.dimOverlay.startAnimation(animation);
    }
}
