package com.evmeRen.light;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * MOTO SPECIFIC CODE STARTS BELOW
 *
 */
final class MotorolaLight extends FlashController {

    /**
     * Type 1 is passed to FlashController; the light is switched through a hidden service found by
     * reflection on the vibrator.
     */
    protected MotorolaLight() {
        super(1);
    }

    private Object service;
    private Method setFlashlightMethod;
    private Method getFlashlightMethod;
    private boolean enabled = false;

    private void setFlashlight(boolean enabled) {

        try {

            this.setFlashlightMethod.invoke(this.service, Boolean.valueOf(enabled));

        } catch (Exception ex) { /* NO - OP */ }
    }

    /**
     * Reports the service's own flashlight state. It returns false when there is no service or the
     * reflective call throws, so a failure reads as off.
     */
    private boolean isFlashlightEnabled() {

        if (this.service == null) {

            return false;
        }

        try {

            return ((Boolean)this.getFlashlightMethod.invoke(this.service)).booleanValue();

        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns 1 once the service is held and 2 when lookup or probing fails. Otherwise it returns
     * whatever super.initialize gives. Any failure leaves service null, so the next call tries
     * again.
     */
    @Override
    public int initialize(Context context)
    {

        if (this.service == null) {

            try {

                // get the vibrator service object

                final Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

                // use reflection to get its class name and get the internal field

                final Field f = Class.forName(v.getClass().getName())
                                     .getDeclaredField("mService");

                // allow access to the service object

                f.setAccessible(true);

                // get the service object and look up its flashlight methods

                final Object s = f.get(v);
                this.setFlashlightMethod = s.getClass()
                        .getMethod("setFlashlightEnabled", boolean.class);
                this.getFlashlightMethod = s.getClass()
                        .getMethod("getFlashlightEnabled");

                // store the service object

                this.service = s;

                final SharedPreferences prefs = prefs(context, this.getType());

                // A stored positive result skips the probe, so the light is not flashed on every
                // initialization.
                if (prefs.getBoolean("light_moto_available", false)) {

                    return super.initialize(context);
                }

                // Already lit means the service works; record that without toggling it.
                if (this.isFlashlightEnabled()) {

                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("light_moto_available", true);
                    editor.commit();

                    return super.initialize(context);
                }

                // Probe: switch on and read back. Unlike setFlashlight, an exception here reaches
                // the catch and yields 2.
                this.setFlashlightMethod.invoke(this.service, Boolean.valueOf(true));

                if (this.isFlashlightEnabled()) {

                    this.setFlashlightMethod.invoke(this.service, Boolean.valueOf(false));

                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("light_moto_available", true);
                    editor.commit();

                    return super.initialize(context);
                }

                // The state did not stick, so drop the service. stop then does nothing and
                // initialize returns 2.
                this.service = null;

            } catch (Exception ex) {

                // we failed... release any used vars

                this.service = null;
            }

            return 2;
        }

        return 1;
    }

    @Override
    public void start(Context context, boolean startNow, LightConfig config, boolean screenOn) {

        super.start(context, startNow, config, screenOn);

        final int state = this.initialize(context);

        // did we initialize?

        if (state == 1) {

            this.holdCpuLock(context, screenOn);

            // Without startNow the light is only marked enabled; blinkOn switches it on later.
            if (startNow) {

                this.setFlashlight(true);
            }

            this.enabled = true;
        }
    }

    /**
     * This lights the flash while enabled, and blinkOff switches it off. Keep the pair in step
     * with each other.
     */
    @Override
    public void blinkOn(Context context) {

        if (this.enabled) {

            // it's on, so let's turn the light back on

            this.setFlashlight(true);
        }
    }

    @Override
    public void release(Context context, boolean completely) {

        // stop must run before service is cleared, since stop returns early on a null service.
        this.stop(context);
        this.service = null;
        this.setFlashlightMethod = null;
        this.getFlashlightMethod = null;
        super.release(context, completely);
    }

    @Override
    public boolean isOn() {

        return this.enabled;
    }

    @Override
    public void blinkOff(Context context) {

        if (this.enabled) {

            // it's on, so let's turn the light off

            this.setFlashlight(false);
        }
    }

    @Override
    public void stop(Context context) {

        // are we valid?

        if (this.service == null) {

            // Neither enabled nor the CPU lock is touched here.
            return;
        }

        // we're valid

        super.stop(context);

        // we can stop the cpu lock

        this.setFlashlight(false);
        this.enabled = false;
        this.releaseCpuLock();
    }

    @Override
    public boolean canBlink() {

        return true;
    }
}
