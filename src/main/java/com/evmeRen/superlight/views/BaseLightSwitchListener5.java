package com.evmeRen.superlight.views;

import android.widget.CompoundButton;

/**
 * Forwards the switch's checked state to BaseLight.setBatteryTempPreference for this light.
 */
final class BaseLightSwitchListener5 implements CompoundButton.OnCheckedChangeListener {
	final BaseLight light;

	BaseLightSwitchListener5(final BaseLight light) {
		this.light = light;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		BaseLight.setBatteryTempPreference(light, isChecked);
	}
}
