/*
 * Shows a MoreAppsLayout inside an overlay container, with an AdditionalLightsHeader tutorial
 * header on top until the layout removal step takes it away. initLayout builds the layout with
 * paddings chosen from the device type and screen size, shows the overlay layer while "al_tut" is
 * unset, and then updates the banner timer. onLayoutRemoving removes the header and records
 * "al_tut". onVisibilityChanged stamps "intk", and supportsPanel reads it back. onRestoreState,
 * onSaveState, onShown and setWideScreen use lightView without a null check, so they rely on
 * initLayout having built it; onDetach clears it.
 */
package com.evmeRen.superlight.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.evmeRen.helper.AppRestrictions;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.PrefsHelper;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.brightness.MoreAppsMode;
import com.evmeRen.superlight.misc.MoreAppsLayout;
import com.evmeRen.superlight.ui.OverlayHostLayout;

public class AdditionalLights extends BaseOverlayView {
    /**
     * Created in initLayout and released and nulled in onDetach.
     */
    private MoreAppsLayout lightView;
    /**
     * Created in onContainerAdded and nulled in onLayoutRemoving. Null means the header is gone,
     * which is the only state in which updateBannerTimer acts.
     */
    private AdditionalLightsHeader tutorialView;

    public AdditionalLights(OverlayHostLayout host) {
        super(host);
    }

    @Override
    public final int getTitleResId() {
        return R.string.al_n;
    }

    @Override
    public final int getIconResId() {
        return R.drawable.more_icon;
    }

    @Override
    public final boolean supportsPanel() {
        // Returns true only when isFirstRun() is false and the "intk" time is either unset (0) or
        // more than three hours old.
        boolean shouldShow = false;
        if (!isFirstRun()) {
            long lastShown = getViewPreferences().getLong("intk", 0L);
            // at most once every three hours
            if (lastShown == 0L || System.currentTimeMillis() - lastShown > 10800000L) {
                shouldShow = true;
            }
        }
        return shouldShow;
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        if (visible) {
            SharedPreferences.Editor editor = getViewPreferences().edit();
            editor.putLong("intk", System.currentTimeMillis());
            PrefsHelper.applyEditor(editor);
        }
    }

    @Override
    protected final int checkAvailability() {
        return 2;
    }

    @Override
    public final void onPluginEvent(int eventType, int action, int id, Object widget) {
        super.onPluginEvent(eventType, action, id, widget);
        // Only event type 5 is forwarded. The isInitialized() check keeps the call away from a
        // lightView that is not built yet or already released.
        if (eventType == 5 && isInitialized()) {
            this.lightView.handleMessage(action, id, widget);
        }
    }

    @Override
    public final void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        this.lightView.restoreState(savedInstanceState);
    }

    /**
     * Does nothing while the header is present. Once the header is gone, a small screen
     * (isSmallScreen(true)) calls markPending(); any other screen turns the timer off.
     */
    private void updateBannerTimer() {
        if (this.tutorialView == null) {
            if (isSmallScreen(true)) {
                markPending();
            } else {
                setTimerEnabled(false);
            }
        }
    }

    @Override
    protected final void onLayoutRemoving(RelativeLayout container, boolean instant) {
        // The header is removed and "al_tut" is set, so initLayout will not show the overlay
        // again. tutorialView must be nulled before updateBannerTimer(), or updateBannerTimer() does nothing.
        container.removeView(this.tutorialView);
        this.tutorialView = null;
        SharedPreferences.Editor editor = getViewPreferences().edit();
        editor.putBoolean("al_tut", true);
        PrefsHelper.applyEditor(editor);
        // updateBannerTimer() is skipped when the layout is removed without animation.
        if (!instant) {
            updateBannerTimer();
        }
    }

    @Override
    public final void onShown(boolean animated) {
        super.onShown(animated);
        this.lightView.activate();
    }

    @Override
    public final boolean initLayout(RelativeLayout container) {
        boolean initialized = false;
        // A true result from the superclass means nothing is rebuilt and true is returned.
        // Otherwise the whole layout is built and false is returned.
        if (!super.initLayout(container)) {
            DrawableHelper.setViewBackground(container, createBackground());
            DrawableHelper layoutHelper = getLayoutHelper();
            int buttonSize = layoutHelper.scalePixels(10);
            // Padding used by older devices, equal to the default padding plus 18 scaled pixels.
            int defaultPadding = getDefaultPadding() + layoutHelper.scalePixels(18);
            boolean isSpecialHorizontalDevice = isSpecialDevice();
            if (!isModernDevice() && isSmallScreen(true)) {
                disableTitle();
            }
            int topPadding;
            int rightPadding;
            OverlayHostLayout host = getHost();
            boolean wide = isWideScreen();
            String name = getViewName();
            Object customTag = getCustomTag();
            // Modern devices use the footer height. Otherwise special devices use buttonSize and
            // the rest use defaultPadding. For example, on a plain older device with default
            // padding 8, and scalePixels returning its input, left and top are both 26.
            int leftPadding = isModernDevice() ? getFooterHeight() : isSpecialHorizontalDevice ? buttonSize : defaultPadding;
            if (isModernDevice()) {
                topPadding = isSpecialHorizontalDevice ? 0 : getDefaultPadding();
            } else {
                topPadding = isSpecialHorizontalDevice ? buttonSize : defaultPadding;
            }
            // Right padding is added only on older devices where isSmallScreen(false) is true.
            if (!isSmallScreen(false) || isModernDevice()) {
                rightPadding = 0;
            } else {
                rightPadding = buttonSize;
            }
            this.lightView = new MoreAppsLayout(host, wide, name, customTag, leftPadding, topPadding, rightPadding);
            container.addView(this.lightView);
            ((MoreAppsMode) getPanelItem(5)).bindListener();
            isTutorialPending();
            // The overlay keeps appearing on every build until onLayoutRemoving writes "al_tut".
            if (!getViewPreferences().getBoolean("al_tut", false)) {
                showOverlayLayer();
                if (!isModernDevice()) {
                    disableTitle();
                }
            }
            updateBannerTimer();
        } else {
            initialized = true;
        }
        return initialized;
    }

    @Override
    protected final void onContainerAdded(RelativeLayout layout) {
        // Width -1 fills the parent and height -2 wraps the content.
        this.tutorialView = new AdditionalLightsHeader(getContext(), getLayoutHelper(), this, isWideScreen());
        this.tutorialView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        layout.addView(this.tutorialView);
    }

    @Override
    public final void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        this.lightView.saveState(outState);
    }

    @Override
    public final void onDetach(RelativeLayout parent) {
        // Release happens only when initialized and before super.onDetach, so lightView is never
        // touched after the superclass has torn down.
        if (isInitialized()) {
            this.lightView.release();
            this.lightView = null;
        }
        super.onDetach(parent);
    }

    @Override
    public final void setWideScreen(boolean wide) {
        super.setWideScreen(wide);
        // Has no null check, so this must not be called before initLayout or after onDetach.
        this.lightView.relayout(wide);
        updateBannerTimer();
        if (this.tutorialView != null) {
            this.tutorialView.setWide(wide);
        }
    }

    public static boolean isDisabledByRestrictions(Context context) {
        // Returns false when no app restrictions are set. With restrictions present, it returns
        // true only when "r_more" is false.
        return AppRestrictions.hasAppRestrictions(context) && !AppRestrictions.getRestrictionBoolean(context, "r_more");
    }
}
