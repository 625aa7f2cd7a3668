/*
 * Runnable posted once from SettingsView.onSizeChanged to recompute label end padding after the
 * controls have been laid out.
 */
package com.evmeRen.misc.settings;

final class SettingsLayoutTask implements Runnable {
	
    final SettingsView owner;

    SettingsLayoutTask(SettingsView view) {
        owner = view;
    }

    @Override
    public final void run() {
        SettingsView.updateLabelPadding(owner);
    }

}
