/*
 * Checkbox listener that writes the checked state as the boolean "vibrate" preference through
 * PrefsHelper.applyEditor each time the box changes.
 */
package com.evmeRen.superlight.views;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.evmeRen.helper.PrefsHelper;

final class MorseVibrateListener implements CompoundButton.OnCheckedChangeListener {

    final MorseCode owner;
    final SharedPreferences prefs;

    MorseVibrateListener(MorseCode morseCode, SharedPreferences preferences) {
        owner = morseCode;
        prefs = preferences;
    }



    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final SharedPreferences.Editor editor = prefs.edit();
        // Both states are stored, so an unchecked box writes false over any earlier true.
        editor.putBoolean("vibrate", isChecked);
        PrefsHelper.applyEditor(editor);
    }
}
