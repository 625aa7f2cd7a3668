package com.evmeRen.superlight.views;

final class LedLightDisableTask implements Runnable {
    final LEDLight light;
    LedLightDisableTask(LEDLight ledLight) {
        light = ledLight;
    }



    @Override
    public final void run() {
        // Passes false, the counterpart of the two enable tasks.
        LEDLight.setTorchState(light, false);
    }
}
