/*
 * Finishes the owner's activity when the positive button is clicked; any other button leaves it
 * running.
 */
package com.evmeRen.superlight.ui;

import android.content.DialogInterface;

final class FinishDialogClickListener implements DialogInterface.OnClickListener {
    final OverlayHostLayout owner;

    FinishDialogClickListener(OverlayHostLayout overlayHostLayout) {
        owner = overlayHostLayout;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // The positive case falls through to default, which only breaks.
            case DialogInterface.BUTTON_POSITIVE:
                owner.getActivity().finish();

            default:
                break;
        }
    }
}
