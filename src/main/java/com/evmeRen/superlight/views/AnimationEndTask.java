/*
 * Releases the panel layers of the overlay found through the listener's start task and its
 * starter.
 */
package com.evmeRen.superlight.views;

final class AnimationEndTask implements Runnable {
	final PanelShowAnimationListener listener;
	
	AnimationEndTask(PanelShowAnimationListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		BaseOverlayView.releasePanelLayers(listener.startTask.starter.overlay);
	}
}
