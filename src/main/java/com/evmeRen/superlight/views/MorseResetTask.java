package com.evmeRen.superlight.views;

import com.evmeRen.superlight.misc.EntryList;

final class MorseResetTask implements Runnable {
    final MorseCode owner;

    MorseResetTask(MorseCode morseCode) {
        owner = morseCode;
    }



    @Override
    public final void run() {
        // Skipped if detached by run time. Otherwise the layout is updated before the entries are
        // rebuilt and handed back.
        if (!owner.detached) {
            owner.updatePanelLayout();
            EntryList entries = owner.onDelayedUpdate(false);
            owner.playOnScreen(entries);
        }
    }
}
