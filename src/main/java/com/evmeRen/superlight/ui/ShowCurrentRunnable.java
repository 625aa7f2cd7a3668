package com.evmeRen.superlight.ui;

import com.evmeRen.superlight.views.BaseOverlayView;

/**
 * Marks the owner as running, then moves to the secondary view. Does nothing more when there is
 * none.
 */
final class ShowCurrentRunnable implements Runnable {
    final OverlayHostLayout owner;
    ShowCurrentRunnable(OverlayHostLayout overlayHostLayout) { this.owner = overlayHostLayout; }

    @Override
    public final void run() {
        OverlayHostLayout.setRunning(owner);
        final BaseOverlayView itemOverlayView = owner.getSecondaryView();

        if (itemOverlayView != null) {
            owner.transitionTo(itemOverlayView, 2, 1, null, null);
        }
    }
}
