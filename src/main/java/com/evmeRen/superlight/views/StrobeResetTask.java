package com.evmeRen.superlight.views;

import com.evmeRen.superlight.misc.EntryList;

final class StrobeResetTask implements Runnable {
    final StrobeLight owner;
    StrobeResetTask(StrobeLight strobeLight) {
        owner = strobeLight;
    }



    @Override
    public final void run() {
        // Skipped while callbacks are suppressed. Otherwise the torch strobe is stopped before the
        // screen entries are built and played.
        if (!owner.suppressCallbacks) {
            owner.stopTorchStrobe();
            EntryList entries = StrobeLight.buildScreenEntries(owner);
            StrobeLight.startScreenStrobe(owner, entries);
        }
    }
}
