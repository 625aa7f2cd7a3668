/*
 * Keeps one BaseLight and gives it, with each new checked value, to the static
 * setVibrationPreference. The switch that fired is ignored, so every switch it is attached to
 * drives this light.
 */
package com.evmeRen.superlight.views;

import android.widget.CompoundButton;

/**
 * Forwards the switch's checked state to BaseLight.setVibrationPreference for this light.
 */
final class BaseLightVibrationSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final BaseLight light;

	BaseLightVibrationSwitchListener(final BaseLight light) {
		this.light = light;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		BaseLight.setVibrationPreference(light, isChecked);
	}
}
