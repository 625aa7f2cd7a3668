/*
 * Reaches the overlay through its DelayedPostTask owner and reads overlayVisible when the task
 * runs, not when it is created. A change in visibility between post and run therefore decides
 * whether the message bar is hidden.
 */
package com.evmeRen.superlight.views;

/**
 * Hides the effect layout and then runs the overlay's own follow-up step.
 */
final class PanelCloseTask implements Runnable {
    final DelayedPostTask owner;
    PanelCloseTask(DelayedPostTask delayedPostTask) {
        owner = delayedPostTask;
    }



    @Override
    public final void run() {
        // The effect layout is hidden only while no overlay is visible. The call below runs in both
        // cases.
        if (!owner.overlay.overlayVisible) {
            owner.overlay.getHost().getMessageBar().hide(true);
        }
        BaseOverlayView.dismissPanel(owner.overlay);
    }
}
