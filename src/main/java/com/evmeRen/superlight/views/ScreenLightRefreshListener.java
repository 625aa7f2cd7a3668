/*
 * Click listener that shows the screen light's controls again and then schedules them to fade,
 * passing false to scheduleFade.
 */
package com.evmeRen.superlight.views;

import android.view.View;

final class ScreenLightRefreshListener implements View.OnClickListener {
    final ScreenLight owner;

    ScreenLightRefreshListener(ScreenLight screenLight) {
        owner = screenLight;
    }



    @Override
    public final void onClick(View v) {
        owner.showControls();
        owner.scheduleFade(false);
    }
}
