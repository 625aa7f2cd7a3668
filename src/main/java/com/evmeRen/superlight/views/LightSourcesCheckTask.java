/*
 * Runnable that asks the light sources' host layout to move to the entry named by the button. If
 * there is no host yet, the task does nothing.
 */
package com.evmeRen.superlight.views;

import com.evmeRen.superlight.ui.OverlayHostLayout;
import com.evmeRen.superlight.ui.buttons.LightSourceButton;

final class LightSourcesCheckTask implements Runnable {
    final LightSources sources;
    final LightSourceButton button;

    LightSourcesCheckTask(LightSources lightSources, LightSourceButton lightSourceButton) {
        sources = lightSources;
        button = lightSourceButton;
    }



    @Override
    public final void run() {
        OverlayHostLayout host = sources.getHost();
        if (host != null) {
            // When the transition fails, the click lock is released and the button is unchecked,
            // so the list does not stay locked with a checked button.
            if (!host.transitionToRef(button.getEntryName(), 2, null, null)) {
                // Failed
                sources.clickLocked = false;
                button.setChecked(false);
            }
        }
    }
}
