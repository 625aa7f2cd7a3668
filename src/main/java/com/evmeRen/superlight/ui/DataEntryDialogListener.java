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
            // Negative (Remove) removes the entry for the key. Positive (Install) opens the stored
            // entry's store page. Any other button is ignored.
            case DialogInterface.BUTTON_NEGATIVE:
                OverlayHostLayout.removeEntry(owner, dataKey);
                break;

            case DialogInterface.BUTTON_POSITIVE:
                OverlayHostLayout.installEntry(owner, dataKey, entry);
                break;

            default:
                break;
        }
    }
}
