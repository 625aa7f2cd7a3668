/*
 * Drives the device torch through a TorchMode controller taken from panel item 2, and keeps a
 * power button, an optional level slider or status label, and the lightOn flag in step with it.
 * initLayout builds the controls, and onShown either syncs the button with TorchMode.isOn or, when
 * a start-up turn-on is pending, posts an enable task. Clicks and timer expiry go through
 * switchOn/switchOff, which change the UI state, post an enable or disable task on the power
 * button and vibrate. Plugin events go through turnOn/turnOff, which change only the UI state. The
 * state-changing methods do nothing while powerButton is null, which is the case before initLayout
 * and after onDetach.
 */
package com.evmeRen.superlight.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.evmeRen.helper.AppRestrictions;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.misc.button.StateButton;
import com.evmeRen.misc.settings.SettingsView;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.brightness.TorchMode;
import com.evmeRen.superlight.misc.ControlPanel;
import com.evmeRen.superlight.ui.OverlayHostLayout;
import com.evmeRen.superlight.ui.buttons.BrightnessSlider;
import com.evmeRen.superlight.ui.buttons.PowerButton;
import com.evmeRen.superlight.ui.controls.BaseControl;

public class LEDLight extends BaseLight
{
    /**
     * Created only when hasLevelSlider() is true, that is in power mode 2; it stays null otherwise
     * and is set back to null in onDetach.
     */
    BrightnessSlider brightnessButton;

    StateButton powerButton;

    /**
     * Tracks the button's checked state, which can differ from the hardware state until
     * setTorchState reconciles the two.
     */
    boolean lightOn = false;
    /**
     * Caches the torch's maximum level for getLevelCount(); -1 means it has not been read yet.
     */
    private int brightness = -1;
    /**
     * Set in initLayout when the light should start on; onShown consumes it once and posts the
     * enable task.
     */
    private boolean resumePending;
    private ControlPanel controlPanel;
    private SimpleLabel statusText;

    public LEDLight(OverlayHostLayout host) {
        super(host);
    }

    // Advances the slider to the next level, wrapping back to 1 after the highest one
    static void cycleLevel(LEDLight light)
    {
        // The highest level is getLevelCount(); with 3 levels, level 3 becomes 4, which is above
        // 3, so it wraps to 1.
        int level = light.brightnessButton.getLevel() + 1;
        if (level > light.getLevelCount())
            level = 1;
        light.brightnessButton.setLevel(level);
        // The level goes to the controller first, then to the base class through setBrightness.
        light.applyBrightness(level);
        light.setBrightness(level);
    }

    // Switches the torch and brings the button state in line with the actual torch state
    static void setTorchState(LEDLight light, boolean on)
    {
        if (light.powerButton != null)
        {
            TorchMode controller = light.getController();
            Context context = light.getContext();
            if (on)
            {
                // The level is pushed to the controller before switching on only in power mode 2.
                // It uses the slider level while the slider is visible, otherwise the full
                // getLevelCount().
                if (light.hasLevelSlider())
                    controller.setLevel(context, light.brightnessButton.getVisibility() == View.VISIBLE ? light.brightnessButton.getLevel() : light.getLevelCount(), false);
                controller.tryTurnOn(context, true, isLedNotEnabled(context), null, keepScreenOn(context), 0);
            }
            else
                controller.shutDown(context);

            // Checks the hardware state after the request. If turning on failed while lightOn was
            // already true, turnOff rolls the button back. turnOn/turnOff post no tasks, so this
            // cannot start another controller call.
            if (TorchMode.isOn(context) != light.lightOn)
            {
                if (light.lightOn)
                    light.turnOff();
                else
                    light.turnOn(false);
            }
        }
    }

    public static boolean isDisabledByRestrictions(Context context) {
        // Disabled only when restrictions exist and "r_led" is not granted; without any
        // restrictions this is always false.
        return AppRestrictions.hasAppRestrictions(context) && !AppRestrictions.getRestrictionBoolean(context, "r_led");
    }

    final int getLevelCount()
    {
        // Read lazily. The controller is fetched before the static TorchMode query, in the same
        // order as in hasLevelSlider and checkAvailability.
        if (brightness == -1)
        {
            getController();
            brightness = TorchMode.getMaxLevel(getContext());
        }
        return brightness;
    }

    private void switchOff()
    {
        if (lightOn && powerButton != null)
        {
            turnOff();
            // The disable task runs from the button's message queue after the current click or
            // timer callback returns.
            powerButton.post(new LedLightDisableTask(this));
            vibrateIfEnabled();
        }
    }

    final void turnOff()
    {
        if (lightOn && powerButton != null)
        {
            lightOn = false;
            powerButton.setChecked(false);
            setTimerEnabled(false);
        }
    }

    final TorchMode getController() {
        // The cast throws ClassCastException if panel item 2 is not a TorchMode.
        return (TorchMode) getPanelItem(2);
    }

    private void applyBrightness(int level) {
        getController().setLevel(getContext(), level, false);
    }

    private void switchOn(boolean askForRating)
    {
        if (!lightOn && powerButton != null)
        {
            turnOn(askForRating);
            // As in switchOff, the UI is updated at once and the hardware change follows in the
            // posted task.
            powerButton.post(new LedLightEnableTask(this));
            vibrateIfEnabled();
        }
    }

    final void turnOn(boolean askForRating)
    {
        // Acts only on a real off-to-on change; askForRating additionally triggers showRateDialog().
        if (!lightOn && powerButton != null)
        {
            lightOn = true;
            powerButton.setChecked(true);
            setTimerEnabled(true);
            if (askForRating)
                showRateDialog();
        }
    }

    @Override
    public final int getTitleResId()
    {
        return R.string.ll_n;
    }

    @Override
    public final void onPluginEvent(int manager, int code, int value, Object data)
    {
        super.onPluginEvent(manager, code, value, data);
        // Manager 2 with code 1 or 2 updates only the UI state and posts no task. Other codes fall
        // into default and do nothing.
        switch (manager)
        {
            case 2:
                switch (code)
                {
                    case 1:
                        turnOn(false);
                        return;
                    case 2:
                        turnOff();
                        return;
                }
            default:
                break;
        }
    }

    @Override
    protected final void onLayoutRemoving(RelativeLayout layout, boolean instant)
    {
        super.onLayoutRemoving(layout, instant);
        // After an animated removal the timer follows the current power state again.
        if (!instant)
        {
            if (lightOn)
                setTimerEnabled(true);
            else
                setTimerEnabled(false);
        }
    }

    @Override
    protected final void onCreateSettings(SettingsView settings)
    {
        Context context = getContext();
        settings.addTextItem(context.getString(R.string.set));
        SharedPreferences preferences = getViewPreferences();
        addDefaultPreference(settings, preferences);
        addVibrationPreference(settings, preferences);
        // Interval settings appear only when isTabletLayout() is false; the last item's label depends on
        // power mode 2.
        if (!isTabletLayout())
        {
            settings.addTextItem(context.getString(R.string.set_int));
            addBatteryPreference(settings, preferences);
            addBatteryTempPreference(settings, preferences);
            addTimerPreference(settings, preferences);
            addBrightnessControlPreference(settings, preferences, hasLevelSlider() ? R.string.set_br : R.string.set_dis);
        }
        // The LED-specific settings are appended whatever the layout.
        addLedSettings(settings);
    }

    @Override
    public final void onShown(boolean rapid)
    {
        super.onShown(rapid);
        Context context = getContext();
        // Normal show: mirror the real torch state and the controller's current level on the
        // controls.
        if (!resumePending)
        {
            getController();
            if (TorchMode.isOn(context))
                turnOn(false);
            else
                turnOff();

            if (hasLevelSlider())
                brightnessButton.setLevel(TorchMode.getLightLevel(context));
        }
        else
        {
            // Clearing the flag makes later shows sync normally. A rapid show delays the enable
            // task by 500 ms; otherwise it runs on the next message.
            resumePending = false;
            vibrateIfEnabled();
            LedLightEnableTask task = new LedLightEnableTask(this);
            if (rapid)
                postDelayed(task, 500L);
            else
                post(task);
        }
        // Assumes initLayout has already created powerButton.
        powerButton.requestFocus();
    }

    @Override
    public final boolean initLayout(RelativeLayout layout)
    {
        boolean done;
        // A true result from the base class means the layout is already handled; nothing is built
        // here and true is returned.
        if (super.initLayout(layout))
            done = true;
        else {
            DrawableHelper.setViewBackground(layout, createBackground());

            Context context = getContext();
            DrawableHelper helper = getLayoutHelper();
            SharedPreferences preferences = getViewPreferences();
            // This ControlPanel is the ui.controls class, not the imported misc ControlPanel
            // stored in controlPanel; its button size also sizes the power button and the label.
            int buttonSize = com.evmeRen.superlight.ui.controls.ControlPanel.getButtonSize(helper);
            com.evmeRen.superlight.ui.controls.ControlPanel panel = createLevelControl(context, helper, preferences, buttonSize);
            powerButton = new PowerButton(context, helper, buttonSize, "ON/OFF", false);
            powerButton.setOnClickListener(this);
            RelativeLayout.LayoutParams powerParams = new RelativeLayout.LayoutParams(powerButton.getBackgroundWidth(), powerButton.getBackgroundHeight());
            powerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            powerButton.setLayoutParams(powerParams);
            if (hasLevelSlider())
            {
                // The first argument is true only when the torch has exactly 3 levels; the slider
                // uses half the button size.
                brightnessButton = createLevelButton(getLevelCount() == 3, buttonSize / 2);
                RelativeLayout.LayoutParams levelParams = new RelativeLayout.LayoutParams(brightnessButton.getBackgroundWidth(), brightnessButton.getBackgroundHeight());
                levelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                brightnessButton.setLayoutParams(levelParams);
                int l = getLevelCount();
                // The stored level is capped at the level count; with a stored 5 and 3 levels, the
                // slider starts at 3.
                int minLevel = getBrightness(l);
                if (minLevel > l)
                    minLevel = l;
                brightnessButton.setLevel(minLevel);
                // When isBrightnessControlShown is false, the slider is hidden and the full level l is
                // applied; otherwise the capped level is applied.
                if (!isBrightnessControlShown(preferences)) {
                    brightnessButton.setVisibility(View.INVISIBLE);
                    applyBrightness(l);
                } else {
                    applyBrightness(minLevel);
                }
                brightnessButton.setOnClickListener(new LedLightClickListener(this));
            }
            else
            {
                // Without a slider, a label showing R.string.ll_dis takes the slider's slot.
                statusText = new SimpleLabel(context);
                DrawableHelper.setViewBackground(statusText, BaseControl.createIcon(context, helper));
                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(buttonSize, helper.scalePixels(36));
                textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                statusText.setLayoutParams(textParams);
                statusText.setText(R.string.ll_dis);
                statusText.setGravity(Gravity.CENTER);
                statusText.setPadding(0, 0, 0, 0);
                helper.setScaledTextSize(statusText, 11);
                statusText.setTextColor(isModernDevice() ? -10395295 : -8158333);
                // Bold text is used only in density bucket 120.
                if (ScreenMetrics.getDensityBucket() == 120)
                    statusText.setTypeface(null, Typeface.BOLD);
                if (!isBrightnessControlShown(preferences))
                    statusText.setVisibility(View.INVISIBLE);
            }
            // The third control is the slider if one exists, else the label.
            controlPanel = new ControlPanel(this, helper, isWideScreen(), panel, powerButton, brightnessButton != null ? brightnessButton : statusText);
            layout.addView(controlPanel);
            // Start-up turn-on: turnOn only checks the button, and onShown later posts the enable
            // task because resumePending is set.
            if (isFirstRun() || isDefault(preferences) || getLayoutMode() == 2)
            {
                resumePending = true;
                turnOn(false);
            }
            // False tells the caller this class built the layout.
            done = false;
            showTutorialOnce();
        }

        return done;
    }

    @Override
    public final int getIconResId() {
        return R.drawable.led_icon;
    }

    @Override
    public final void onDetach(RelativeLayout layout)
    {
        // Buttons are released only if the layout was built; calling this twice is harmless
        // because the fields are cleared.
        if (isInitialized())
        {
            // Buttons are released only when isInitialized(). Afterwards powerButton is null and the
            // guarded state methods do nothing.
            powerButton.release();
            powerButton = null;
            if (brightnessButton != null) {
                brightnessButton.release();
                brightnessButton = null;
            }
        }
        super.onDetach(layout);
    }

    @Override
    public final void setWideScreen(boolean landscape)
    {
        super.setWideScreen(landscape);
        // Requires controlPanel from initLayout.
        controlPanel.relayout(landscape);
    }

    final boolean hasLevelSlider()
    {
        getController();
        // Power mode 2 is the only mode with an adjustable level, which decides between the slider
        // and the label.
        return TorchMode.getPowerMode(getContext()) == 2;
    }

    @Override
    public final boolean supportsSettings()
    {
        return true;
    }

    @Override
    protected final int checkAvailability()
    {

        getController();
        int level = TorchMode.getLightMode(getContext());
        // Light mode 1 maps to 1 and 3 maps to 3; any other value, including unknown ones, maps to
        // 2.
        int mode = 2;
        switch (level)
        {
            case 1:
                mode = 1;
                break;
            case 3:
                mode = 3;
        }
        return mode;
    }

    @Override
    public final void onExpired()
    {
        // Expiry only ever turns the light on, never off.
        if (!lightOn)
            switchOn(false);
    }

    @Override
    public final void onDeactivate(boolean done)
    {
        super.onDeactivate(done);
    }

    @Override
    protected final boolean setBrightnessControlShown(boolean power)
    {
        // 0 and 4 are View.VISIBLE and View.INVISIBLE. Once the base class accepts the change, the
        // variable is reused as a 1/0 result flag.
        int visibility = 0;
        if (super.setBrightnessControlShown(power))
        {
            if (statusText != null)
            {
                if (!power)
                    visibility = 4;
                statusText.setVisibility(visibility);
            } else if (brightnessButton != null) {
                if (!power)
                    visibility = 4;
                brightnessButton.setVisibility(visibility);
                // Hiding the slider applies the full level, and showing it restores the slider's
                // level. With 3 levels and the slider at 1, hiding applies 3 and showing applies 1
                // again.
                if (!power)
                    applyBrightness(getLevelCount());
                else
                    applyBrightness(brightnessButton.getLevel());
            }
            visibility = 1;
        }
        else
            visibility = 0;

        return visibility != 0;
    }

    @Override
    public final void onStop()
    {
        super.onStop();
        getPanelItem(2);
    }

    @Override
    public final boolean supportsPanel()
    {
        return true;
    }

    @Override
    protected final boolean defaultBatteryLevelShown() {
        return true;
    }

    @Override
    protected final void onTimerExpired()
    {
        // The timer can only switch the light off, and only while it is on.
        if (lightOn)
            switchOff();
    }

    @Override
    public void onClick(View view)
    {
        // Toggles on the tracked state. Only a click passes askForRating true, so only a
        // click-driven turn-on can show the rate dialog.
        if (lightOn)
            switchOff();
        else
            switchOn(true);
    }

    @Override
    public final String getErrorMessage()
    {
        // The controller is fetched first, as before the other TorchMode-related calls, then the
        // fixed error string is returned.
        getController();
        return getContext().getString(R.string.ls_ce);
    }
}
