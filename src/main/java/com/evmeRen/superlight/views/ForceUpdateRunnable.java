package com.evmeRen.superlight.views;

/**
 * Runs the effect-layout refresh and then the overlay's own follow-up step on the overlay's
 * target.
 */
final class ForceUpdateRunnable implements Runnable {
    final DelayedPostTask owner;
    ForceUpdateRunnable(DelayedPostTask delayedPostTask) {
        owner = delayedPostTask;
    }



    @Override
    public final void run() {
        // The effect layout is forced to update only while no overlay is visible. The call below
        // runs in both cases.
        if (!owner.overlay.overlayVisible) {
            owner.overlay.getHost().getEffectLayout().hide(true);
        }
        BaseOverlayView.dismissPanel(owner.overlay);
    }
}
