/*
 * Keeps one BaseLight and passes it, with each new checked value, to the static
 * setBatteryTempPreference. The button argument is unused, so every switch it is attached to
 * drives this light.
 */
package com.evmeRen.superlight.views;

import android.widget.CompoundButton;

/**
 * Forwards the switch's checked state to BaseLight.setBatteryTempPreference for this light.
 */
final class BaseLightBatteryTempSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final BaseLight light;

	BaseLightBatteryTempSwitchListener(final BaseLight light) {
		this.light = light;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		BaseLight.setBatteryTempPreference(light, isChecked);
	}
}
