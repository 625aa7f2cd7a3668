package com.evmeRen.superlight.ui;

import android.content.DialogInterface;

import com.evmeRen.superlight.ui.db.DataEntry;

/**
 * Applies one dialog choice to the entry under dataKey.
 */
final class DataEntryDialogListener implements DialogInterface.OnClickListener {
    final DataEntry entry;
    final OverlayHostLayout owner;
    final String dataKey;

    DataEntryDialogListener(OverlayHostLayout overlayHostLayout, String entryKey, DataEntry dataEntry) {
        owner = overlayHostLayout;
        dataKey = entryKey;
        entry = dataEntry;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Negative cancels the pending entry for the key. Positive confirms it with the stored
            // entry. Any other button is ignored.
            case DialogInterface.BUTTON_NEGATIVE:
                OverlayHostLayout.cancelEntry(owner, dataKey);
                break;

            case DialogInterface.BUTTON_POSITIVE:
                OverlayHostLayout.confirmEntry(owner, dataKey, entry);
                break;

            default:
                break;
        }
    }
}
