/*
 * Each animation end creates a new AnimationEndRunnable from this listener and posts it on the
 * owning overlay view, so the end step runs as its own message. The start and repeat callbacks are
 * empty, so nothing happens before the animation finishes.
 */
package com.evmeRen.superlight.views;

import android.view.animation.Animation;

/**
 * Listens for the end of an animation; start and repeat events are ignored.
 */
final class PanelHideAnimationListener implements Animation.AnimationListener {
    final BaseOverlayView owner;

    PanelHideAnimationListener(BaseOverlayView overlay) {
        owner = overlay;
    }



    @Override
    public final void onAnimationEnd(Animation animation) {
        // The work is posted instead of run here, so it happens after this animation callback has
        // returned, as a separate message on the view's queue.
        owner.post(new AnimationEndRunnable(this));
    }



    @Override
    public final void onAnimationRepeat(Animation animation) {

    }



    @Override
    public final void onAnimationStart(Animation animation) {

    }
}
