/*
 * Animation listener that posts a ScreenLightAnimationTask to the screen light once an animation
 * ends. Start and repeat events do nothing.
 */
package com.evmeRen.superlight.views;

import android.view.animation.Animation;

final class ScreenLightAnimationListener implements Animation.AnimationListener {
    final ScreenLight owner;

    ScreenLightAnimationListener(ScreenLight screenLight) {
        owner = screenLight;
    }



    @Override
    public final void onAnimationEnd(Animation animation) {
        // The task gets this listener, and it reaches the screen light through it.
        owner.post(new ScreenLightAnimationTask(this));
    }



    @Override
    public final void onAnimationRepeat(Animation animation) {
    }



    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
