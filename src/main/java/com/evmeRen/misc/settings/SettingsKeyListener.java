/*
 * Key listener for spinner rows. A center or enter press resets the owner's measurePasses counter,
 * so SettingsView.onMeasure runs full measure passes again after the spinner reacts.
 */
package com.evmeRen.misc.settings;

import android.view.KeyEvent;
import android.view.View;

final class SettingsKeyListener implements View.OnKeyListener {
	
    final SettingsView owner;

    SettingsKeyListener(SettingsView view) {
        owner = view;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Returning false lets the spinner handle the key.
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            owner.measurePasses = 0;
            break;
        }
        return false;
    }

}
