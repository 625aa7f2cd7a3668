/*
 * Reads the owner's package-visible menuButton and primaryView fields at click time, not at
 * construction. It therefore always acts on whatever menu button and primary view the
 * OverlayHostLayout holds now.
 */
package com.evmeRen.superlight.ui;

import android.view.View;

/**
 * Menu open: shows the secondary view. Closed: shows the menu and restarts the primary view's
 * timer, if there is one.
 */
final class MenuButtonClickListener implements View.OnClickListener {
    final OverlayHostLayout owner;

    MenuButtonClickListener(OverlayHostLayout overlayHostLayout) {
        owner = overlayHostLayout;
    }

    @Override
    public final void onClick(View v) {
        if (owner.menuButton.isShowing()) {
            owner.showSecondary(true);

        } else {
            owner.showMenuButton();

            if (owner.primaryView != null) {
                owner.primaryView.resetTimer();
            }
        }
    }
}
