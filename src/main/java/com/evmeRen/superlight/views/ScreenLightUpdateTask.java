/*
 * Runnable that turns the screen light on. It passes true as the first argument only when the
 * layout mode is 2.
 */
package com.evmeRen.superlight.views;

final class ScreenLightUpdateTask implements Runnable {
    final ScreenLight owner;

    ScreenLightUpdateTask(ScreenLight screenLight) {
        owner = screenLight;
    }



    @Override
    public final void run() {
        owner.turnOn(owner.getLayoutMode() == 2, false);
    }
}
