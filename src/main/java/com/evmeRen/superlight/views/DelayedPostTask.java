package com.evmeRen.superlight.views;

/**
 * Posts PanelCloseTask so it runs on a later queue pass, not immediately.
 */
final class DelayedPostTask implements Runnable {
	final BaseOverlayView overlay;
	
	DelayedPostTask(BaseOverlayView base) {
		this.overlay = base;
	}
	
	@Override
	public final void run() {
		overlay.post(new PanelCloseTask(this));
	}
}
