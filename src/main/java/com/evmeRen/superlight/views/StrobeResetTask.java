package com.evmeRen.superlight.views;

import com.evmeRen.superlight.misc.EntryList;

final class StrobeResetTask implements Runnable {
    final StrobeLight owner;
    StrobeResetTask(StrobeLight strobeLight) {
        owner = strobeLight;
    }



    @Override
    public final void run() {
        // Skipped while callbacks are suppressed. Otherwise the container is created before the
        // entries are built and handed back.
        if (!owner.suppressCallbacks) {
            owner.createContainer();
            EntryList entries = StrobeLight.buildScreenEntries(owner);
            StrobeLight.startScreenStrobe(owner, entries);
        }
    }
}
