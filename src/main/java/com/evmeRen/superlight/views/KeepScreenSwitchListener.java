/*
 * Each check change stores the switch state under the boolean preference "settings_ks" and applies
 * it through PrefsHelper. It then passes the new value, with the context, to TorchMode.refresh.
 * The refresh call comes only after the write has been handed to PrefsHelper.
 */
package com.evmeRen.superlight.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.evmeRen.helper.PrefsHelper;
import com.evmeRen.superlight.brightness.TorchMode;

final class KeepScreenSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final SharedPreferences prefs;
	final Context context;
	final BaseOverlayView settings;

	KeepScreenSwitchListener(final BaseOverlayView settings, final SharedPreferences preferences, final Context context) {
		this.settings = settings;
		prefs = preferences;
		this.context = context;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("settings_ks", isChecked);
		PrefsHelper.applyEditor(editor);
		settings.getPanelItem(2);
		TorchMode.refresh(context, isChecked);
	}
}
