/*
 * Stores the automatic color change switch. When the switch is turned on with fewer than two
 * colors, it opens the color dialog so more colors can be added, because the change needs at least
 * two.
 */
package com.evmeRen.superlight.live;

import android.widget.CompoundButton;

/** Enables or disables color change. */
final class ColorChangeListener implements CompoundButton.OnCheckedChangeListener {
	final LiveActivity activity;

	final LiveModel model;

	ColorChangeListener(final LiveActivity act, final LiveModel mod) {
		this.activity = act;
		this.model = mod;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton button,
			final boolean checked) {
		this.model.setChangeColors(checked);

		// Color change needs at least two colors
		if (checked && this.model.colorCount() < 2) {
			this.activity.getSettingsBinder().showColorDialog(
					this.activity, this.activity, this.model);
		}
	}
}
