/*
 * Switches a Motorola flashlight on and off by writing the text "1" or "0" to a sysfs brightness
 * file. initialize finds that file once and caches it. start also runs initialize, then takes the
 * CPU lock and sets the enabled flag. blinkOn and blinkOff rewrite the file only while that flag
 * is set, and stop writes "0", clears the flag and drops the lock.
 */
package com.evmeRen.light;

import android.content.Context;

import com.evmeRen.light.support.DeviceInfo;

import java.io.File;
import java.io.FileWriter;

final class AfLedLight extends FlashController {

    protected AfLedLight() {

        super(1);
    }

    private File brightnessFile;
    private boolean enabled = false;

    /**
     * Each call opens the file anew and discards every exception, so callers get no sign that a
     * write failed.
     */
    private void writeValue(String value) {

        FileWriter fw = null;

        try {

            fw = new FileWriter(this.brightnessFile);
            fw.write(value);

        } catch (Exception ex) { /* NO-OP */ }
        finally {

            try {

                if (fw != null) {

                    fw.close();
                }

            } catch (Exception ex) { /* NO-OP */ }
        }
    }

    @Override
    public int initialize(Context context)
    {

        // A cached file means an earlier call succeeded, so later calls return 1 without checking
        // again or calling super.initialize a second time.
        if (this.brightnessFile != null) {

            return 1;
        }

        final String manufacturer = DeviceInfo.getManufacturer();
        if (!manufacturer.equalsIgnoreCase("motorola")) {

            return 2;
        }

        File file = new File("/sys/class/leds/af-led/brightness");
        // The file is kept only if it can be both read and written; otherwise brightnessFile stays
        // null and the next call retries.
        if (file.exists() && file.canRead() && file.canWrite()) {

            this.brightnessFile = file;
            return super.initialize(context);
        }

        return 2;
    }

    @Override
    public void start(Context context, boolean startNow, LightConfig config, boolean screenOn) {

        super.start(context, startNow, config, screenOn);

        final int state = this.initialize(context);

        // did we initialize and are we off?

        if (state == 1 && !this.isOn()) {

            // The !isOn guard means a repeated start takes the CPU lock only once, and stop
            // releases it.
            this.holdCpuLock(context, screenOn);

            if (startNow) {

                this.writeValue("1");
            }

            // Set even without startNow; blinkOn writes "1" later.
            this.enabled = true;
        }
    }

    @Override
    public void blinkOn(Context context) {

        if (this.isOn()) {

            // it's on, so let's turn the light back on

            this.writeValue("1");
        }
    }

    @Override
    public void release(Context context, boolean completely) {

        // stop goes first so the light is off and the lock released before the base class runs its
        // own release.
        this.stop(context);
        super.release(context, completely);
    }

    @Override
    public boolean isOn() {

        // are we valid?

        if (this.brightnessFile == null) {

            return false;
        }

        return this.enabled;
    }

    @Override
    public void blinkOff(Context context) {

        if (this.isOn()) {

            // it's on, so let's turn the light off

            this.writeValue("0");
        }
    }

    @Override
    public void stop(Context context) {

        // are we valid?

        if (this.brightnessFile == null || !this.isOn()) {

            return;
        }

        // we're valid

        super.stop(context);

        // we can stop the cpu lock

        this.writeValue("0");
        this.enabled = false;
        this.releaseCpuLock();
    }

    @Override
    public boolean canBlink() {

        return true;
    }
}
