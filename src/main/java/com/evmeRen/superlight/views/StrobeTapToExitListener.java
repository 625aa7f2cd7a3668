/*
 * Persists the strobe tap-to-exit switch: every change writes the checked flag under "tte" in the
 * given preferences and hands the editor to PrefsHelper.applyEditor.
 */
package com.evmeRen.superlight.views;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.evmeRen.helper.PrefsHelper;

final class StrobeTapToExitListener implements CompoundButton.OnCheckedChangeListener {
    final StrobeLight owner;
    final SharedPreferences prefs;
    /**
     * Both arguments are stored as given; prefs must be non-null before the first toggle, since
     * onCheckedChanged calls edit on it.
     */
    StrobeTapToExitListener(StrobeLight strobeLight, SharedPreferences preferences) {
        owner = strobeLight;
        prefs = preferences;
    }



    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final SharedPreferences.Editor editor = prefs.edit();
        // Only the preference changes. Nothing on the owner is called, so the flag takes effect
        // wherever "tte" is next read.
        editor.putBoolean("tte", isChecked);
        PrefsHelper.applyEditor(editor);
    }
}
