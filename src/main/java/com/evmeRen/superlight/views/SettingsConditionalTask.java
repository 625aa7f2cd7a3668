/*
 * When run, refreshes the settings view through BaseOverlayView.refreshState, but only while
 * settings.isActive() returns true.
 */
package com.evmeRen.superlight.views;

final class SettingsConditionalTask implements Runnable {
	final BaseOverlayView settings;

	SettingsConditionalTask(final BaseOverlayView settings) {
		this.settings = settings;
	}

	@Override
	public final void run() {
		if (settings.isActive()) {
			BaseOverlayView.refreshState(settings);
		}
	}
}
