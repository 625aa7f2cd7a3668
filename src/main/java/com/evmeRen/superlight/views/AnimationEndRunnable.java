package com.evmeRen.superlight.views;

final class AnimationEndRunnable implements Runnable {
    final AnimationEndListener2 listener;
    AnimationEndRunnable(AnimationEndListener2 endListener2) {
        listener = endListener2;
    }



    @Override
    public final void run() {
        // Runs from the posted message, after the end-of-animation callback has finished.
        BaseOverlayView.dismissPanel(listener.owner);
    }
}
