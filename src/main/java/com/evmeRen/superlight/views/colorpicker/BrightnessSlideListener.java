/*
 * Marks a BrightnessTextView ready once its slide-in animation ends. From then on onDrag changes
 * brightness instead of only tracking the finger.
 */
package com.evmeRen.superlight.views.colorpicker;

import android.view.animation.Animation;

final class BrightnessSlideListener implements Animation.AnimationListener {

    final BrightnessTextView view;

    BrightnessSlideListener(BrightnessTextView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.view.ready = true;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
