/*
 * Writes the fullscreen switch state into the daydream settings, where DaydreamService reads it
 * the next time it attaches to a window.
 */
package com.evmeRen.superlight.daydream;

import android.widget.CompoundButton;

/** Enables or disables full screen. */
final class FullscreenListener implements CompoundButton.OnCheckedChangeListener {
	final DaydreamActivity activity;
	final DaydreamSettings settings;

	FullscreenListener(final DaydreamActivity act,
			final DaydreamSettings sets) {
		activity = act;
		settings = sets;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton button,
			final boolean checked) {
		settings.setFullscreen(checked);
	}
}
