/*
 * Asks the owner for its secondary view when the runnable runs, not when it is posted.
 */
package com.evmeRen.superlight.ui;

import com.evmeRen.superlight.views.BaseOverlayView;

/**
 * Clears the owner's transitioning flag, then moves to the secondary view. Does nothing more when there is
 * none.
 */
final class ShowSecondaryRunnable implements Runnable {
    final OverlayHostLayout owner;
    ShowSecondaryRunnable(OverlayHostLayout overlayHostLayout) { this.owner = overlayHostLayout; }

    @Override
    public final void run() {
        // Cleared before the lookup, so the flag never stays set after this runs, even when there
        // is no secondary view.
        OverlayHostLayout.clearTransitioning(owner);
        final BaseOverlayView itemOverlayView = owner.getSecondaryView();

        if (itemOverlayView != null) {
            owner.transitionTo(itemOverlayView, 2, 1, null, null);
        }
    }
}
