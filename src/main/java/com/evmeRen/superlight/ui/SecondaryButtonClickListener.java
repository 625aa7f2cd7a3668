/*
 * Reads owner.primaryView afresh on each click, so a view set or cleared after construction is
 * seen. The null test comes first, so isActive is never called on null.
 */
package com.evmeRen.superlight.ui;

import android.view.View;

/**
 * Refreshes buttons only when a primary view exists and is active. Otherwise the click is ignored.
 */
final class SecondaryButtonClickListener implements View.OnClickListener {
    final OverlayHostLayout owner;
    SecondaryButtonClickListener(OverlayHostLayout overlayHostLayout) {
        owner = overlayHostLayout;
    }

    @Override
    public final void onClick(View v) {
        if (owner.primaryView != null && owner.primaryView.isActive()) {
            owner.primaryView.refreshButtons();
        }
    }
}
