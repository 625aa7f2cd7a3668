/*
 * Temperature status button: setTemperature takes a reading in tenths of a degree Celsius, shows
 * it in Celsius or Fahrenheit, picks a normal, warning or alert colour state and may speak an
 * alert. A click toggles the unit, cached in useFahrenheit and saved in the named preferences
 * under ui_ctrl_bt_fh.
 */
package com.evmeRen.superlight.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.evmeRen.helper.AccessibilityCompat;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.PrefsHelper;
import com.evmeRen.superlight.R;

@SuppressLint("CommitPrefEdits")
public class TemperatureControl extends BaseControl {
    private int temperature;
    private long lastAlertTime;
    /**
     * -1 until first read from preferences; then 1 for Fahrenheit and 0 for Celsius.
     */
    private int useFahrenheit = -1;

    public TemperatureControl(Context context, DrawableHelper drawableHelper, String sharedPreferencesName, int width, boolean forceDark) {
        super(context, drawableHelper, sharedPreferencesName, drawableHelper.getBatteryIcon(), width, 0, forceDark);

        AccessibilityCompat.setContentDescriptionRes(this, R.string.set_bt_t, new Object[0]);
    }

    @Override
    public void onClick(View v) {
        boolean fahrenheit = !isFahrenheit();
        this.useFahrenheit = fahrenheit ? 1 : 0;

        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("ui_ctrl_bt_fh", fahrenheit);
        PrefsHelper.applyEditor(editor);

        // A reading of 0 or less counts as none yet, so nothing is redisplayed or spoken.
        // Re-applying with announce true speaks no alert here, because previous then equals the
        // current reading.
        if (temperature > 0) {
            setTemperature(temperature, true);

            // Announce the value in the new unit
            AccessibilityCompat.announceText((View) getParent(), formatTemperature(temperature / 10));
        }
    }

    private String formatTemperature(int temperature) {
        boolean fahrenheit = isFahrenheit();
        String unit;

        if (fahrenheit) {
            unit = "\u00b0F";
            // Integer maths on whole degrees, e.g. 37 gives 37*9/5 = 66, plus 32 = 98.
            temperature = (temperature * 9 / 5) + 32;
        } else {
            unit = "\u00b0C";
        }

        return String.valueOf(temperature) + unit;
    }

    private boolean isFahrenheit() {
        if (useFahrenheit == -1) {
            useFahrenheit = getPrefs().getBoolean("ui_ctrl_bt_fh", false) ? 1 : 0;
        }

        return useFahrenheit == 1;
    }

    public final void setTemperature(int newTemperature, boolean announce) {
        int previous = this.temperature;
        this.temperature = newTemperature;
        // From here on the value is in whole degrees. Example: 452 becomes 45, a warning; 461
        // becomes 46, an alert.
        newTemperature /= 10;

        String text = formatTemperature(newTemperature);

        if (newTemperature <= 40) {
            // Normal
            applyState(0, isFocused());
        } else if (newTemperature <= 45) {
            // Warning
            applyState(0xFFBC5800, isFocused());
        } else {
            // Alert
            applyState(0xFFD90000, isFocused());

            // Speaks only when the previous reading was known and not yet an alert (45 degrees or
            // below), and at most once per 60 seconds.
            if (previous > 0 && previous / 10 <= 45) {
                // Alert if needed
                long now = System.currentTimeMillis();

                if (announce && (lastAlertTime == 0 || lastAlertTime + 60000 < now)) {
                    lastAlertTime = now;
                    AccessibilityCompat.announceText((View) getParent(), getContext().getString(R.string.set_bt_t) + " " + text);
                }
            }
        }

        setText(text);
    }
}
