/*
 * Runnable that turns the torch strobe on or off to match the stored checked state, unless the
 * strobe light suppresses callbacks when the task runs.
 */
package com.evmeRen.superlight.views;

final class StrobeToggleTask implements Runnable {
    final StrobeToggleListener listener;
    final boolean checked;

    StrobeToggleTask(StrobeToggleListener strobeToggleListener, boolean isChecked) {
        listener = strobeToggleListener;
        checked = isChecked;
    }



    @Override
    public final void run() {
        if (!listener.owner.suppressCallbacks) {
            StrobeLight.setTorchStrobe(listener.owner, checked);
        }
    }
}
