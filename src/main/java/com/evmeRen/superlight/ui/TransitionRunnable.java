package com.evmeRen.superlight.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.widget.RelativeLayout;

import com.evmeRen.ads.InterstitialManager;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.superlight.views.BaseOverlayView;

/**
 * Runs the slide between two views. fromView is the newly added view and toView is the one being
 * replaced. If an interstitial is enabled but not loaded, a spinner overlay covers the screen
 * meanwhile.
 */
final class TransitionRunnable implements Runnable {
    final ViewManagerNew manager;
    final BaseOverlayView fromView;
    final BaseOverlayView toView;
    final boolean forward;
    final RelativeLayout layout;

    TransitionRunnable(ViewManagerNew viewManager,
                       BaseOverlayView from,
                       BaseOverlayView to,
                       boolean isForward,
                       RelativeLayout container) {
        manager = viewManager;
        fromView = from;
        toView = to;
        forward = isForward;
        layout = container;
    }

    @Override
    public final void run() {
        AnimatorSet animSet = new AnimatorSet();
        // 150 ms applies to all three animators. The slide distance is 45 dp converted to pixels.
        animSet.setDuration(150);
        int canvasHeight = manager.getScreenMetrics().scalePixels(45);
        DrawableHelper.enableHardwareLayer(fromView);
        DrawableHelper.enableHardwareLayer(toView);
        InterstitialManager adController = manager.getInterstitial();
        // Replaced by the loading overlay as the animated target when that overlay takes over
        // below.
        RelativeLayout outgoingContainer = fromView;

        if (fromView.supportsPanel() && adController != null && adController.isEnabled()) {
            if (adController.isReady()) {
                adController.showIfReady();

            } else {
                // Cover the screen while the next interstitial loads
                manager.overlayLayout = new RelativeLayout(manager.getContext());
                manager.overlayLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                DrawableHelper.setViewBackground(manager.overlayLayout, fromView.createBackground());
                manager.addView(manager.overlayLayout);
                manager.showLoadingSpinner(manager.overlayLayout);
                adController.requestNext();
                // overlayActive is read after requestNext. If it is already set, fromView stays
                // the target and the banner keeps running.
                if (!manager.overlayActive) {
                    outgoingContainer = manager.overlayLayout;
                    manager.pauseBanner();
                    // Tells clearTransition to restore the banner paused here.
                    manager.hasPendingSwitch = true;

                } else {
                    outgoingContainer = fromView;
                }
            }
        }

        // For type 1, the target fades in while moving from -canvasHeight to 0, and the old view
        // slides down by canvasHeight. Otherwise the old view fades out sliding up, and the target
        // rises from canvasHeight to 0 beneath it.
        if (forward) {
            animSet.playTogether(
                    ObjectAnimator.ofFloat(outgoingContainer, "alpha", 0.0f, 1.0f),
                    ObjectAnimator.ofFloat(outgoingContainer, "translationY", -canvasHeight, 0.0f),
                    ObjectAnimator.ofFloat(toView, "translationY", 0.0f, canvasHeight)
            );
        } else {
            animSet.playTogether(
                    ObjectAnimator.ofFloat(toView, "alpha", 1.0f, 0.0f),
                    ObjectAnimator.ofFloat(toView, "translationY", 0.0f, -canvasHeight),
                    ObjectAnimator.ofFloat(outgoingContainer, "translationY", canvasHeight, 0.0f)
            );
        }

        animSet.addListener(new TransitionEndListener(this, adController));
        // Published before start, so ad callbacks during the animation defer to the end listener,
        // and clearTransition later finds the views.
        manager.transitioning2 = true;
        manager.activeLayout = layout;
        manager.outgoingView = fromView;
        manager.incomingView = toView;
        animSet.start();
    }
}
