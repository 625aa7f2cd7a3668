/*
 * Restores the owner's default view on any dialog button click, whichever button it was.
 */
package com.evmeRen.superlight.ui;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final OverlayHostLayout owner;
    DialogDismissListener(OverlayHostLayout overlayHostLayout) { owner = overlayHostLayout; }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.ensureDefaultView();
    }
}
