/*
 * Persists a switch's state: each check change writes the new value as the boolean preference
 * "settings_ask_exit" and hands the editor to PrefsHelper.applyEditor to save it. Nothing else
 * reacts here, so whatever reads that key decides the effect.
 */
package com.evmeRen.superlight.views;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.evmeRen.helper.PrefsHelper;

final class AskExitSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final SharedPreferences prefs;
	final BaseOverlayView settings;

	AskExitSwitchListener(final BaseOverlayView settings, final SharedPreferences preferences) {
		this.settings = settings;
		prefs = preferences;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("settings_ask_exit", isChecked);
		PrefsHelper.applyEditor(editor);
	}
}
