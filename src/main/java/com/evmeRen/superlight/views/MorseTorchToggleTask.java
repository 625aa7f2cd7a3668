/*
 * Carries one checked value from MorseTorchToggleListener. When run, it passes the value to
 * onTorchToggled, reaching the MorseCode owner through the listener rather than through a field of
 * its own.
 */
package com.evmeRen.superlight.views;

final class MorseTorchToggleTask implements Runnable {
    final MorseTorchToggleListener listener;

    final boolean checked;

    MorseTorchToggleTask(MorseTorchToggleListener checkListener, boolean isChecked) {
        listener = checkListener;
        checked = isChecked;
    }



    @Override
    public final void run() {
        // The owner may have been detached between posting and running; the change is then
        // dropped.
        if (!listener.owner.detached) {
            listener.owner.onTorchToggled(checked);
        }
    }
}
