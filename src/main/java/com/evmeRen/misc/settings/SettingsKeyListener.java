package com.evmeRen.misc.settings;

import android.view.KeyEvent;
import android.view.View;

/**
 * Re-enables full measuring when the spinner is activated from keys.
 */
final class SettingsKeyListener implements View.OnKeyListener {
	
    final SettingsView owner;

    SettingsKeyListener(SettingsView view) {
        owner = view;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (keyCode) {
        // 23 is KEYCODE_DPAD_CENTER and 66 is KEYCODE_ENTER. Returning false lets the spinner
        // handle the key.
        case 23://DPAD_CENTER
        case 66://ENTER
            owner.measurePasses = 0;
            break;
        }
        return false;
    }

}
