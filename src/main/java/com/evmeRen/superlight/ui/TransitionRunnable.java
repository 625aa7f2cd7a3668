package com.evmeRen.superlight.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.widget.RelativeLayout;

import com.evmeRen.ads.InterstitialManager;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.superlight.views.BaseOverlayView;

/**
 * Runs the slide between two views. nextView is the newly added view and prevView is the one being
 * replaced. If an interstitial is enabled but not loaded, a spinner overlay covers the screen
 * meanwhile.
 */
final class TransitionRunnable implements Runnable {
    final ViewManagerNew manager;
    final BaseOverlayView nextView;
    final BaseOverlayView prevView;
    final boolean forward;
    final RelativeLayout layout;

    TransitionRunnable(ViewManagerNew viewManager,
                       BaseOverlayView next,
                       BaseOverlayView prev,
                       boolean isForward,
                       RelativeLayout container) {
        manager = viewManager;
        nextView = next;
        prevView = prev;
        forward = isForward;
        layout = container;
    }

    @Override
    public final void run() {
        AnimatorSet animSet = new AnimatorSet();
        // 150 ms applies to all three animators. The slide distance is 45 dp converted to pixels.
        animSet.setDuration(150);
        int slideDistance = manager.getDrawableHelper().scalePixels(45);
        DrawableHelper.enableHardwareLayer(nextView);
        DrawableHelper.enableHardwareLayer(prevView);
        InterstitialManager adController = manager.getInterstitial();
        // Replaced by the loading overlay as the animated target when that overlay takes over
        // below.
        RelativeLayout slideTarget = nextView;

        if (nextView.supportsPanel() && adController != null && adController.isEnabled()) {
            if (adController.isReady()) {
                adController.showIfReady();

            } else {
                // Cover the screen while the next interstitial loads
                manager.overlayLayout = new RelativeLayout(manager.getContext());
                manager.overlayLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                DrawableHelper.setViewBackground(manager.overlayLayout, nextView.createBackground());
                manager.addView(manager.overlayLayout);
                manager.showLoadingSpinner(manager.overlayLayout);
                adController.requestNext();
                // overlayActive is read after requestNext. If it is already set, nextView stays
                // the target and the banner keeps running.
                if (!manager.overlayActive) {
                    slideTarget = manager.overlayLayout;
                    manager.pauseBanner();
                    // Tells clearTransition to restore the banner paused here.
                    manager.bannerPaused = true;

                } else {
                    slideTarget = nextView;
                }
            }
        }

        // For type 1, the target fades in while moving from -slideDistance to 0, and the old view
        // slides down by slideDistance. Otherwise the old view fades out sliding up, and the target
        // rises from slideDistance to 0 beneath it.
        if (forward) {
            animSet.playTogether(
                    ObjectAnimator.ofFloat(slideTarget, "alpha", 0.0f, 1.0f),
                    ObjectAnimator.ofFloat(slideTarget, "translationY", -slideDistance, 0.0f),
                    ObjectAnimator.ofFloat(prevView, "translationY", 0.0f, slideDistance)
            );
        } else {
            animSet.playTogether(
                    ObjectAnimator.ofFloat(prevView, "alpha", 1.0f, 0.0f),
                    ObjectAnimator.ofFloat(prevView, "translationY", 0.0f, -slideDistance),
                    ObjectAnimator.ofFloat(slideTarget, "translationY", slideDistance, 0.0f)
            );
        }

        animSet.addListener(new TransitionEndListener(this, adController));
        // Published before start, so ad callbacks during the animation defer to the end listener,
        // and clearTransition later finds the views.
        manager.sliding = true;
        manager.activeLayout = layout;
        manager.nextView = nextView;
        manager.prevView = prevView;
        animSet.start();
    }
}
