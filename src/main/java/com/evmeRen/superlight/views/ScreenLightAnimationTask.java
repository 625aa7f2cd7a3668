/*
 * Runnable that, while the screen light is on, swaps the control panel for the touch blocker and
 * sets the screen to immersive view.
 */
package com.evmeRen.superlight.views;

final class ScreenLightAnimationTask implements Runnable {
    final ScreenLightAnimationListener listener;
    ScreenLightAnimationTask(ScreenLightAnimationListener animationListener) {
        listener = animationListener;
    }


    @Override
    public final void run() {
        // These fields are read when the task runs, not when it was posted. A light that was
        // turned off in between keeps its panel.
        if (listener.owner.powerButton != null && listener.owner.lightOn) {
            listener.owner.parentLayout.removeView(listener.owner.controlPanel);
            listener.owner.parentLayout.addView(listener.owner.touchBlocker);
            listener.owner.screenController.setImmersiveView(listener.owner);
        }
    }
}
