/*
 * Battery status button: setLevel shows the percentage, picks an alert colour state at 10 or below
 * and a warning state at 20 or below, and may speak an accessibility alert when the level drops
 * low.
 */
package com.evmeRen.superlight.ui.controls;

import android.content.Context;
import android.view.View;

import com.evmeRen.helper.AccessibilityCompat;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.superlight.R;

public class BatteryControl extends BaseControl {
    /**
     * Last level shown; it starts at 0, so a first reading at 10 or below is not announced.
     */
    private int level;
    private long lastAlertTime;

    public BatteryControl(Context context, DrawableHelper drawableHelper, String prefsName, int width, boolean forceDark) {
        super(context, drawableHelper, prefsName, drawableHelper.getDrawableAutoDensity(R.drawable.battery_icon), width, 0, forceDark);

        // Display only: clicks are disabled and onClick does nothing.
        setClickable(false);
        setEnabled(false);

        AccessibilityCompat.setContentDescriptionRes(this, R.string.set_bt, new Object[0]);
    }

    @Override
    public void onClick(View v) {
    }

    public final void setLevel(int newLevel, boolean announce) {
        int state;

        if (newLevel <= 10) {
            state = 0xFFD90000;

            // Speech needs a drop from above 10 to 10 or below, announce set, and no alert in the
            // last 60 seconds. Example: 15 then 8 with no earlier alert speaks the label followed
            // by 8%.
            if (level > 10) {
                // Alert if needed
                long now = System.currentTimeMillis();

                if (announce && (lastAlertTime == 0 || lastAlertTime + 60000 < now)) {
                    lastAlertTime = now;
                    AccessibilityCompat.announceText((View) getParent(), getContext().getString(R.string.set_bt) + " " + newLevel + "%");
                }
            }
        } else if (newLevel <= 20) {
            state = 0xFFBC5800;
        } else {
            state = 0;
        }

        this.level = newLevel;
        applyState(state, isFocused());
        setText(newLevel + "%");
    }
}
