/*
 * Posted by SettingsView.updateLabelPadding after it changes a label's padding. It redraws that
 * row's label and skips rows whose label was already released.
 */
package com.evmeRen.misc.settings;

final class SettingsInvalidateTask implements Runnable {
	
	final SettingsItem row;
    final SettingsView owner;

    SettingsInvalidateTask(SettingsView view, SettingsItem item) {
        owner = view;
        row = item;
    }

    @Override
    public final void run() {
        if (row.textView != null) {
            row.textView.invalidate();
        }
    }

}
