package com.evmeRen.superlight.ui;

import com.evmeRen.superlight.ui.db.ViewDatabase;
import com.evmeRen.superlight.views.BaseOverlayView;
import com.evmeRen.superlight.views.LightSources;

/**
 * Clears the owner's transitioning flag, builds a fresh LightSources view through ViewDatabase and shows it
 * as an overlay.
 */
final class ShowLightSourcesRunnable implements Runnable {
    final OverlayHostLayout owner;
    ShowLightSourcesRunnable(OverlayHostLayout overlayHostLayout) {
        this.owner = overlayHostLayout;
    }

    @Override
    public final void run() {
        OverlayHostLayout.clearTransitioning(owner);
        final BaseOverlayView view = ViewDatabase.instantiateView(owner, LightSources.class);
        owner.showOverlay(view, 1);
    }
}
