package com.evmeRen.superlight.views;

final class LedLightDelayedEnableTask implements Runnable {
    final LEDLight light;
    LedLightDelayedEnableTask(LEDLight ledLight) {
        light = ledLight;
    }



    @Override
    public final void run() {
        // Makes the same call with true as LedLightEnableTask.
        LEDLight.setTorchState(light, true);
    }
}
