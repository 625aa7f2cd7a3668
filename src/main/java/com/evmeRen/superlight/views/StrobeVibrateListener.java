/*
 * Checkbox listener that writes the checked state as the boolean "vibrate" preference each time
 * the strobe's vibrate box changes.
 */
package com.evmeRen.superlight.views;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.evmeRen.helper.PrefsHelper;

final class StrobeVibrateListener implements CompoundButton.OnCheckedChangeListener {

    final StrobeLight owner;
    final SharedPreferences prefs;

    StrobeVibrateListener(StrobeLight strobeLight, SharedPreferences preferences) {
        owner = strobeLight;
        prefs = preferences;
    }



    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final SharedPreferences.Editor editor = prefs.edit();
        // False is stored too, so it overwrites an earlier true rather than removing the key.
        editor.putBoolean("vibrate", isChecked);
        PrefsHelper.applyEditor(editor);
    }
}
