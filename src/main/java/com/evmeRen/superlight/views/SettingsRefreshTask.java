/*
 * When run, clears the settings view's busy state and then shows its panel, in that order.
 */
package com.evmeRen.superlight.views;

final class SettingsRefreshTask implements Runnable {
	final BaseOverlayView settings;

	SettingsRefreshTask(final BaseOverlayView settings) {
		this.settings = settings;
	}

	@Override
	public final void run() {
		BaseOverlayView.clearBusy(settings);
		settings.showPanel();
	}
}
