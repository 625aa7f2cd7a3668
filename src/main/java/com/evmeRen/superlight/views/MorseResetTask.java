package com.evmeRen.superlight.views;

import com.evmeRen.superlight.misc.EntryList;

final class MorseResetTask implements Runnable {
    final MorseCode owner;

    MorseResetTask(MorseCode morseCode) {
        owner = morseCode;
    }



    @Override
    public final void run() {
        // Skipped if detached by run time. Otherwise the torch toggle is unchecked before the
        // entries are rebuilt and played on screen.
        if (!owner.detached) {
            owner.uncheckTorchToggle();
            EntryList entries = owner.buildEntries(false);
            owner.playOnScreen(entries);
        }
    }
}
