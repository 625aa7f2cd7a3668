/*
 * Holds the settings view and two strings fixed at construction, so every click repeats the same
 * call with the same arguments; the view that was clicked is ignored.
 */
package com.evmeRen.superlight.views;

import android.view.View;

/**
 * Opens a link through BaseOverlayView.showShareDialog, passing primary and secondary unchanged.
 */
final class LinkClickListener implements View.OnClickListener {
	final String primary;
	final String secondary;
	final BaseOverlayView settings;

	LinkClickListener(final BaseOverlayView settings, final String primary, final String secondary) {
		this.settings = settings;
		this.primary = primary;
		this.secondary = secondary;
	}

	@Override
	public final void onClick(View view) {
		BaseOverlayView.showShareDialog(settings, primary, secondary);
	}
}
