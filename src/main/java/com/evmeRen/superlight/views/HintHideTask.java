/*
 * Posted by LightSourcesHintView to hide its current source button; it does nothing if the hint
 * view has already cleared sourceView.
 */
package com.evmeRen.superlight.views;

final class HintHideTask implements Runnable {
	final LightSourcesHintView hintView;

	HintHideTask(final LightSourcesHintView view) {
		hintView = view;
	}

	@Override
	public final void run() {
		if (hintView.sourceView != null) {
			hintView.sourceView.hide(true, false);
		}
	}
}
