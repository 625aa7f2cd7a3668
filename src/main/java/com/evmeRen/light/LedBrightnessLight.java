/*
 * Switches a flashlight by writing bytes to /sys/class/leds/flashlight/brightness: the text "100"
 * lights it and "0" turns it off. initialize caches the file. start takes the CPU lock once and
 * sets the enabled flag. blinkOn and blinkOff write only while that flag is set, and stop writes
 * the off bytes, clears the flag and drops the lock.
 */
package com.evmeRen.light;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

final class LedBrightnessLight extends FlashController {

    protected LedBrightnessLight() {

        super(1);
    }

    private File brightnessFile;
    private byte[] onBytes;
    private byte[] offBytes;
    private boolean enabled = false;

    /**
     * A fresh stream per write; the inner finally closes it even when write throws, and the outer
     * catch swallows every error, including a failed open.
     */
    private void writeValue(byte[] bytes) {

        try {

            final FileOutputStream fileOutputStream = new FileOutputStream(this.brightnessFile);
            try {
                fileOutputStream.write(bytes);
            } finally {
                fileOutputStream.close();
            }

        } catch (Exception ex) { /* NO-OP */ }
    }

    @Override
    public int initialize(Context context)
    {

        // A null file means no earlier call found it, so each call checks again until one
        // succeeds.
        if (this.brightnessFile == null) {

            final File file = new File("/sys/class/leds/flashlight/brightness");

            if (file.exists() && file.canRead() && file.canWrite()) {

                // Both arrays are built once here and reused by every later write.
                this.onBytes = new byte[] { '1', '0', '0' };
                this.offBytes = new byte[] { '0' };
                this.brightnessFile = file;

                return super.initialize(context);
            }

            return 2;
        }

        return 1;
    }

    @Override
    public void start(Context context, boolean startNow, LightConfig config, boolean screenOn) {

        // super.start runs before initialize, so it runs even when this device has no such file.
        super.start(context, startNow, config, screenOn);

        // The isOn check stops a second start from taking the CPU lock again.
        final int state = this.initialize(context);

        // did we initialize and are we off?

        if (state == 1 && !this.isOn()) {

            this.holdCpuLock(context, screenOn);

            if (startNow) {

                this.writeValue(this.onBytes);
            }

            this.enabled = true;
        }
    }

    @Override
    public void blinkOn(Context context) {

        if (this.isOn()) {

            // it's on, so let's turn the light back on

            this.writeValue(this.onBytes);
        }
    }

    @Override
    public void release(Context context, boolean completely) {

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

            this.writeValue(this.offBytes);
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

        this.writeValue(this.offBytes);
        this.enabled = false;
        this.releaseCpuLock();
    }

    @Override
    public boolean canBlink() {

        return true;
    }
}
