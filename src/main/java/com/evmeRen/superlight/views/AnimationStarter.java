/*
 * Prepares the overlay's panel show: if a panel exists, it enables hardware layers on the panel
 * and container, then hands off to AnimationStartTask.
 */
package com.evmeRen.superlight.views;

import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.DrawableHelper;

final class AnimationStarter implements Runnable {
	final BaseOverlayView overlay;
	
	
	AnimationStarter(BaseOverlayView base) {
		this.overlay = base;
	}
	
	@Override
	public final void run() {
		if (overlay.panelLayout != null) {
			DrawableHelper.enableHardwareLayer(overlay.panelLayout);
			DrawableHelper.enableHardwareLayer(overlay.containerLayout);
			Runnable runnable = new AnimationStartTask(this);
			// SDK 9 and above defer the task to the panel's message queue; older versions run it
			// immediately.
			if (AndroidUtils.getSdkVersion() >= 9) {
				overlay.panelLayout.post(runnable);
			} else {
				runnable.run();
			}
		}
		
	}
}
