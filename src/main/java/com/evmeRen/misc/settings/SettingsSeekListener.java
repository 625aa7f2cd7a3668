/*
 * Wraps a row's own seek listener for seek-bar rows that display their value. Each progress change
 * first rewrites the label's value line through SettingsView.updateValueText and then forwards the
 * call. The tracking callbacks are passed through unchanged. When the row has no listener, only
 * the label update happens.
 */
package com.evmeRen.misc.settings;

import android.widget.SeekBar;

final class SettingsSeekListener
        implements SeekBar.OnSeekBarChangeListener {
    final SettingsView owner;
    final SettingsItem row;

    SettingsSeekListener(SettingsView view, SettingsItem item) {
        owner = view;
        row = item;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
            boolean isUser) {
        SettingsView.updateValueText(row, progress + "");
        if (row.seekListener != null) {
            row.seekListener.onProgressChanged(seekBar, progress,
                    isUser);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        if (row.seekListener != null) {
            row.seekListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (row.seekListener != null) {
            row.seekListener.onStopTrackingTouch(seekBar);
        }
    }

}
