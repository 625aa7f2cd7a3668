/*
 * Row or column of up to three status buttons (battery, temperature, timer) that rebuild creates
 * and sizes to share the panel width. Each button is made through a reflected accessibility
 * subclass when the SDK allows and the class loads, otherwise as the plain class; the lookup runs
 * once per process and is cached in static fields. The panel keeps the last battery, temperature
 * and timer values and the click listeners, so a rebuild restores them onto the new buttons
 * without speaking. setHighlighted locks or unlocks every button.
 */
package com.evmeRen.superlight.ui.controls;

import android.content.Context;
import android.os.Build;
import android.widget.LinearLayout;

import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.helper.ViewCompat;
import com.evmeRen.superlight.misc.Bindable;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public final class ControlPanel extends LinearLayout implements Bindable {
    /**
     * Each Checked flag makes its Class.forName lookup run once; a null constructor afterwards
     * means the plain class is used.
     */
    private static boolean timerClassChecked;
    private static Constructor timerCtor;
    /**
     * Button size in pixels, computed on the first getButtonSize call and shared by all panels.
     */
    private static int cachedSize;
    private static boolean batteryClassChecked;
    private static Constructor batteryCtor;
    private static boolean temperatureClassChecked;
    private static Constructor temperatureCtor;
    private final int totalWidth;
    private final String prefix;
    private ArrayList controls;
    private BatteryControl batteryControl;
    private TemperatureControl temperatureControl;
    private TimerControl timerControl;
    private boolean vertical;
    private boolean highlighted;
    private OnLongClickListener longClickListener;
    private OnClickListener clickListener;
    /**
     * -1 means no reading yet; rebuild reapplies battery and temperature only when both are 0 or
     * more.
     */
    private int batteryLevel = -1;
    private int temperatureValue = -1;
    /**
     * -2 means setTimer was never called; -1 is a real value that TimerControl shows as off.
     */
    private int timerValue = -2;

    public ControlPanel(Context context, String prefsName, int width) {
        super(context);

        this.prefix = prefsName;
        this.totalWidth = width;
    }

    public static int getButtonSize(DrawableHelper drawableHelper) {
        if (cachedSize == 0) {
            if (ScreenMetrics.isLargeScreen()) {
                int size = Math.min(ScreenMetrics.getScreenWidth(), ScreenMetrics.getScreenHeight());

                // Large screens whose shortest side divided by density is under 400, or
                // isTablet, get the smaller size.
                if (ScreenMetrics.isTablet() || size / ScreenMetrics.getDensity() < 400) {
                    cachedSize = drawableHelper.scalePixels(235);
                } else {
                    cachedSize = drawableHelper.scalePixels(257);
                }
            } else {
                cachedSize = drawableHelper.scalePixels(213);
            }

            // Rounded up to an even number, e.g. 319 becomes 320.
            if (cachedSize % 2 != 0) {
                cachedSize++;
            }
        }

        return cachedSize;
    }

    private static TimerControl createTimer(Context context, DrawableHelper drawableHelper, String prefsName, int width, boolean forceDark) {
        if (!timerClassChecked) {
            timerClassChecked = true;
            int sdkVersion = AndroidUtils.getSdkVersion();

            if (sdkVersion >= Build.VERSION_CODES.DONUT) {
                // Above ICE_CREAM_SANDWICH the class name gets the New suffix; from DONUT up to
                // ICE_CREAM_SANDWICH the name without it is used.
                String className = "com.evmeRen.superlight.ui.controls.accessibility.TimerControlAccessibility" + (sdkVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH ? "New" : "");

                try {
                    Class clazz = Class.forName(className);
                    // The subclass needs a public constructor with exactly these parameter types;
                    // otherwise the exception is swallowed and timerCtor stays null.
                    timerCtor = clazz.getConstructor(Context.class,
                            DrawableHelper.class,
                            String.class,
                            int.class,
                            boolean.class);
                } catch (Exception e) {
                    // Ignore
                }
            }
        }

        TimerControl control = null;

        if (timerCtor != null) {
            try {
                control = (TimerControl) timerCtor.newInstance(context,
                        drawableHelper,
                        prefsName,
                        width,
                        forceDark);
            } catch (Exception e) {
                // Ignore
            }
        }

        // Any failure above, or an SDK below DONUT, ends here with the plain TimerControl.
        if (control == null) {
            control = new TimerControl(context, drawableHelper, prefsName, width, forceDark);
        }

        return control;
    }

    private void updateValues(int battery, int temperature, boolean announce) {
        batteryLevel = battery;
        temperatureValue = temperature;

        if (batteryControl != null) {
            batteryControl.setLevel(battery, announce);
        }

        if (temperatureControl != null) {
            temperatureControl.setTemperature(temperature, announce);
        }
    }

    /**
     * controls must already exist; the first button gets no start margin and each later one gets
     * padding before it.
     */
    private void addControl(BaseControl control, int padding) {
        LayoutParams layoutParams = new LayoutParams(control.getBackgroundWidth(), control.getBackgroundHeight());

        if (controls.size() > 0) {
            ViewCompat.setMarginStartCompat(layoutParams, padding);
        }

        control.setLayoutParams(layoutParams);
        addView(control);
        controls.add(control);
    }

    private static BatteryControl createBattery(Context context, DrawableHelper drawableHelper, String prefsName, int width, boolean forceDark) {
        if (!batteryClassChecked) {
            batteryClassChecked = true;

            // The battery and temperature subclasses are only tried from ICE_CREAM_SANDWICH up.
            if (AndroidUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try {
                    Class clazz = Class.forName("com.evmeRen.superlight.ui.controls.accessibility.BLControlAccessibilityNew");
                    batteryCtor = clazz.getConstructor(Context.class,
                            DrawableHelper.class,
                            String.class,
                            int.class,
                            boolean.class);
                } catch (Exception e) {
                    // Ignore
                }
            }
        }

        BatteryControl control = null;

        if (batteryCtor != null) {
            try {
                control = (BatteryControl) batteryCtor.newInstance(context,
                        drawableHelper,
                        prefsName,
                        width,
                        forceDark);
            } catch (Exception e) {
                // Ignore
            }
        }

        if (control == null) {
            control = new BatteryControl(context, drawableHelper, prefsName, width, forceDark);
        }

        return control;
    }

    private static TemperatureControl createTemperature(Context context, DrawableHelper drawableHelper, String prefsName, int width,
            boolean forceDark) {
        if (!temperatureClassChecked) {
            temperatureClassChecked = true;

            if (AndroidUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try {
                    Class clazz = Class.forName("com.evmeRen.superlight.ui.controls.accessibility.BTControlAccessibilityNew");
                    temperatureCtor = clazz.getConstructor(Context.class,
                            DrawableHelper.class,
                            String.class,
                            int.class,
                            boolean.class);
                } catch (Exception e) {
                    // Ignore
                }
            }
        }

        TemperatureControl control = null;

        if (temperatureCtor != null) {
            try {
                control = (TemperatureControl) temperatureCtor.newInstance(context,
                        drawableHelper,
                        prefsName,
                        width,
                        forceDark);
            } catch (Exception e) {
                // Ignore
            }
        }

        if (control == null) {
            control = new TemperatureControl(context, drawableHelper, prefsName, width, forceDark);
        }

        return control;
    }

    /**
     * Live readings may speak alerts; restores during rebuild pass false instead.
     */
    public final void setBatteryAndTemperature(int battery, int temperature) {
        updateValues(battery, temperature, true);
    }

    public final void setTimer(int newValue, boolean silent) {
        // Stored even when no timer button exists, so a later rebuild can show it.
        timerValue = newValue;

        if (timerControl != null) {
            timerControl.setMinutes(timerValue, silent);
        }
    }

    /**
     * Kept for timer buttons created later; only the timer button receives these listeners.
     */
    public final void setClickListeners(OnClickListener onClickListener, OnLongClickListener onLongClickListener) {
        clickListener = onClickListener;
        longClickListener = onLongClickListener;

        if (timerControl != null) {
            timerControl.setOnClickListener(onClickListener);
            timerControl.setOnLongClickListener(longClickListener);
        }
    }

    @Override
    public final void bind(DrawableHelper drawableHelper, boolean vertical) {
        this.vertical = vertical;

        if (vertical) {
            setOrientation(VERTICAL);
        } else {
            setOrientation(HORIZONTAL);
        }

        // The has methods report the buttons that exist now, so bind rebuilds the same set; on a
        // panel without buttons all three are false and nothing is built. The vertical flag is
        // also passed as rebuild's forceDark.
        rebuild(drawableHelper, hasBattery(), hasTemperature(), hasTimer(), vertical);
    }

    public final void rebuild(DrawableHelper drawableHelper, boolean battery, boolean temperature, boolean timer, boolean forceDark) {
        // Release if needed
        if (controls != null && controls.size() > 0) {
            for (BaseControl control : (ArrayList<BaseControl>) controls) {
                control.release();
            }

            controls.clear();
            removeAllViews();
            batteryControl = null;
            temperatureControl = null;
            timerControl = null;
        }

        int count = 0;

        if (battery) {
            count++;
        }

        if (temperature) {
            count++;
        }

        if (timer) {
            count++;
        }

        // With nothing to show the panel stays empty; any earlier buttons have already been
        // removed.
        if (count == 0) {
            return;
        }

        controls = new ArrayList<>(count);

        int padding;

        if (!vertical) {
            if (ScreenMetrics.isLargeScreen()) {
                padding = drawableHelper.scalePixels(5);
            } else {
                padding = drawableHelper.scalePixels(3);
            }
        } else {
            padding = 0;
        }

        // Horizontal layouts lose one padding per gap between buttons; vertical ones give each
        // button the full width. Example: width 600, three buttons, padding 6 give 600 - 12 = 588,
        // so each is 196 wide.
        int availableWidth = totalWidth - (count - (vertical ? 0 : 1)) * padding;
        int controlWidth = availableWidth / (vertical ? 1 : count);
        Context context = getContext();

        if (battery) {
            batteryControl = createBattery(context, drawableHelper, prefix, controlWidth, forceDark);
            addControl(batteryControl, padding);
        }

        if (temperature) {
            temperatureControl = createTemperature(context, drawableHelper, prefix, controlWidth, forceDark);
            addControl(temperatureControl, padding);
        }

        // Restored without speech, and only once both readings have arrived.
        if (batteryLevel >= 0 && temperatureValue >= 0) {
            updateValues(batteryLevel, temperatureValue, false);
        }

        if (timer) {
            timerControl = createTimer(context, drawableHelper, prefix, controlWidth, forceDark);
            addControl(timerControl, padding);

            if (clickListener != null) {
                timerControl.setOnClickListener(clickListener);
            }

            if (longClickListener != null) {
                timerControl.setOnLongClickListener(longClickListener);
            }
        }

        // Restores the last timer value without speech, including -1 for off.
        if (timerValue > -2) {
            setTimer(timerValue, true);
        }

        // Reapplies the stored lock state to the new buttons.
        setHighlighted(highlighted);
    }

    public final void setHighlighted(boolean hightlighted) {
        this.highlighted = hightlighted;

        if (controls != null) {
            for (BaseControl control : (ArrayList<BaseControl>) controls) {
                // setLocked makes each button repaint through refreshState.
                control.setLocked(hightlighted);
            }
        }
    }

    public final boolean hasBattery() {
        return batteryControl != null;
    }

    public final boolean hasTemperature() {
        return temperatureControl != null;
    }

    public final boolean hasTimer() {
        return timerControl != null;
    }

    /**
     * Drops the listeners and releases the buttons, but leaves them in the layout and in controls.
     */
    public final void clear() {
        clickListener = null;
        longClickListener = null;

        if (controls != null) {
            for (BaseControl control : (ArrayList<BaseControl>) controls) {
                control.release();
            }
        }
    }
}
