/*
 * Keeps one BaseLight and passes it, with each new checked value, to the static
 * setBatteryLevelPreference. The switch that fired is ignored, so every attached switch drives
 * this light.
 */
package com.evmeRen.superlight.views;

import android.widget.CompoundButton;

/**
 * Forwards the switch's checked state to BaseLight.setBatteryLevelPreference for this light.
 */
final class BaseLightBatteryLevelSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final BaseLight light;

	BaseLightBatteryLevelSwitchListener(final BaseLight light) {
		this.light = light;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		BaseLight.setBatteryLevelPreference(light, isChecked);
	}
}
