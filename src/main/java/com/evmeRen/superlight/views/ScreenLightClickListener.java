/*
 * Click listener that calls ScreenLight.cycleLevel on its screen light on each click.
 */
package com.evmeRen.superlight.views;

import android.view.View;

final class ScreenLightClickListener implements View.OnClickListener {
    final ScreenLight owner;

    ScreenLightClickListener(ScreenLight screenLight) {
        owner = screenLight;
    }



    @Override
    public final void onClick(View v) {
        ScreenLight.cycleLevel(owner);
    }
}
