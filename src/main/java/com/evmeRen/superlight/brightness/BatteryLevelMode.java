/*
 * Reports battery charge and temperature to the light-mode listener while the mode is active.
 * activate registers a BatteryReceiver for battery-change broadcasts, and deactivate and reset
 * unregister it. On one manufacturer the constructor also keeps a readable charge-counter file,
 * which the receiver reads through readFile before it falls back to the broadcast extras.
 */
package com.evmeRen.superlight.brightness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.evmeRen.helper.AndroidUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public final class BatteryLevelMode extends LightMode {

    private BroadcastReceiver receiver;
    /**
     * Null unless the constructor found the file both present and readable; BatteryReceiver checks
     * for null before reading it.
     */
    File batteryFile;

    protected BatteryLevelMode() {
        super(1);
        if (AndroidUtils.getManufacturer().equalsIgnoreCase("motorola")) {
            File file = new File("/sys/class/power_supply/battery/charge_counter");
            if (file.exists() && file.canRead()) {
                batteryFile = file;
            }
        }
    }

    private void stopListening(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public final void activate(Context context) {
        super.activate(context);
        // The null check keeps a repeated activate from registering a second receiver;
        // stopListening clears the field so that the next activate registers again.
        if (this.receiver == null) {
            receiver = new BatteryReceiver(this);
            context.registerReceiver(receiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        }
    }

    /**
     * Returns the trimmed first line, or null when opening or reading fails or the file has no
     * line.
     */
    static String readFile(File file) {
        BufferedReader reader = null;
        String line = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            line = reader.readLine().trim();
        } catch (Exception ex) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignore) {
                }
            }
        }
        return line;
    }

    @Override
    public final void deactivate(Context context, boolean permanently) {
        stopListening(context);
        super.deactivate(context, permanently);
    }

    @Override
    public final void reset(Context context, boolean permanently) {
        stopListening(context);
        super.reset(context, permanently);
    }
}
