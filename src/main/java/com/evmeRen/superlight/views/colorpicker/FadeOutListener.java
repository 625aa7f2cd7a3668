/*
 * When a FadeView's fade-out animation ends, posts a FadeOutEndTask to the view, so the hide and
 * its callback run in a later message.
 */
package com.evmeRen.superlight.views.colorpicker;

import android.view.animation.Animation;

final class FadeOutListener implements Animation.AnimationListener {

    final FadeView fadeView;

    FadeOutListener(FadeView fadeView) {
        this.fadeView = fadeView;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.fadeView.post(new FadeOutEndTask(this));

    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
