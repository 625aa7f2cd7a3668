package com.evmeRen.superlight.daydream;

import com.evmeRen.misc.settings.SettingsView;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.views.colorpicker.BaseSettingsActivity;
import com.evmeRen.superlight.views.colorpicker.ColorController;
import com.evmeRen.superlight.views.colorpicker.SettingsLayout;

/** Settings for the daydream. */
public class DaydreamActivity extends BaseSettingsActivity {

	@Override
	protected final ColorController createBackdrop() {
		return new DaydreamSettings(this);
	}

	@Override
	protected final SettingsLayout createLayout() {
		return new DaydreamView(this, (DaydreamSettings) getBackdrop());
	}

	@Override
	protected final void attachSettings(final SettingsView settings) {
		settings.addTextItem(getString(R.string.set_mi));

		final DaydreamSettings sets = (DaydreamSettings) getBackdrop();
		final DaydreamView lps = (DaydreamView) getLayout();
		// The view gets the stored "interactive" flag before the switch is built, so touch
		// handling matches the switch's initial state.
		final boolean interactive = sets.isInteractive();
		lps.setInteractive(interactive);
		settings.addSwitchItem(getString(R.string.cl_in), null,
							   new InteractiveListener(this, sets, lps),
							   true, interactive);

		settings.addSwitchItem(getString(R.string.cl_sf), null,
							   new FullscreenListener(this, sets),
							   true, sets.isFullscreen());

		// The "highbrightness" flag defaults to true.
		settings.addSwitchItem(getString(R.string.brc_h), null,
				new HighBrightnessListener(this, sets),
				true, sets.isHighBrightness());
	}
}
