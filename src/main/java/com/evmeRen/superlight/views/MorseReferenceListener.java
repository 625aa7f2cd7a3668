/*
 * Checkbox listener that saves the reference flag under "ref" and then shows or hides the Morse
 * legend to match.
 */
package com.evmeRen.superlight.views;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.evmeRen.helper.PrefsHelper;

final class MorseReferenceListener implements CompoundButton.OnCheckedChangeListener {
    final MorseCode owner;
    final SharedPreferences prefs;
    MorseReferenceListener(MorseCode morseCode, SharedPreferences preferences) {
        owner = morseCode;
        prefs = preferences;
    }



    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Update the settings
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ref", isChecked);
        PrefsHelper.applyEditor(editor);
        // The legend follows the new checked state directly: true shows it, false hides it.
        owner.setLegendShown(isChecked);
    }
}
