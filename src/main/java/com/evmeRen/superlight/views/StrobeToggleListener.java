package com.evmeRen.superlight.views;

import android.widget.CompoundButton;

/**
 * Checkbox listener that posts a StrobeToggleTask with the new checked state, so no work is done
 * inside the callback itself.
 */
final class StrobeToggleListener implements CompoundButton.OnCheckedChangeListener {

    final StrobeLight owner;

    StrobeToggleListener(StrobeLight strobeLight) {
        owner = strobeLight;
    }



    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.post(new StrobeToggleTask(this, isChecked));
    }
}
