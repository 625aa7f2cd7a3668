/*
 * Touch listener for spinner rows that have a selection listener. Each touch resets the owner's
 * measurePasses so the layout measures again, and returning false leaves the event to the spinner.
 */
package com.evmeRen.misc.settings;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

final class SettingsTouchListener implements View.OnTouchListener {
    final SettingsView owner;

    SettingsTouchListener(SettingsView view) {
        owner = view;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouch(View view, MotionEvent event) {
        owner.measurePasses = 0;
        return false;
    }

}
