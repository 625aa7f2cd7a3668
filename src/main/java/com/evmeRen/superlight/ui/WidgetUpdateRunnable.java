/*
 * Waits about 400 ms, ignoring any interruption, then asks WidgetProvider to update the widgets
 * using the owner's context.
 */
package com.evmeRen.superlight.ui;

import com.evmeRen.superlight.receivers.WidgetProvider;

final class WidgetUpdateRunnable implements Runnable {
    final OverlayHostLayout owner;
    WidgetUpdateRunnable(OverlayHostLayout overlayHostLayout) {
        this.owner = overlayHostLayout;
    }

    @Override
    public final void run() {
        try {
            // The sleep blocks whichever thread runs this.
            Thread.sleep(400L);

        } catch (Exception e) {

        }

        WidgetProvider.updateWidgets(owner.getContext(), 1, false, 0, 0, null);
    }
}
