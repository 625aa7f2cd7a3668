package com.evmeRen.light;

import android.content.Context;

import java.io.File;
import java.io.FileReader;

/**
 * Switches the torch by reading sysfs files instead of writing values.
 */
final class TorchFileLight extends FlashController {

    protected TorchFileLight() {

        super(1);
    }

    private File onFile, offFile;
    private boolean enabled = false;

    // reading the on (1) or off (any other value) file switches the torch
    private void switchTorch(int state) {

            // Any value other than 1 selects the off file.
            final File file = (state == 1) ? this.onFile : this.offFile;
            FileReader reader = null;

            try {

                reader = new FileReader(file);
                // One character is read and discarded; the read itself does the switching. Errors
                // are ignored.
                reader.read();

            } catch (Exception ex) { /* NO-OP */ }
            finally {

                try {

                    if (reader != null) {

                        reader.close();
                    }

                } catch (Exception ex) { /* NO-OP */ }
            }
    }

    @Override
    public int initialize(Context context) {

        // Once found, later calls return 1 without checking the file again.
        if (this.onFile != null) {

            return 1;
        }

        final File on = new File("/sys/class/torch/torch/torch_on");
        // Only the on file is checked. A missing off file leaves off requests failing silently.
        if (on.exists()) {

            this.offFile = new File("/sys/class/torch/torch/torch_off");
            this.onFile  = on;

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

            // Guarded by isOn, so repeated start calls take the CPU lock once.
            this.holdCpuLock(context, screenOn);

            if (startNow) {

                this.switchTorch(1);
            }

            this.enabled = true;
        }
    }

    @Override
    public void blinkOn(Context context) {

        if (this.isOn()) {

            // it's on, so let's turn the light back on

            this.switchTorch(1);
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

        if (this.onFile == null) {

            return false;
        }

        return this.enabled;
    }

    @Override
    public void blinkOff(Context context) {

        if (this.isOn()) {

            // it's on, so let's turn the light off

            this.switchTorch(0);
        }
    }

    @Override
    public void stop(Context context) {

        // are we valid?

        if (this.onFile == null || !this.isOn()) {

            return;
        }

        // we're valid

        super.stop(context);

        // we can stop the cpu lock

        this.switchTorch(0);
        this.enabled = false;
        this.releaseCpuLock();
    }

    @Override
    public boolean canBlink() {

        return true;
    }
}
