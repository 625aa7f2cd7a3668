package com.evmeRen.superlight.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.widget.RelativeLayout;

import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.superlight.views.BaseOverlayView;

/**
 * Slide-and-fade view switcher built on property animators, which is why it targets Honeycomb. An
 * interstitial may be shown or awaited between the old and new view.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ViewManagerNew extends OverlayHostLayout {
    /**
     * Set when the banner was paused for a loading overlay. clearTransition then restarts the banner
     * once and clears it.
     */
    boolean bannerPaused;
    /**
     * Remembers a showInterstitialIfReady call that arrived while paused. onResume makes the call.
     */
    boolean pendingReveal;
    /**
     * True only while TransitionRunnable's animator runs. Ad callbacks meanwhile leave cleanup to
     * TransitionEndListener.
     */
    boolean sliding;
    /**
     * Set by removeLoadingSpinner while a loading overlay is up, and cleared again in
     * clearTransition.
     */
    boolean overlayActive;
    RelativeLayout overlayLayout;
    RelativeLayout activeLayout;
    BaseOverlayView prevView;
    BaseOverlayView nextView;

    /**
     * Ends a transition. It drops hardware layers and removes any loading overlay. It then takes
     * prev out of layout and resets its alpha and translation so it can be
     * reused, and reports the switch last. next gets full alpha, which a
     * forward slide that animated the loading overlay in its place left at 0.
     */
    final void clearTransition(RelativeLayout layout, BaseOverlayView next, BaseOverlayView prev) {
        DrawableHelper.disableHardwareLayer(next);
        DrawableHelper.disableHardwareLayer(prev);

        if (overlayLayout != null) {
            // Must run before overlayActive is cleared, because the override below sets it back to
            // true.
            removeLoadingSpinner();
            overlayActive = false;
            removeView(overlayLayout);
            overlayLayout = null;
        }

        layout.removeView(prev);
        next.setAlpha(1.0f);
        prev.setAlpha(1.0f);
        prev.setTranslationY(0);
        activeLayout = null;
        nextView = null;
        prevView = null;
        sliding = false;
        pendingReveal = false;

        // The banner is restored only when TransitionRunnable paused it.
        if (bannerPaused) {
            startBanner(0);
            bannerPaused = false;
        }

        finishSwitch(next, prev);
    }

    @Override
    protected final void removeLoadingSpinner() {
        super.removeLoadingSpinner();
        overlayActive = overlayLayout != null;
    }

    public ViewManagerNew(Activity activity, boolean primaryLayer) {
        super(activity, primaryLayer);
    }

    @Override
    public final void onReady() {
        super.onReady();

        // While animating, TransitionEndListener checks readiness itself on end. Otherwise show
        // now, or defer to onResume.
        if (!sliding) {
            if (isResumed()) {
                showInterstitialIfReady();

            } else {
                pendingReveal = true;
            }
        }
    }

    @Override
    protected final void switchView(RelativeLayout layout,
                                    BaseOverlayView incoming,
                                    BaseOverlayView outgoing,
                                    int transitionType,
                                    int layoutMode,
                                    String targetKey,
                                    Object targetTag) {
        // With no old view, or with type 0, there is no animation and the base class switches
        // directly.
        if (outgoing != null && transitionType != 0) {
            boolean verticalSlide = transitionType == 1;

            // For type 1, the new view goes on top, invisible, and fades in. Other types put it at
            // index 0, beneath the old view.
            if (verticalSlide) {
                incoming.setAlpha(0);
                layout.addView(incoming);

            } else {
                layout.addView(incoming, 0);
            }

            prepareView(incoming, outgoing, layoutMode, targetKey, targetTag);
            // Posted, so the animation starts only after this call has returned.
            post(new TransitionRunnable(this, incoming, outgoing, verticalSlide, layout));

        } else {
            super.switchView(layout, incoming, outgoing, transitionType, layoutMode, targetKey, targetTag);
        }
    }

    @Override
    public final void onExhausted() {
        super.onExhausted();
        // Sets overlayActive first. If an animation is still running, its end listener then calls
        // clearTransition.
        removeLoadingSpinner();

        if (!sliding) {
            clearTransition(activeLayout, nextView, prevView);
        }
    }

    @Override
    public final void onOverlayOpened() {
        super.onOverlayOpened();
        removeLoadingSpinner();
    }

    @Override
    public final void onOverlayClosed() {
        super.onOverlayClosed();
        // Only a slide that ended while its loading overlay waited for this ad is cleared here;
        // any other slide is cleared by its TransitionEndListener.
        if (!sliding && activeLayout != null)
            clearTransition(activeLayout, nextView, prevView);
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (pendingReveal) {
            pendingReveal = false;
            showInterstitialIfReady();
        }
    }
}
