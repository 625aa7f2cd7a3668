package com.evmeRen.superlight.ui;

import com.evmeRen.helper.VibratorHelper;

/**
 * Handles a delayed action. Only the latest posted action, matched by sequence, resets state. It
 * may then vibrate and finish the current item.
 */
final class ActionRunnable implements Runnable {
    final OverlayHostLayout owner;
    final int action;
    final boolean notify;

    ActionRunnable(OverlayHostLayout overlayHostLayout, int actionId, boolean showMessage) {
        owner = overlayHostLayout;
        action = actionId;
        notify = showMessage;
    }

    @Override
    public final void run() {
        // Only act if no newer action was posted in the meantime
        if (action == OverlayHostLayout.sequence) {
            OverlayHostLayout.resetState();

            // Vibration needs both a recent show and the notify flag. Finishing needs only the
            // recent show.
            if (OverlayHostLayout.isRecentlyShown(false)) {
                if (notify) {
                    VibratorHelper.vibrate(owner.getContext());
                }

                OverlayHostLayout.finishCurrent();
            }
        }
    }
}
