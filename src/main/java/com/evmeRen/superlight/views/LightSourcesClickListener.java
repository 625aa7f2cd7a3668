/*
 * Click handler for the light-sources hint's OK button: it asks the LightSources to dismiss its
 * overlay, and does nothing when no LightSources was supplied.
 */
package com.evmeRen.superlight.views;

import android.view.View;

final class LightSourcesClickListener implements View.OnClickListener {
	final LightSourcesHintView hintView;
	final LightSources sources;

	LightSourcesClickListener(final LightSourcesHintView view, final LightSources sources) {
		hintView = view;
		this.sources = sources;
	}

	@Override
	public final void onClick(View view) {
		if (sources != null) {
			sources.dismissOverlay();
		}
	}
}
