package com.evmeRen.superlight.views;

import android.widget.CompoundButton;

/**
 * The switch's checked state is passed straight on as the light's brightness-control setting ("dis_bri").
 */
final class BaseLightStateListener implements CompoundButton.OnCheckedChangeListener {
	final BaseLight light;

	BaseLightStateListener(final BaseLight light) {
		this.light = light;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		light.setBrightnessControlShown(isChecked);
	}
}
