package com.evmeRen.superlight.views;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.evmeRen.helper.PrefsHelper;
import com.evmeRen.misc.settings.SettingsView;

/**
 * Checkbox listener that saves the random flag under "rand" and updates the color row in the
 * settings. The color row is disabled while random is on.
 */
final class StrobeRandomListener implements CompoundButton.OnCheckedChangeListener {
    final StrobeLight owner;
    final SharedPreferences prefs;
    final SettingsView settings;
    StrobeRandomListener(StrobeLight strobeLight, SharedPreferences preferences, SettingsView settingsView) {
        owner = strobeLight;
        prefs = preferences;
        settings = settingsView;
    }



    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Update the settings
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("rand", isChecked);
        PrefsHelper.applyEditor(editor);
        // The state is inverted: checked disables the item at owner.colorItemIndex, and unchecked
        // enables it again.
        settings.setItemEnabled(owner.colorItemIndex, !isChecked);
    }
}
