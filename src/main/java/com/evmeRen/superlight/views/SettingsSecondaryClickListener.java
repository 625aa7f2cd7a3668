/*
 * On click, calls BaseOverlayView.toggleSettings with the settings view and its sideButton field,
 * read at click time rather than at construction.
 */
package com.evmeRen.superlight.views;

import android.view.View;

final class SettingsSecondaryClickListener implements View.OnClickListener {
	final BaseOverlayView settings;

	SettingsSecondaryClickListener(final BaseOverlayView settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		BaseOverlayView.toggleSettings(settings, settings.sideButton);
	}
}
