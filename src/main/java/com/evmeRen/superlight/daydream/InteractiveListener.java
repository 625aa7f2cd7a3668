/*
 * Handles the interactive switch by storing the flag and also updating the preview view right
 * away, so touches on the settings screen follow the switch without a reload.
 */
package com.evmeRen.superlight.daydream;

import android.widget.CompoundButton;

/** Enables or disables interactive mode. */
final class InteractiveListener implements CompoundButton.OnCheckedChangeListener {
	final DaydreamActivity activity;
	final DaydreamSettings settings;
	final DaydreamView view;

	InteractiveListener(final DaydreamActivity act,
			final DaydreamSettings sets, final DaydreamView v) {
		activity = act;
		settings = sets;
		view = v;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton button,
			final boolean checked) {
		settings.setInteractive(checked);
		view.setInteractive(checked);
	}
}
