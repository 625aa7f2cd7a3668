/*
 * Handles the plugin icons switch: each toggle writes the new state under "settings_picons"
 * through PrefsHelper, then walks the entries of the host's view factory and calls
 * BaseOverlayView.sendPluginUpdate with the context, each non-local entry's ref name and the same
 * flag.
 */
package com.evmeRen.superlight.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.evmeRen.helper.PrefsHelper;
import com.evmeRen.superlight.ui.db.DataEntry;

import java.util.ArrayList;

/**
 * Stores the plugin icons switch state, then sends every plugin entry the new value.
 */
final class PluginIconsSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final SharedPreferences prefs;
	final BaseOverlayView settings;
	final Context context;

	PluginIconsSwitchListener(final BaseOverlayView settings, final SharedPreferences preferences, final Context context) {
		this.settings = settings;
		prefs = preferences;
		this.context = context;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("settings_picons", isChecked);
		PrefsHelper.applyEditor(editor);

		// The list is fetched again on every toggle, so entries added after this listener was
		// built are still reached.
		final ArrayList<DataEntry> entries = settings.getHost().getViewFactory().getEntries();

		// Local entries are skipped, and an empty list sends nothing; the preference is written
		// before any update goes out.
		for (DataEntry dataEntry : entries) {
			if (!dataEntry.isLocal())
				BaseOverlayView.sendPluginUpdate(context, dataEntry.getRefName(), isChecked);
		}
	}
}
