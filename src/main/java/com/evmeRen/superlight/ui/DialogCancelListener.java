/*
 * Restores the owner's default view when a dialog is cancelled, for example with the back key.
 */
package com.evmeRen.superlight.ui;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final OverlayHostLayout owner;
    DialogCancelListener(OverlayHostLayout overlayHostLayout) {
        owner = overlayHostLayout;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.ensureDefaultView();
    }
}
