/*
 * Click listener that moves the LED light to its next level by calling LEDLight.cycleLevel on each
 * click.
 */
package com.evmeRen.superlight.views;

import android.view.View;

final class LedLightClickListener implements View.OnClickListener {
    final LEDLight light;

    LedLightClickListener(LEDLight ledLight) {
        light = ledLight;
    }



    @Override
    public final void onClick(View v) {
        LEDLight.cycleLevel(light);
    }
}
