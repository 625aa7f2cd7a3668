/*
 * Opens the store page for the owner when the positive button is clicked; other buttons do
 * nothing.
 */
package com.evmeRen.superlight.ui;

import android.content.DialogInterface;

final class PositiveDialogListener implements DialogInterface.OnClickListener {
    final OverlayHostLayout owner;

    PositiveDialogListener(OverlayHostLayout overlayHostLayout) {
        owner = overlayHostLayout;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Falls through to default, which only breaks, so nothing else runs.
            case DialogInterface.BUTTON_POSITIVE:
                OverlayHostLayout.openStorePage(owner);

            default:
                break;
        }
    }
}
