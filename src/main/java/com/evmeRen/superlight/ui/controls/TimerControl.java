/*
 * Timer status button: setMinutes shows the remaining minutes, or dashes for -1 meaning off, uses
 * an alert colour state at 0 and, unless silent, speaks the wording built by getTimerText.
 */
package com.evmeRen.superlight.ui.controls;

import android.content.Context;
import android.view.View;

import com.evmeRen.helper.AccessibilityCompat;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.superlight.R;

public class TimerControl extends BaseControl {
    /**
     * Last value from setMinutes; -1 means off. getTimerText reads it.
     */
    private int minutes;

    public TimerControl(Context context, DrawableHelper drawableHelper, String prefsName, int width, boolean forceDark) {
        super(context, drawableHelper, prefsName, drawableHelper.getDrawableAutoDensity(R.drawable.timer_icon),
                width, drawableHelper.scalePixels(12), forceDark);
        // Starts in the off state.
        setMinutes(-1, true);

        AccessibilityCompat.setContentDescriptionRes(this, R.string.set_t, new Object[0]);
    }

    public final void setMinutes(int newMinutes, boolean silent) {
        this.minutes = newMinutes;
        String text;

        switch (newMinutes) {
            case -1:
                text = "--  ";
                applyState(0, isFocused());
                break;
            default:
                // Single digits get a leading space and every value two trailing spaces, so 5
                // shows as " 5  ".
                text = (newMinutes < 10 ? " " : "") + newMinutes + "  ";

                if (newMinutes == 0) {
                    applyState(0xFFD90000, isFocused());
                } else {
                    applyState(0, isFocused());
                }

                break;
        }

        setText(text);

        // Speech is sent only when silent is false, so the constructor's call with true stays
        // silent.
        if (!silent) {
            AccessibilityCompat.announceText((View) getParent(), getTimerText());
        }
    }

    protected final String getTimerText() {
        String text;
        final Context context = getContext();

        switch (minutes) {
            case -1:
                text = context.getString(R.string.ui_toff);
                break;
            default:
                // Exactly 1 uses the singular string; every other value, 0 included, goes through
                // the formatted ui_tm string.
                if (minutes == 1) {
                    text = context.getString(R.string.ui_t1m);
                } else {
                    text = context.getString(R.string.ui_tm, minutes);
                }

                break;
        }

        return text;
    }
}
