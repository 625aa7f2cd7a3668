/*
 * Runnable that calls LEDLight.setTorchState with false for its light each time it runs.
 */
package com.evmeRen.superlight.views;

final class LedLightDisableTask implements Runnable {
    final LEDLight light;
    LedLightDisableTask(LEDLight ledLight) {
        light = ledLight;
    }



    @Override
    public final void run() {
        // Passes false, the counterpart of LedLightEnableTask.
        LEDLight.setTorchState(light, false);
    }
}
