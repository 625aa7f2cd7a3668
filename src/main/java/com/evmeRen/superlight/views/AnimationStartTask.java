package com.evmeRen.superlight.views;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

final class AnimationStartTask implements Runnable {
	final AnimationStarter starter;
	
	AnimationStartTask(AnimationStarter task) {
		this.starter = task;
	}
	@Override
	public final void run() {
		// Rechecked because this may run after a post. Modern devices use animatePanelIn; others
		// start a decelerating Animation after bringing the panel and side button to the front.
		if (starter.overlay.panelLayout != null) {
			BaseOverlayView.clearBusy(starter.overlay);
			Animation animation = null;
			if (BaseOverlayView.isModernDevice()) {
				BaseOverlayView.animatePanelIn(starter.overlay, new PostAnimationTask(this));
			} else {
				animation = BaseOverlayView.createPanelShowAnimation();
				animation.setInterpolator(new DecelerateInterpolator());
				animation.setAnimationListener(new PanelShowAnimationListener(this));
			}
			starter.overlay.panelLayout.bringToFront();
			if (starter.overlay.sideButton != null) {
				starter.overlay.sideButton.bringToFront();
			}
			if (animation != null) {
				starter.overlay.panelLayout.startAnimation(animation);
			}
		}
	}
}
