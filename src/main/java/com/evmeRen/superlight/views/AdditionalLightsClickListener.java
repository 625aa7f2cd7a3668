/*
 * Click handler for the additional-lights header's OK button: it asks the AdditionalLights to
 * dismiss its overlay, and does nothing when lights is null.
 */
package com.evmeRen.superlight.views;

import android.view.View;

final class AdditionalLightsClickListener implements View.OnClickListener {
	final AdditionalLightsHeader panel;
	final AdditionalLights lights;

	AdditionalLightsClickListener(final AdditionalLightsHeader panel, final AdditionalLights lights) {
		this.panel = panel;
		this.lights = lights;
	}

	@Override
	public final void onClick(final View view) {
		if (lights != null) {
			lights.dismissOverlay();
		}
	}
}
