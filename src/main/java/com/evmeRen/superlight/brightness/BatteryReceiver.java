/*
 * Turns each battery-change broadcast into a percentage and a temperature for its
 * BatteryLevelMode, and calls setState only when either differs from the values the mode last
 * stored.
 */
package com.evmeRen.superlight.brightness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class BatteryReceiver extends BroadcastReceiver {

    final BatteryLevelMode owner;

    BatteryReceiver(BatteryLevelMode mode) {
        super();
        this.owner = mode;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        // Prefer the percentage from the charge counter file, if there is one
        int level;
        if (owner.batteryFile != null) {
            try {
                // A null from readFile also lands in the catch, because Integer.parseInt throws
                // NumberFormatException on null, so an unreadable or out-of-range file value falls
                // back to the extras.
                level = Integer.parseInt(BatteryLevelMode.readFile(owner.batteryFile));
            } catch (NumberFormatException e) {
                level = -1;
            }
            if (level < 0 || level > 100) {
                level = -1;
            }
        } else level = -1;

        if (level == -1) {
            level = extras.getInt("level", 0);
            int scale = extras.getInt("scale", 100);

            // For example level 45 with scale 50 gives round(0.9 * 100) = 90; a zero level or zero
            // scale gives 0 without dividing.
            if (level == 0 || scale == 0)
                level = 0;
            else
                level = Math.round(((float) level / scale) * 100);
        }

        int temp = extras.getInt("temperature", 0);

        // send is true, so the values stay stored and the next broadcast can compare against
        // getLevel and getTemperature.
        if (level != owner.getLevel() || temp != owner.getTemperature())
            owner.setState(level, temp, null, true);
    }
}
