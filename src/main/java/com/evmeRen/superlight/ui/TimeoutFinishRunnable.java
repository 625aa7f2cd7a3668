/*
 * OverlayHostLayout keeps a static sequence counter, and each runnable stores the value it was
 * posted with. If the counter was 4 at posting but is 5 when it runs, this stale runnable does
 * nothing; only the one posted with 5 acts.
 */
package com.evmeRen.superlight.ui;

import com.evmeRen.helper.VibratorHelper;

/**
 * Handles a delayed action. Only the latest posted action, matched by sequence, resets state. It
 * may then vibrate and finish the current item.
 */
final class TimeoutFinishRunnable implements Runnable {
    final OverlayHostLayout owner;
    final int sequence;
    final boolean vibrate;

    TimeoutFinishRunnable(OverlayHostLayout overlayHostLayout, int postedSequence, boolean vibrateOnFinish) {
        owner = overlayHostLayout;
        sequence = postedSequence;
        vibrate = vibrateOnFinish;
    }

    @Override
    public final void run() {
        // Only act if no newer action was posted in the meantime
        if (sequence == OverlayHostLayout.sequence) {
            // Cleared for the latest post even when nothing was shown recently and no finish
            // follows.
            OverlayHostLayout.clearIntentTime();

            // Vibration needs both a recent show and the vibrate flag. Finishing needs only the
            // recent show.
            if (OverlayHostLayout.isRecentlyShown(false)) {
                if (vibrate) {
                    VibratorHelper.vibrate(owner.getContext());
                }

                OverlayHostLayout.finishCurrent();
            }
        }
    }
}
