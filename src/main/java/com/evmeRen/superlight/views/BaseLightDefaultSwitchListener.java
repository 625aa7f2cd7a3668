/*
 * Holds one BaseLight and hands it, with the new checked value, to the static setDefaultPreference
 * on every change. The firing switch is not consulted, so all attached switches drive this light.
 */
package com.evmeRen.superlight.views;

import android.widget.CompoundButton;

/**
 * Forwards the switch's checked state to BaseLight.setDefaultPreference for this light.
 */
final class BaseLightDefaultSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final BaseLight light;

	BaseLightDefaultSwitchListener(final BaseLight light) {
		this.light = light;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		BaseLight.setDefaultPreference(light, isChecked);
	}
}
