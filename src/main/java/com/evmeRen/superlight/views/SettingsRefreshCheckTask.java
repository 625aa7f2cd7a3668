/*
 * When run, starts BaseOverlayView.animateOverlayIn for the settings view, but only if
 * isInitialized() is true at that moment.
 */
package com.evmeRen.superlight.views;

final class SettingsRefreshCheckTask implements Runnable {
	final BaseOverlayView settings;

	SettingsRefreshCheckTask(final BaseOverlayView settings) {
		this.settings = settings;
	}

	@Override
	public final void run() {
		if (settings.isInitialized()) {
			BaseOverlayView.animateOverlayIn(settings);
		}
	}
}
