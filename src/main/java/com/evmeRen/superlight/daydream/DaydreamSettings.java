package com.evmeRen.superlight.daydream;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmeRen.helper.PrefsHelper;
import com.evmeRen.superlight.misc.DensityFactory;
import com.evmeRen.superlight.views.colorpicker.ColorController;

/** Controls the daydream model. */
public final class DaydreamSettings extends ColorController {
	public DaydreamSettings(final Context context) {
		// Daydream data uses the "daydream_db" database and "daydream" preferences, so it is kept
		// apart from the live wallpaper's data.
		super(context, DensityFactory.createForDisplay(context),
				"daydream_db", PrefsHelper.getNamedPreferences(context,
				"daydream"));
	}

	@Override
	protected final boolean defaultMoodEnabled() {
		return true;
	}

	public final void setInteractive(final boolean interactive) {
		final SharedPreferences.Editor e = this.getPrefs().edit();
		// The key must match isInteractive's key, or the switch state is lost.
		e.putBoolean("interactive", interactive);
		PrefsHelper.applyEditor(e);
	}

	/** Determines whether interactive mode is enabled. */
	public final boolean isInteractive() {
		// Defaults to false when nothing has been stored.
		return this.getPrefs().getBoolean("interactive", false);
	}

	public final void setFullscreen(final boolean full) {
		final SharedPreferences.Editor e = this.getPrefs().edit();
		e.putBoolean("fullscreen", full);
		PrefsHelper.applyEditor(e);
	}

	/** Determines whether full screen is enabled. */
	public final boolean isFullscreen() {
		// Defaults to false when nothing has been stored.
		return this.getPrefs().getBoolean("fullscreen", false);
	}

	public final void setHighBrightness(final boolean high) {
		final SharedPreferences.Editor e = this.getPrefs().edit();
		e.putBoolean("highbrightness", high);
		PrefsHelper.applyEditor(e);
	}

	/** Determines whether high brightness is enabled. */
	public final boolean isHighBrightness() {
		// Unlike the other flags, this one defaults to true.
		return this.getPrefs().getBoolean("highbrightness", true);
	}
}
