/*
 * Click listener that moves the light to its next timer preset on every click.
 */
package com.evmeRen.superlight.views;

import android.view.View;

final class LightClickListener implements View.OnClickListener {
	final BaseLight light;
	
	LightClickListener(BaseLight base) {
		this.light = base;
	}
	
	public final void onClick(View v) {
		light.nextTimerPreset();
	}
}
