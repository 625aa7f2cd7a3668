/*
 * Runnable that, when run, dismisses the panel of the hide-animation listener's owner through
 * BaseOverlayView.dismissPanel.
 */
package com.evmeRen.superlight.views;

final class AnimationEndRunnable implements Runnable {
    final PanelHideAnimationListener listener;
    AnimationEndRunnable(PanelHideAnimationListener hideListener) {
        listener = hideListener;
    }



    @Override
    public final void run() {
        BaseOverlayView.dismissPanel(listener.owner);
    }
}
