/*
 * On selection, the chosen item is cast to ColorChoice, and its color field is stored as the int
 * preference "settings_screen_orientation". The same value is then passed to the host activity's
 * setRequestedOrientation. Every adapter item must therefore be a ColorChoice, or the cast throws
 * ClassCastException.
 */
package com.evmeRen.superlight.views;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.evmeRen.helper.PrefsHelper;
import com.evmeRen.superlight.misc.ColorChoice;

final class OrientationSelectListener implements AdapterView.OnItemSelectedListener {
	final SharedPreferences prefs;
	final BaseOverlayView settings;

	OrientationSelectListener(final BaseOverlayView settings, final SharedPreferences preferences) {
		this.settings = settings;
		prefs = preferences;
	}

	@Override
	public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
		ColorChoice colorChoice = (ColorChoice) parent.getItemAtPosition(position);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("settings_screen_orientation", colorChoice.color);
		PrefsHelper.applyEditor(editor);
		settings.host.getActivity().setRequestedOrientation(colorChoice.color);
	}

	/**
	 * Clearing the selection leaves the stored value and the activity's orientation unchanged.
	 */
	@Override
	public final void onNothingSelected(final AdapterView<?> parent) {
	}
}
