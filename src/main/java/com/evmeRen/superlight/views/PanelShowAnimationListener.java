/*
 * On animation end, follows the AnimationStartTask's starter to its overlay and posts an
 * AnimationEndTask on that overlay's settingsView.
 */
package com.evmeRen.superlight.views;

import android.view.animation.Animation;

/**
 * End listener for the legacy panel animation; only the end is handled.
 */
final class PanelShowAnimationListener implements Animation.AnimationListener {
	final AnimationStartTask startTask;
	
	PanelShowAnimationListener(AnimationStartTask task) {
		this.startTask = task;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		// settingsView is read when the animation ends. If it is null by then, nothing is posted
		// and the end step is skipped.
		if (startTask.starter.overlay.settingsView != null) {
			startTask.starter.overlay.settingsView.post(new AnimationEndTask(this));
		}
	}
	
	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public final void onAnimationStart(Animation animation) {
	}
	
	}
