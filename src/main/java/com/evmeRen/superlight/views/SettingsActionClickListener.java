/*
 * Holds only the settings view given at construction; the clicked view is ignored, and the same
 * BaseOverlayView is passed on every click.
 */
package com.evmeRen.superlight.views;

import android.view.View;

/**
 * Forwards clicks to BaseOverlayView.showShareChooser.
 */
final class SettingsActionClickListener implements View.OnClickListener {
	final BaseOverlayView settings;

	SettingsActionClickListener(final BaseOverlayView settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		BaseOverlayView.showShareChooser(settings);
	}
}
