/*
 * Settings screen for the live wallpaper. It builds its own LiveModel and LiveView, then adds
 * switches for interactive mode and automatic color change, each starting from its stored value.
 */
package com.evmeRen.superlight.live;

import com.evmeRen.misc.settings.SettingsView;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.views.colorpicker.BaseSettingsActivity;
import com.evmeRen.superlight.views.colorpicker.ColorController;
import com.evmeRen.superlight.views.colorpicker.SettingsLayout;

/** Settings for the live wallpaper. */
public class LiveActivity extends BaseSettingsActivity {

	/**
	 * Creates a new settings instance.
	 */
	@Override
	protected final ColorController createBackdrop() {
		return new LiveModel(this);
	}

	@Override
	protected final SettingsLayout createLayout() {
		return new LiveView(this);
	}

	@Override
	protected final void attachSettings(final SettingsView settings) {
		settings.addTextItem(getString(R.string.set_mi));

		// This is the activity's own model, not LiveService.model. Its setters forward changes to
		// LiveService.model when that model exists and this one is not the service's.
		final LiveModel sets = (LiveModel) getBackdrop();
		settings.addSwitchItem(getString(R.string.cl_in), null,
				new LiveInteractiveListener(this, sets), true,
				sets.isInteractive());

		settings.addSwitchItem(getString(R.string.cl_lss),
				getString(R.string.cl_lsd),
				new ColorChangeListener(this, sets), true,
				sets.isChangeColors());
	}
}
