/*
 * Ends a slide started by TransitionRunnable when its animator finishes.
 */
package com.evmeRen.superlight.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.evmeRen.ads.InterstitialManager;

final class TransitionEndListener extends AnimatorListenerAdapter {

    final InterstitialManager adController;
    final TransitionRunnable parent;
    TransitionEndListener(TransitionRunnable transitionRunnable, InterstitialManager interstitialManager) {
        parent = transitionRunnable;
        adController = interstitialManager;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // sliding is cleared first so onExhausted and onOverlayClosed can clear the slide later.
        // It is cleared now only if no loading overlay exists or the overlay was already marked
        // active. Otherwise a ready ad is shown, or deferred to onResume while paused.
        parent.manager.sliding = false;

        if (parent.manager.overlayActive || parent.manager.overlayLayout == null) {
            parent.manager.clearTransition(parent.layout, parent.nextView, parent.prevView);

        } else if (adController.isReady()) {
            if (parent.manager.isResumed()) {
                adController.showIfReady();

            } else {
                parent.manager.pendingReveal = true;
            }
        }
    }
}
