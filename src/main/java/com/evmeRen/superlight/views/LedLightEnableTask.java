/*
 * Runnable that calls LEDLight.setTorchState with true for its light when run.
 */
package com.evmeRen.superlight.views;

final class LedLightEnableTask implements Runnable {
    final LEDLight light;

    LedLightEnableTask(LEDLight ledLight) {
        light = ledLight;
    }



    @Override
    public final void run() {
        LEDLight.setTorchState(light, true);
    }
}
