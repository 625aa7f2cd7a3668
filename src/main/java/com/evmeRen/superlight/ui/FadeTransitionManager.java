/*
 * Switches overlay views through a black cross-fade and can show an interstitial while the screen
 * is black. switchView adds the incoming view hidden, puts the dim overlay on top and fades it to
 * opaque over 200 ms. onAnimationEnd then swaps the two views' visibility and either shows or
 * loads an interstitial, or fades straight back. startFadeBack is reached from onExhausted, from
 * onOverlayClosed or directly, and the end of its fade removes the outgoing view and the overlay
 * and reports the switch.
 */
package com.evmeRen.superlight.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.evmeRen.ads.InterstitialManager;
import com.evmeRen.superlight.views.BaseOverlayView;

public final class FadeTransitionManager extends OverlayHostLayout implements Animation.AnimationListener {
    private RelativeLayout container;
    /**
     * A full-screen black view built in initialize. switchView adds it last, so it sits above both
     * views, and the end of the fade back removes it.
     */
    View dimOverlay;
    private BaseOverlayView incomingView;
    private BaseOverlayView outgoingView;
    /**
     * False while fading to black and true while fading back. onAnimationEnd branches on it,
     * because both animations report to this listener.
     */
    private boolean fadingBack;
    /**
     * Records an interstitial that became due while paused, so that onResume shows it.
     */
    private boolean pendingResume;
    /**
     * Set when the banner was paused while an interstitial loads. The fade back restarts the banner
     * and clears it.
     */
    private boolean bannerPaused;

    public FadeTransitionManager(Activity activity, boolean primaryLayer) {
        super(activity, primaryLayer);
    }

    private void showInterstitial() {
        if (isResumed()) {
            showInterstitialIfReady();

        } else {
            pendingResume = true;
        }
    }

    private void startFadeBack() {
        // The banner is restarted only if onAnimationEnd paused it to wait for an ad. The flag is
        // then cleared so a later fade back leaves the banner alone.
        if (bannerPaused) {
            startBanner(0);
        }

        bannerPaused = false;
        // The fade runs from opaque to clear over 200 ms, and fillAfter keeps the final alpha.
        // This listener gets its end with fadingBack already true.
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(200L);
        alphaAnimation.setAnimationListener(this);
        alphaAnimation.setFillAfter(true);
        // This needs a switch in progress, because incomingView is set only between switchView and
        // the end of the fade back.
        incomingView.post(new FadeStartRunnable(this, alphaAnimation));
    }

    @Override
    public final void onReady() {
        // An interstitial that has just loaded is shown now if resumed, otherwise at the next
        // resume.
        super.onReady();
        showInterstitial();
    }

    @Override
    protected final void switchView(RelativeLayout layout,
                                    BaseOverlayView incoming,
                                    BaseOverlayView outgoing,
                                    int transitionType,
                                    int layoutMode,
                                    String targetKey,
                                    Object targetTag) {
        // The incoming view is added hidden and becomes incomingView. The outgoing one is the
        // view being replaced. With no such view, or with type 0, the base class
        // switches directly.
        if (outgoing != null && transitionType != 0) {
            incomingView = incoming;
            outgoingView = outgoing;
            container = layout;
            container.addView(incomingView);
            incomingView.setVisibility(View.INVISIBLE);
            // The outgoing view is kept above the newly added one until the overlay is opaque.
            outgoing.bringToFront();
            prepareView(incoming, outgoing, layoutMode, targetKey, targetTag);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
            alphaAnimation.setDuration(200L);
            alphaAnimation.setAnimationListener(this);
            alphaAnimation.setFillAfter(true);
            // Marks the coming end as the first pass, the fade to black.
            fadingBack = false;
            container.addView(dimOverlay);
            dimOverlay.startAnimation(alphaAnimation);

        } else {
            super.switchView(layout, incoming, outgoing, transitionType, layoutMode, targetKey, targetTag);
        }
    }

    @Override
    public final void onExhausted() {
        super.onExhausted();
        // The wait started in onAnimationEnd ends here: the spinner is removed and the fade back
        // restarts a paused banner.
        removeLoadingSpinner();
        startFadeBack();
    }

    @Override
    public final void onOverlayOpened() {
        super.onOverlayOpened();
        // Only the spinner is removed here; the fade back waits for onOverlayClosed.
        removeLoadingSpinner();
    }

    @Override
    public final void onOverlayClosed() {
        super.onOverlayClosed();
        startFadeBack();
    }

    @Override
    public final void initialize() {
        super.initialize();
        // It is created here and not in the constructor, so initialize must run before any
        // animated switchView.
        dimOverlay = new View(getContext());
        dimOverlay.setBackgroundColor(Color.BLACK);
        dimOverlay.setLayoutParams(new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        dimOverlay.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // First pass: fade-in to black finished; second pass: fade-out finished
        if (!fadingBack) {
            fadingBack = true;
            // The views are swapped while the opaque overlay hides them.
            outgoingView.setVisibility(View.INVISIBLE);
            incomingView.setVisibility(View.VISIBLE);
            final InterstitialManager adController = getInterstitial();

            // An ad is considered only when the incoming view supports the panel and an enabled
            // controller exists; otherwise the screen fades straight back.
            if (incomingView.supportsPanel() && adController != null && adController.isEnabled()) {
                if (adController.isReady()) {
                    showInterstitial();

                } else {
                    // While the ad loads, a spinner shows, the banner is paused and the pause is
                    // recorded so startFadeBack can restart it.
                    showLoadingSpinner(null);
                    pauseBanner();
                    bannerPaused = true;
                    adController.requestNext();
                }

            } else {
                startFadeBack();
            }

        } else {
            // Second pass: the outgoing view and the overlay leave the container and the switch is
            // reported. Only then are the held references cleared for the next switch.
            container.removeView(outgoingView);
            container.removeView(dimOverlay);
            finishSwitch(incomingView, outgoingView);
            incomingView = null;
            outgoingView = null;
            container = null;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }

    @Override
    public final void onAnimationStart(Animation animation) {

    }

    @Override
    public final void onResume() {
        super.onResume();

        // The flag is cleared before showing, so one deferred request produces one call.
        if (pendingResume) {
            pendingResume = false;
            showInterstitialIfReady();
        }
    }
}
