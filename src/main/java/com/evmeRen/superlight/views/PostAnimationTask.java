/*
 * If the overlay has a settings view, posts a ViewResetTask to it so the panel layers are released
 * later.
 */
package com.evmeRen.superlight.views;

final class PostAnimationTask implements Runnable {
	final AnimationStartTask startTask;
	
	PostAnimationTask(AnimationStartTask task) {
		this.startTask = task;
	}
	
	@Override
	public final void run() {
		if (startTask.starter.overlay.settingsView != null) {
			startTask.starter.overlay.settingsView.post(new ViewResetTask(this));
		}
	}
}
