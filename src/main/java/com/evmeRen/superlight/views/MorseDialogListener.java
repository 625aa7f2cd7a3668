package com.evmeRen.superlight.views;

import android.content.DialogInterface;

/**
 * Button clicks do nothing here; any dismissal is left to the dialog itself.
 */
final class MorseDialogListener implements DialogInterface.OnClickListener {
    final MorseCode owner;

    MorseDialogListener(MorseCode morseCode) {
        owner = morseCode;
    }



    /**
     * This method will be invoked when a button in the dialog is clicked.
     *
     * @param dialog The dialog that received the click.
     * @param which  The button that was clicked.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
