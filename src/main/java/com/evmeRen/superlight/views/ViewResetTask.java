/*
 * Releases the panel layers of the overlay reached through the post-animation task's chain.
 */
package com.evmeRen.superlight.views;

final class ViewResetTask implements Runnable {
	final PostAnimationTask postTask;
	
	ViewResetTask(PostAnimationTask task) {
		this.postTask = task;
	}
	
	@Override
	public final void run() {
		BaseOverlayView.releasePanelLayers(postTask.startTask.starter.overlay);
	}
}
