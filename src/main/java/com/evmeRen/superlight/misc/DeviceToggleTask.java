/*
 * Runnable that carries one on/off value and applies it to a StrobeController's device when the
 * handler runs it.
 */
package com.evmeRen.superlight.misc;

final class DeviceToggleTask implements Runnable {
    final boolean enabled;
    final StrobeController owner;

    DeviceToggleTask(final StrobeController controller, final boolean enabled) {
        owner = controller;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        StrobeController.applyDeviceState(owner, enabled);
    }
}
