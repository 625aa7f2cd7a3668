/*
 * Base for light screens that share a ControlPanel showing battery level, battery temperature and
 * a countdown timer, and that keep per-view preferences for timer, battery level, temperature,
 * default, vibration, brightness and the "dis_bri" brightness-control switch. Each setter compares
 * the requested value with the effective value and writes only on change; the panel-related
 * setters then rebuild the panel with the new flag and the panel's other current flags.
 * createLevelControl must run first, because those setters use levelControl without a null check.
 * The CountdownTimer is created lazily by nextTimerPreset and reports through onValueChanged; it
 * is released when the timer setting turns off and on detach. onContainerAdded builds a tutorial
 * sheet with a rounded image, a text and an OK button.
 */
package com.evmeRen.superlight.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.PrefsHelper;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.helper.VibratorHelper;
import com.evmeRen.helper.ViewCompat;
import com.evmeRen.misc.settings.SettingsView;
import com.evmeRen.rate.RateDialog;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.compat.AnimationCompat;
import com.evmeRen.superlight.misc.CountdownTimer;
import com.evmeRen.superlight.misc.TimerListener;
import com.evmeRen.superlight.ui.OverlayHostLayout;
import com.evmeRen.superlight.ui.buttons.BrightnessSlider;
import com.evmeRen.superlight.ui.controls.ControlPanel;

import java.lang.reflect.Constructor;

@SuppressLint("CommitPrefEdits")
public abstract class BaseLight extends BaseOverlayView implements TimerListener {
    /**
     * Static, so the reflective lookup in createLevelButton runs at most once per process for all
     * instances. It is set before the lookup, so a failed lookup is never retried.
     */
    private static boolean accessibilityChecked;
    /**
     * Stays null when the SDK is below 4 or the lookup failed; createLevelButton then builds a
     * plain BrightnessSlider.
     */
    private static Constructor<?> levelConstructor;
    /**
     * Package-visible so the static setters and listeners can reach it. It is null until
     * createLevelControl and again after onDetach.
     */
    ControlPanel levelControl;
    /**
     * Null until the first nextTimerPreset() and again after releaseTimer().
     */
    CountdownTimer timerHelper;

    public BaseLight(OverlayHostLayout host) {
        super(host);
    }

    /**
     * Cancels without releasing, so the same CountdownTimer can be reused. Does nothing if no
     * timer was ever created.
     */
    static void stopTimer(BaseLight light) {
        if (light.timerHelper != null) {
            light.timerHelper.cancel();
        }
    }

    static void setTimerPreference(BaseLight light, boolean enabled) {
        SharedPreferences preferences = light.getViewPreferences();
        // Compared with the effective value. On a tablet layout that value is always true, so
        // enabling writes nothing and disabling writes false while the panel still shows the timer
        // on the next full rebuild.
        if (enabled != isTimerEnabled(preferences)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("timer", enabled);
            PrefsHelper.applyEditor(editor);
            // Keeps the panel's current battery and temperature flags and changes only the timer
            // flag.
            light.levelControl.rebuild(light.getLayoutHelper(), light.levelControl.hasBattery(), light.levelControl.hasTemperature(), enabled, true);
            // Turning the timer off releases the CountdownTimer, so the next nextTimerPreset()
            // creates a new one.
            if (!enabled) {
                light.releaseTimer();
            }
        }
    }

    protected static boolean isDefault(SharedPreferences preferences) {
        return preferences.getBoolean("default", false);
    }

    private void releaseTimer() {
        if (this.timerHelper != null) {
            this.timerHelper.release();
            this.timerHelper = null;
        }
    }

    /**
     * Only writes the key. No panel rebuild follows.
     */
    static void setDefaultPreference(BaseLight light, boolean enabled) {
        if (enabled != isDefault(light.getViewPreferences())) {
            SharedPreferences.Editor editor = light.getViewPreferences().edit();
            editor.putBoolean("default", enabled);
            PrefsHelper.applyEditor(editor);
        }
    }

    static void setVibrationPreference(BaseLight light, boolean enabled) {
        if (enabled != isVibrationEnabled(light.getViewPreferences())) {
            SharedPreferences.Editor editor = light.getViewPreferences().edit();
            editor.putBoolean("vibration", enabled);
            PrefsHelper.applyEditor(editor);
        }
    }

    private static boolean isVibrationEnabled(SharedPreferences preferences) {
        // Vibration is off unless explicitly enabled.
        return preferences.getBoolean("vibration", false);
    }

    static void setBatteryLevelPreference(BaseLight light, boolean enabled) {
        if (enabled != light.isBatteryLevelEnabled(light.getViewPreferences())) {
            SharedPreferences.Editor editor = light.getViewPreferences().edit();
            editor.putBoolean("battery_level", enabled);
            PrefsHelper.applyEditor(editor);
            // Rebuilds with the new battery flag and the panel's current temperature and timer
            // flags.
            light.levelControl.rebuild(light.getLayoutHelper(), enabled, light.levelControl.hasTemperature(), light.levelControl.hasTimer(), true);
            // The rebuild is followed by restoring the remaining time from any running timer into
            // the new panel.
            if (light.timerHelper != null) {
                light.levelControl.setTimer(light.timerHelper.getRemaining(), true);
            }
            if (enabled) {
                light.getPanelItem(1);
            }
            // Called on every actual change, whether the flag was turned on or off.
            light.renotifyController(1);
        }
    }

    private static boolean isTimerEnabled(SharedPreferences preferences) {
        // Forced true whenever isTabletLayout() is true. Otherwise the stored "timer" value applies, and
        // since isTabletLayout() is false at that point the default is false.
        if (isTabletLayout()) {
            return true;
        }
        return preferences.getBoolean("timer", isTabletLayout());
    }

    /**
     * Mirrors setBatteryLevelPreference, but only the temperature flag changes in the rebuild.
     */
    static void setBatteryTempPreference(BaseLight light, boolean enabled) {
        if (enabled != isBatteryTempEnabled(light.getViewPreferences())) {
            SharedPreferences.Editor editor = light.getViewPreferences().edit();
            editor.putBoolean("battery_temp", enabled);
            PrefsHelper.applyEditor(editor);
            light.levelControl.rebuild(light.getLayoutHelper(), light.levelControl.hasBattery(), enabled, light.levelControl.hasTimer(), true);
            if (light.timerHelper != null) {
                light.levelControl.setTimer(light.timerHelper.getRemaining(), true);
            }
            if (enabled) {
                light.getPanelItem(1);
            }
            light.renotifyController(1);
        }
    }

    private boolean isBatteryLevelEnabled(SharedPreferences preferences) {
        if (isTabletLayout()) {
            return true;
        }
        // The default comes from defaultBatteryLevelShown(), which subclasses may override. The base version
        // returns isTabletLayout().
        return preferences.getBoolean("battery_level", defaultBatteryLevelShown());
    }

    /**
     * True only on tablets, excluding near-square screens with a layout size below 4. A
     * near-square tab of size 3 gives false; size 4 gives true.
     */
    public static boolean isTabletLayout() {
        if (!ScreenMetrics.isTablet()) {
            return false;
        }
        if (ScreenMetrics.isNearSquare() && ScreenMetrics.getScreenLayoutSize() < 4) {
            return false;
        }
        return true;
    }

    /**
     * Forced true on tablet layouts. Otherwise the default is false, because isTabletLayout() is
     * false at that point.
     */
    private static boolean isBatteryTempEnabled(SharedPreferences preferences) {
        if (isTabletLayout()) {
            return true;
        }
        return preferences.getBoolean("battery_temp", isTabletLayout());
    }

    /**
     * Returns defaultValue until setBrightness has stored a value under "brightness".
     */
    protected final int getBrightness(int defaultValue) {
        return getViewPreferences().getInt("brightness", defaultValue);
    }

    /**
     * Returns an accessibility-aware slider when one can be loaded, else a plain BrightnessSlider.
     */
    protected final BrightnessSlider createLevelButton(boolean left, int color) {
        if (!accessibilityChecked) {
            accessibilityChecked = true;
            int version = AndroidUtils.getSdkVersion();
            if (version >= 4) {
                // accessibility-aware variant, loaded reflectively so older platforms never touch it
                String className = new StringBuilder("com.evmeRen.superlight.ui.buttons.accessibility.LevelAccessibility").append(version >= 14 ? "New" : "").toString();
                try {
                    // The loaded class must expose a constructor taking exactly Context,
                    // DrawableHelper, boolean, int and AnimationCompat. Any failure leaves
                    // levelConstructor null.
                    levelConstructor = Class.forName(className).getConstructor(new Class[]{Context.class, DrawableHelper.class, Boolean.TYPE, Integer.TYPE, AnimationCompat.class});
                } catch (Exception e) {
                }
            }
        }
        if (levelConstructor != null) {
            try {
                // A failing instantiation falls through to the plain slider, so a usable button is
                // returned in every case.
                return (BrightnessSlider) levelConstructor.newInstance(new Object[]{getContext(), getLayoutHelper(), left, color, getHost().getCompat()});
            } catch (Exception e2) {
            }
        }
        return new BrightnessSlider(getContext(), getLayoutHelper(), left, color, getHost().getCompat());
    }

    /**
     * Stores the new panel in levelControl before returning it, which is what the static setters
     * and the plugin and timer callbacks rely on.
     */
    protected final ControlPanel createLevelControl(Context context, DrawableHelper utils, SharedPreferences preferences, int alpha) {
        this.levelControl = new ControlPanel(context, getViewName(), alpha);
        // The initial panel layout reflects the effective settings, including the values forced by
        // isTabletLayout().
        this.levelControl.rebuild(utils, isBatteryLevelEnabled(preferences), isBatteryTempEnabled(preferences), isTimerEnabled(preferences), true);
        // Wraps its content and is centered in the parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.levelControl.setLayoutParams(params);
        if (this.levelControl != null) {
            // Both listeners receive this view, so clicks on the panel are routed back to it.
            this.levelControl.setClickListeners(new LightClickListener(this), new BaseLightLongClickListener(this));
        }
        return this.levelControl;
    }

    @Override
    public void onPluginEvent(int eventType, int level, int temperature, Object obj) {
        super.onPluginEvent(eventType, level, temperature, obj);
        // For event type 1, the second and third arguments are the battery level and temperature.
        // They are ignored until the panel exists.
        if (eventType == 1 && this.levelControl != null) {
            this.levelControl.setBatteryAndTemperature(level, temperature);
        }
    }

    @Override
    public final void onValueChanged(int flags, boolean enabled) {
        // Timer ticks that arrive before createLevelControl or after onDetach are dropped.
        if (this.levelControl != null) {
            this.levelControl.setTimer(flags, enabled);
            // -1 from the timer calls the onTimerExpired() hook, which is empty here.
            if (flags == -1) {
                onTimerExpired();
            }
        }
    }

    @Override
    protected void onLayoutRemoving(RelativeLayout container, boolean instant) {
        // The hardware layer enabled in onContainerAdded is turned off only when the layout is
        // removed after its animation.
        if (!instant) {
            DrawableHelper.disableHardwareLayer(getContainer(false));
        }
    }

    protected final void addTimerPreference(SettingsView mSettingsView, SharedPreferences preferences) {
        // The switch starts from the effective value, so on tablet layouts it always shows on.
        mSettingsView.addSwitchItem(getContext().getString(R.string.set_t), null, new BaseLightTimerSwitchListener(this), true, isTimerEnabled(preferences));
    }

    protected final void addBrightnessControlPreference(SettingsView settingsView, SharedPreferences preferences, int flags) {
        // The label comes from the string resource id passed in flags.
        settingsView.addSwitchItem(getContext().getString(flags), null, new BaseLightStateListener(this), true, isBrightnessControlShown(preferences));
    }

    @Override
    public boolean initLayout(RelativeLayout parent) {
        // Mirrors the superclass contract: true means the layout is already built and nothing is
        // added.
        if (super.initLayout(parent)) {
            return true;
        }
        // The touch shield is optional; a null result adds nothing.
        View view = createTouchShield(getContext());
        if (view != null) {
            parent.addView(view);
        }
        // A wide layout is applied only on devices where isTabletLayout() is true and the screen layout
        // size is at least 4.
        if (isTabletLayout() && ScreenMetrics.getScreenLayoutSize() >= 4) {
            setWideLayout();
        }
        return false;
    }

    protected final void setBrightness(int brightness) {
        SharedPreferences.Editor editor = getViewPreferences().edit();
        editor.putInt("brightness", brightness);
        PrefsHelper.applyEditor(editor);
    }

    @Override
    public void onDetach(RelativeLayout parent) {
        // Releases the timer and clears the panel only when initialized, and before
        // super.onDetach.
        if (isInitialized()) {
            releaseTimer();
            if (this.levelControl != null) {
                this.levelControl.clear();
                this.levelControl = null;
            }
        }
        super.onDetach(parent);
    }

    protected final void addDefaultPreference(SettingsView settingsView, SharedPreferences preferences) {
        settingsView.addSwitchItem(getContext().getString(R.string.set_ds), null, new BaseLightDefaultSwitchListener(this), false, isDefault(preferences));
    }

    protected final boolean isBrightnessControlShown(SharedPreferences preferences) {
        if (isTabletLayout()) {
            return true;
        }
        // Forced true when isTabletLayout() is true. Otherwise the default comes from the overridable
        // defaultBrightnessControlShown().
        return preferences.getBoolean("dis_bri", defaultBrightnessControlShown());
    }

    @Override
    protected final void onContainerAdded(RelativeLayout container) {
        // Paired with disableHardwareLayer in onLayoutRemoving.
        DrawableHelper.enableHardwareLayer(getContainer(false));
        Context context = getContext();
        DrawableHelper utils = getLayoutHelper();
        int backgroundColor = -14606047;
        // Full-width sheet that wraps its height, with a solid background and a 4 dp elevation.
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        layout.setBackgroundColor(backgroundColor);
        DrawableHelper.setViewElevation(layout, ScreenMetrics.dpToPixels(4));
        container.addView(layout);
        // Vertical spacing multiplier: 6 when the layout size is above 1 and the device is a
        // tablet or not near-square, otherwise 4. With padding 20 px, the image sits footer +
        // 120 px or footer + 80 px down.
        int multiplier = (ScreenMetrics.getScreenLayoutSize() > 1 && (ScreenMetrics.isTablet() || !ScreenMetrics.isNearSquare())) ? 6 : 4;
        BitmapDrawable unscaledDrawable = (BitmapDrawable) utils.getDrawableAutoDensity(R.drawable.tut);
        Bitmap source = unscaledDrawable.getBitmap();
        // copy of the tutorial image with rounded corners
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // The clamped bitmap shader makes drawRoundRect paint the image itself, trimmed to corners
        // of radius scalePixels(5).
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        int r = utils.scalePixels(5);
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, source.getWidth(), source.getHeight()), r, r, paint);
        int padding = utils.scalePixels(10);
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(output);
        imageView.setId(AndroidUtils.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Both the footer height and the multiplier push the image down, so the sheet clears the
        // footer.
        params.topMargin = getFooterHeight() + padding * multiplier;
        imageView.setLayoutParams(params);
        layout.addView(imageView);
        TextView textView1 = new TextView(context);
        utils.setScaledTextSize(textView1, 18);
        textView1.setTextColor(-4342339);
        textView1.setPadding(padding, 0, padding, 0);
        textView1.setText(R.string.nt);
        textView1.setGravity(Gravity.CENTER_HORIZONTAL);
        textView1.setId(AndroidUtils.generateViewId());
        RelativeLayout.LayoutParams textParams1 = new RelativeLayout.LayoutParams(-2, -2);
        textParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Text is centered under the image and padded by one padding on each side.
        textParams1.addRule(RelativeLayout.BELOW, imageView.getId());
        textParams1.topMargin = padding;
        textView1.setLayoutParams(textParams1);
        layout.addView(textView1);
        Button button = new Button(context);
        button.setText(android.R.string.ok);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(-2, -2);
        params2.addRule(ViewCompat.ALIGN_PARENT_END);
        params2.addRule(RelativeLayout.BELOW, textView1.getId());
        ViewCompat.setMarginEndCompat(params2, padding);
        // New LayoutParams start with a zero top margin, so this yields padding × (multiplier +
        // 1). For example, with padding 20 and multiplier 6 the margin is 140 px.
        params2.topMargin = (params2.topMargin + padding) + padding * multiplier;
        params2.bottomMargin = padding;
        button.setLayoutParams(params2);
        // Widens the button to four paddings on each side and keeps its own vertical padding.
        button.setPadding(padding * 4, button.getPaddingTop(), padding * 4, button.getPaddingBottom());
        button.setId(AndroidUtils.generateViewId());
        button.setOnClickListener(new BaseLightClickListener(this));
        layout.addView(button);
    }

    protected final void addVibrationPreference(SettingsView settingsView, SharedPreferences preferences) {
        Context context = getContext();
        // The switch is only added when a vibrator is available.
        if (VibratorHelper.isVibratorAvailable(context)) {
            settingsView.addSwitchItem(context.getString(R.string.set_vib), null, new BaseLightVibrationSwitchListener(this), false, isVibrationEnabled(preferences));
        }
    }

    protected final void addBatteryPreference(SettingsView settingsView, SharedPreferences preferences) {
        settingsView.addSwitchItem(getContext().getString(R.string.set_bt), null, new BaseLightBatteryLevelSwitchListener(this), true, isBatteryLevelEnabled(preferences));
    }

    protected final void addBatteryTempPreference(SettingsView settingsView, SharedPreferences preferences) {
        settingsView.addSwitchItem(getContext().getString(R.string.set_bt_t), null, new BaseLightBatteryTempSwitchListener(this), true, isBatteryTempEnabled(preferences));
    }

    /**
     * Returns true only when the stored value changes. On tablet layouts, enabling returns false
     * because the effective value is already true. Disabling writes false, but
     * isBrightnessControlShown still reports true there.
     */
    protected boolean setBrightnessControlShown(boolean enabled) {
        if (enabled == isBrightnessControlShown(getViewPreferences())) {
            return false;
        }
        SharedPreferences.Editor editor = getViewPreferences().edit();
        editor.putBoolean("dis_bri", enabled);
        PrefsHelper.applyEditor(editor);
        return true;
    }

    public void onExpired() {
    }

    @Override
    public void onDeactivate(boolean remove) {
        // The rate dialog is dismissed before the superclass deactivates the view.
        RateDialog.dismissDialog();
        super.onDeactivate(remove);
    }

    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences preferences = getViewPreferences();
        // Requests panel item 1 only when at least one battery display is on.
        if (isBatteryLevelEnabled(preferences) || isBatteryTempEnabled(preferences)) {
            getPanelItem(1);
        }
    }

    protected final void showTutorialOnce() {
        // Runs only on modern devices, and only while isTutorialShown reports false.
        if (isModernDevice()) {
            Context context = getContext();
            if (true != isTutorialShown(context)) {
                // The flag is written before the overlay and the notification service start.
                SharedPreferences.Editor editor = PrefsHelper.getNamedPreferences(context, "").edit();
                editor.putBoolean("l_glntut", true);
                PrefsHelper.applyEditor(editor);
                showOverlayLayer();
                startNotificationService(context);
            }
        }
    }

    protected final ControlPanel getLevelControl() {
        return this.levelControl;
    }

    /**
     * The base version returns isTabletLayout(). That value is always false where it is consulted,
     * so the effective base default is false.
     */
    protected boolean defaultBatteryLevelShown() {
        return isTabletLayout();
    }

    protected boolean defaultBrightnessControlShown() {
        return isTabletLayout();
    }

    public final void nextTimerPreset() {
        // The timer is created lazily. The beforeNextTimerPreset() hook runs before it advances to the next
        // preset.
        if (this.timerHelper == null) {
            // Created with this view as its listener, so ticks come back through onValueChanged.
            this.timerHelper = new CountdownTimer(this);
        }
        beforeNextTimerPreset();
        this.timerHelper.nextPreset();
    }

    protected void onTimerExpired() {
    }

    /**
     * Empty hook, called by nextTimerPreset() before the preset changes.
     */
    protected void beforeNextTimerPreset() {
    }

    protected final void showRateDialog() {
        // The static flag stops a second dialog from being shown while it is true. It is set
        // before show and is not reset here.
        if (!OverlayHostLayout.running) {
            OverlayHostLayout.running = true;
            Context context = getContext();
            RateDialog.show(context, PrefsHelper.getNamedPreferences(context, ""), "Tiny Flashlight", getLayoutHelper().getDrawable(R.drawable.ic_launcher), new BaseLightActionListener(this));
        }
    }

    protected final void vibrateIfEnabled() {
        // Vibrates only when the "vibration" preference is true.
        if (isVibrationEnabled(getViewPreferences())) {
            VibratorHelper.vibrate(getContext());
        }
    }
}
