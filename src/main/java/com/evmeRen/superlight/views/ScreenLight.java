/*
 * Turns the screen into a light. A control panel holding a power button and a three-step level
 * button sits on the view. Turning on makes the background white, keeps the screen on and sets
 * brightness through ScreenController, panel item 4. While the light is on, the controls are
 * locked and fade after 3 seconds through fadeHandler, but only in touch mode without
 * accessibility; showControls brings them back. The power button click, the timer hooks and
 * onExpired all drive the same turnOn and turnOff pair, and lightOn is the state they share.
 */
package com.evmeRen.superlight.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.evmeRen.helper.AccessibilityCompat;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.MessageCallback;
import com.evmeRen.helper.WeakHandler;
import com.evmeRen.misc.settings.SettingsView;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.brightness.ScreenController;
import com.evmeRen.superlight.ui.OverlayHostLayout;
import com.evmeRen.superlight.ui.buttons.BrightnessSlider;
import com.evmeRen.superlight.ui.buttons.PowerButton;
import com.evmeRen.superlight.ui.controls.ControlPanel;

public class ScreenLight extends BaseLight implements MessageCallback {
    /**
     * Null before initLayout and after onDetach; turnOn, turnOff and lockControls do nothing while
     * it is null.
     */
    PowerButton powerButton;
    BrightnessSlider levelButton;
    /**
     * Full-size clickable view that can take controlPanel's place in parentLayout; showControls
     * swaps it back out.
     */
    View touchBlocker;
    RelativeLayout parentLayout;
    com.evmeRen.superlight.misc.ControlPanel controlPanel;
    ScreenController screenController;
    /**
     * True between turnOn and turnOff. It decides whether brightness changes reach the screen and
     * whether scheduleFade does anything.
     */
    boolean lightOn = false;
    private RelativeLayout rootLayout;
    private boolean settingsApplied;
    private Drawable background;
    /**
     * Carries message 1 for the delayed fade; showControls, scheduleFade and onDetach remove any
     * pending one first.
     */
    private WeakHandler fadeHandler;

    public ScreenLight(OverlayHostLayout host) {
        super(host);
    }

    // Advances the level button through its three brightness levels.
    static void cycleLevel(ScreenLight light) {
        // Levels run 1, 2, 3 and wrap, so a click at level 3 gives 1. The new level reaches the
        // screen only while the light is on.
        light.levelButton.setChecked(false);
        int level = light.levelButton.getLevel() + 1;
        if (level > 3) {
            level = 1;
        }

        light.levelButton.setLevel(level);
        light.setBrightness(level);
        if (light.lightOn) {
            light.screenController.setBrightness(light.getBrightnessFactor());
        }
    }

    /**
     * Cancels any pending fade and running animation first. Only when controlPanel has no parent
     * does it swap the touch blocker back for controlPanel. Repeated calls do no more, because
     * controlPanel is then attached.
     */
    final void showControls() {
        fadeHandler.removeMessages(1);
        controlPanel.clearAnimation();
        if (controlPanel.getParent() == null) {
            parentLayout.removeView(touchBlocker);
            parentLayout.addView(controlPanel);
            screenController.restoreSystemUi();
        }
    }

    private void turnOff() {
        if (powerButton != null) {
            lightOn = false;
            showControls();
            screenController.allowScreenOff();
            screenController.resetBrightness();
            AccessibilityCompat.announceStringRes(this, R.string.bl_off);
            // Puts back the background built in initLayout, replacing the white colour set by
            // lockControls.
            DrawableHelper.setViewBackground(rootLayout, background);
            powerButton.setLocked(false);
            controlPanel.setLocked(false);
            levelButton.setLocked(false);
            getLevelControl().setHighlighted(false);
            setOverlayVisible(true, false);
            vibrateIfEnabled();
            setTimerEnabled(false);
        }
    }

    private boolean isLevelVisible() {
        return levelButton.getVisibility() == View.VISIBLE;
    }

    final float getBrightnessFactor() {
        float brightness = 1.0F;

        // A hidden level button means full brightness at any level. Level 1 gives 0.25, level 2
        // gives 0.55, and 3 or any other value gives 1.0. For example, a visible level 2 yields
        // 0.55 and an invisible level 2 yields 1.0.
        if (isLevelVisible()) {
            switch (levelButton.getLevel()) {
                case 1:
                    brightness = 0.25F;
                    break;
                case 2:
                    brightness = 0.55F;
                    break;
                default:
                    brightness = 1.0F;
            }
        }

        return brightness;
    }

    void turnOn(boolean fadeNow, boolean askRating) {
        if (powerButton != null) {
            lightOn = true;
            vibrateIfEnabled();
            screenController.keepScreenOn();
            screenController.setBrightness(getBrightnessFactor());
            String announceText = getContext().getString(R.string.bl_on);

            // The level label is spoken only when the level button is visible, since a hidden
            // button means full brightness.
            if (isLevelVisible()) {
                announceText = announceText + ". " + BrightnessSlider.getLevelLabel(getContext(),
                        levelButton.getLevel(), 3);
            }

            AccessibilityCompat.announceText(this, announceText);
            setTimerEnabled(true);
            lockControls(fadeNow);
            // askRating is true only on the power button click path; onExpired passes false.
            if (askRating) {
                showRateDialog();
            }
        }
    }

    private void lockControls(boolean fadeNow) {
        if (powerButton != null) {
            powerButton.setLocked(true);
            controlPanel.setLocked(true);
            levelButton.setLocked(true);
            getLevelControl().setHighlighted(true);
            // White fills the view while the light is on.
            rootLayout.setBackgroundColor(Color.WHITE);
            setOverlayVisible(false, false);
            scheduleFade(fadeNow);
        }
    }

    final void scheduleFade(boolean immediate) {
        // Any pending fade is removed first, so each call restarts the delay: calls at 0 s and 2 s
        // fade at 5 s. With the light off, outside touch mode or with accessibility enabled,
        // nothing is scheduled and the controls stay visible.
        fadeHandler.removeMessages(1);
        if (lightOn && isInTouchMode() && !AccessibilityCompat.isAccessibilityEnabled(getContext())) {
            if (immediate) {
                fadeControls(true);
            } else {
                fadeHandler.sendEmptyMessageDelayed(1, 3000L);
            }
        }
    }

    private void fadeControls(boolean instant) {
        AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
        // fillAfter leaves controlPanel at alpha 0 once the animation ends.
        animation.setFillAfter(true);
        // A duration of 0 applies the faded state at once; otherwise the fade takes 300 ms. The
        // listener receives this instance to act when the animation ends.
        animation.setDuration(instant ? 0L : 300L);
        animation.setAnimationListener(new ScreenLightAnimationListener(this));
        controlPanel.startAnimation(animation);
    }

    @Override
    public final int getTitleResId() {
        return R.string.s_n;
    }

    @Override
    public final void onMessage(Message message, int messageType) {
        switch (messageType) {
            // 100 is the value passed to WeakHandler in initLayout. Any other type relocks the
            // controls through lockControls(false).
            case 100:
                fadeControls(false);
                break;
            default:
                lockControls(false);
        }
    }

    @Override
    protected final void onLayoutRemoving(RelativeLayout layout, boolean instant) {
        super.onLayoutRemoving(layout, instant);
        // After an animated removal, the timer follows lightOn.
        if (!instant) {
            if (lightOn) {
                setTimerEnabled(true);
            } else {
                setTimerEnabled(false);
            }
        }
    }

    @Override
    protected final void onCreateSettings(SettingsView info) {
        // controlPanel is restored before the settings are built. settingsApplied then stops onShown
        // from scheduling a fade until onLayoutChanged resets it.
        showControls();
        settingsApplied = true;
        Context context = getContext();
        info.addTextItem(context.getString(R.string.set));
        SharedPreferences prefs = getViewPreferences();
        addDefaultPreference(info, prefs);
        addVibrationPreference(info, prefs);

        if (!isTabletLayout()) {
            info.addTextItem(context.getString(R.string.set_int));
            addBatteryPreference(info, prefs);
            addBatteryTempPreference(info, prefs);
            addTimerPreference(info, prefs);
            addBrightnessControlPreference(info, prefs, R.string.set_br);
        }
    }

    @Override
    public final void onShown(boolean fullScreen) {
        super.onShown(fullScreen);
        powerButton.requestFocus();
        if (!settingsApplied) {
            showControls();
            scheduleFade(false);
        }
    }

    @Override
    public final boolean initLayout(RelativeLayout layout) {
        boolean flag = super.initLayout(layout);
        if (!flag) {
            rootLayout = layout;
            background = createBackground();
            DrawableHelper.setViewBackground(layout, background);
            // This one ScreenController instance serves every later screen-on and brightness call
            // until onDetach clears it.
            screenController = (ScreenController) getPanelItem(4);

            Context context = getContext();
            DrawableHelper helper = getLayoutHelper();
            fadeHandler = new WeakHandler(this, 100);
            SharedPreferences prefs = getViewPreferences();
            int panelSize = ControlPanel.getButtonSize(helper);
            ControlPanel panel = createLevelControl(context, helper, prefs, panelSize);
            // A panelSize of 180 gives a 100 px power button and a 90 px level button.
            powerButton = new PowerButton(context, helper, (int) (panelSize / 1.8F), null, true);
            RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                    powerButton.getBackgroundWidth(),
                    powerButton.getBackgroundHeight());

            btnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            powerButton.setLayoutParams(btnParams);
            powerButton.setOnClickListener(this);
            levelButton = createLevelButton(true, panelSize / 2);
            RelativeLayout.LayoutParams levelParams = new RelativeLayout.LayoutParams(
                    levelButton.getBackgroundWidth(),
                    levelButton.getBackgroundHeight());

            levelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            levelButton.setLayoutParams(levelParams);
            // Starts at the level from getBrightness. It is hidden when the preference turns the
            // brightness control off, which makes getBrightnessFactor return 1.0.
            levelButton.setLevel(getBrightness(3));
            if (!isBrightnessControlShown(prefs)) {
                levelButton.setVisibility(View.INVISIBLE);
            }

            levelButton.setOnClickListener(new ScreenLightClickListener(this));
            controlPanel = new com.evmeRen.superlight.misc.ControlPanel(this,
                    helper,
                    isWideScreen(),
                    panel,
                    powerButton,
                    levelButton);

            // controlPanel is attached now; touchBlocker is only created here and is not attached.
            layout.addView(controlPanel);
            parentLayout = layout;
            touchBlocker = new View(context);
            touchBlocker.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));

            touchBlocker.setOnClickListener(new ScreenLightRefreshListener(this));
            // Exactly one of the two happens: either the update task is posted, or showTutorialOnce
            // runs.
            boolean needsInit = isFirstRun() || isDefault(prefs) || getLayoutMode() == 2;
            if (needsInit) {
                disableTitle();
                post(new ScreenLightUpdateTask(this));
            }

            if (!needsInit) {
                showTutorialOnce();
            }

            flag = false;
        }

        return flag;
    }

    @Override
    public final int getIconResId() {
        return R.drawable.screen_icon;
    }

    @Override
    protected final boolean setBrightnessControlShown(boolean power) {
        boolean changed = false;

        if (super.setBrightnessControlShown(power)) {
            // Brightness is applied again because the factor depends on visibility. For example,
            // with the light on at level 1, hiding the control moves the screen from 0.25 to 1.0.
            int visibility = power ? View.VISIBLE : View.INVISIBLE;
            levelButton.setVisibility(visibility);
            if (lightOn) {
                screenController.setBrightness(getBrightnessFactor());
            }

            changed = true;
        }

        return changed;
    }

    @Override
    protected final void onTimerExpired() {
        // Both timer hooks only turn the light off, and an off light is left as it is.
        if (lightOn) {
            turnOff();
        }
    }

    @Override
    protected final void beforeNextTimerPreset() {
        if (lightOn) {
            turnOff();
        }
    }

    @Override
    public final void onExpired() {
        // Turns on without the rating prompt, and only when the light is off.
        if (!lightOn) {
            turnOn(false, false);
        }
    }

    @Override
    public final void onDeactivate(boolean instant) {
        super.onDeactivate(instant);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Panel item 4 is requested and the result is not kept.
        getPanelItem(4);
    }

    @Override
    public final void onDetach(RelativeLayout rootLayout) {
        // These fields are cleared only when initialized; controlPanel, parentLayout and
        // touchBlocker keep their references. Removing message 1 keeps a queued fade from reaching
        // the detached view.
        if (isInitialized()) {
            powerButton.release();
            powerButton = null;
            fadeHandler.removeMessages(1);
            levelButton.release();
            levelButton = null;
            screenController = null;
            this.rootLayout = null;
            background = null;
        }

        super.onDetach(rootLayout);
    }

    @Override
    public final boolean supportsSettings() {
        return true;
    }

    @Override
    public final void setWideScreen(boolean fullwidth) {
        super.setWideScreen(fullwidth);
        controlPanel.relayout(fullwidth);
    }

    @Override
    protected final int checkAvailability() {
        return 2;
    }

    @Override
    protected final void onLayoutChanged() {
        super.onLayoutChanged();
        // Clearing settingsApplied lets onShown restore the controls again, and a fade is
        // scheduled right away.
        settingsApplied = false;
        scheduleFade(false);
    }

    @Override
    public void onClick(View view) {
        if (lightOn) {
            turnOff();
        } else {
            turnOn(false, true);
        }

        // The power button is left unchecked after every click; lightOn, not the button, holds the
        // on or off state.
        powerButton.setChecked(false);
    }
}
