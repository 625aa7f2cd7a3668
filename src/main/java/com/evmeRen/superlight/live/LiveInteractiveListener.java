/*
 * Stores the interactive switch through LiveModel.setInteractive, which also turns touch handling
 * on or off for this model and the running service's model.
 */
package com.evmeRen.superlight.live;

import android.widget.CompoundButton;

/** Enables or disables interactive mode. */
final class LiveInteractiveListener implements CompoundButton.OnCheckedChangeListener {
	final LiveActivity activity;

	final LiveModel model;

	LiveInteractiveListener(final LiveActivity act, final LiveModel mod) {
		this.activity = act;
		this.model = mod;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton button,
			final boolean checked) {
		this.model.setInteractive(checked);
	}
}
