/*
 * Posted by LightSourcesHintView during the slide to drag the source button horizontally by the
 * hint's offset; the vertical drag is always zero.
 */
package com.evmeRen.superlight.views;

final class HintScrollTask implements Runnable {
	final LightSourcesHintView hintView;
	final float offset;
	final float baseOffset;

	HintScrollTask(final LightSourcesHintView view, final float scrollOffset) {
		hintView = view;
		baseOffset = 0;
		offset = scrollOffset;
	}

	@Override
	public final void run() {
		if (hintView.sourceView != null) {
			// Example: an offset of -120 becomes a drag of 120 in left-to-right layouts and stays
			// -120 in mirrored ones; the int cast truncates toward zero.
			float selectedOffset = hintView.mirrored ? offset : offset * -1;
			hintView.sourceView.dragBy((int) selectedOffset, (int) baseOffset, false);
		}
	}
}
