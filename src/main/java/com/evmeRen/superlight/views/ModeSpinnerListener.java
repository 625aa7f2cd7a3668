/*
 * Spinner listener that saves the chosen mode under "mode", applies it to the Morse code view and
 * enables or disables one dependent settings row. The selected item's color field serves as the
 * mode value.
 */
package com.evmeRen.superlight.views;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.evmeRen.helper.PrefsHelper;
import com.evmeRen.misc.settings.SettingsView;
import com.evmeRen.superlight.misc.ColorChoice;

final class ModeSpinnerListener implements AdapterView.OnItemSelectedListener {

    final MorseCode owner;
    final SharedPreferences prefs;
    final SettingsView settings;
    ModeSpinnerListener(MorseCode morseCode, final SharedPreferences mainSettings, final SettingsView settingsView) {
        owner = morseCode;
        prefs = mainSettings;
        settings = settingsView;
    }



    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        // The adapter must hold ColorChoice items, or this cast throws ClassCastException.
        final ColorChoice colorChoice = (ColorChoice) adapterView.getItemAtPosition(position);
        final SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("mode", colorChoice.color);
        PrefsHelper.applyEditor(editor);
        owner.setMode(colorChoice.color);
        // Mode 1 disables the row at owner.settingsIndex. Any other value enables it, for example
        // 0 or 2.
        settings.setItemEnabled(owner.settingsIndex, colorChoice.color != 1);
    }



    @Override
    public final void onNothingSelected(AdapterView parent) {

    }
}
