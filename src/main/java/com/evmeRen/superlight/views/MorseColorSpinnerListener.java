/*
 * Spinner listener that saves the chosen item's color under "color" in the given preferences each
 * time an item is picked. No call reaches the Morse code view here, unlike the mode listener.
 */
package com.evmeRen.superlight.views;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.evmeRen.helper.PrefsHelper;
import com.evmeRen.superlight.misc.ColorChoice;

final class MorseColorSpinnerListener implements AdapterView.OnItemSelectedListener {
    final MorseCode owner;
    final SharedPreferences prefs;

    MorseColorSpinnerListener(MorseCode morseCode, SharedPreferences preferences) {
        owner = morseCode;
        prefs = preferences;
    }



    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // The adapter must hold ColorChoice items; any other type makes this cast throw
        // ClassCastException.
        final ColorChoice colorChoice = (ColorChoice) parent.getItemAtPosition(position);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("color", colorChoice.color);
        PrefsHelper.applyEditor(editor);
    }



    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
