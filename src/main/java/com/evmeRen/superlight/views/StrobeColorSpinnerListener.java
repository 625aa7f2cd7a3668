/*
 * Spinner listener that saves the selected ColorChoice's color under "color" each time the strobe
 * color spinner picks an item.
 */
package com.evmeRen.superlight.views;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.evmeRen.helper.PrefsHelper;
import com.evmeRen.superlight.misc.ColorChoice;

final class StrobeColorSpinnerListener implements AdapterView.OnItemSelectedListener {
    final StrobeLight owner;
    final SharedPreferences prefs;

    StrobeColorSpinnerListener(StrobeLight strobeLight, SharedPreferences preferences) {
        owner = strobeLight;
        prefs = preferences;
    }



    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        // The adapter must hold ColorChoice items; any other type makes this cast throw
        // ClassCastException.
        final ColorChoice colorChoice = (ColorChoice) adapterView.getItemAtPosition(position);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("color", colorChoice.color);
        PrefsHelper.applyEditor(editor);
    }

    /**
     * When nothing is selected, the stored color stays as it was.
     */
    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
