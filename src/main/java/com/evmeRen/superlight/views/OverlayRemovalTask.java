/*
 * Captures the overlay and the layout at construction and passes both, unchanged, to the static
 * finishOverlayRemoval when run. Whoever runs or posts it decides when that happens.
 */
package com.evmeRen.superlight.views;

import android.widget.RelativeLayout;

/**
 * Defers BaseOverlayView.finishOverlayRemoval for the given layout until this runnable executes.
 */
final class OverlayRemovalTask implements Runnable {
	final RelativeLayout layout;
	final BaseOverlayView settings;

	OverlayRemovalTask(final BaseOverlayView settings, final RelativeLayout relativeLayout) {
		this.settings = settings;
		layout = relativeLayout;
	}

	@Override
	public final void run() {
		BaseOverlayView.finishOverlayRemoval(settings, layout);
	}
}
