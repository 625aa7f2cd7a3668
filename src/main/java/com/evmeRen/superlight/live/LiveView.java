/*
 * Settings layout for the live wallpaper, adding nothing to SettingsLayout.
 */
package com.evmeRen.superlight.live;

import android.content.Context;

import com.evmeRen.superlight.views.colorpicker.SettingsLayout;

/** Displays the settings screen. */
public final class LiveView extends SettingsLayout {
	public LiveView(final Context context) {
		super(context);
	}
}
