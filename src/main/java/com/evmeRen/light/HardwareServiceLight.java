/*
 * Drives the flashlight through the system "hardware" service, which it reaches by reflection
 * through ServiceManager and IHardwareService.Stub. initialize looks up the service's flashlight
 * setter and getter, then checks that the light responds. A positive result is cached under the
 * preference key "light_se_available" so later runs skip that check. The other methods call the
 * setter through setFlashlight and track state in the enabled flag, which isOn returns directly.
 * start takes the CPU lock, stop releases it, and release also drops the reflected references.
 */
package com.evmeRen.light;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import com.evmeRen.light.support.DeviceInfo;

import java.lang.reflect.Method;

/**
 * SONY SPECIFIC CODE STARTS BELOW
 *
 */
final class HardwareServiceLight extends FlashController {

    /**
     * legacyDevice gates initialize on the device check and, when true, skips the availability
     * check and its preference cache.
     */
    protected HardwareServiceLight(int type, boolean legacyDevice) {

        super(type);

        this.legacyDevice = legacyDevice;
    }

    private Object service;
    private Method setFlashlightMethod;
    private Method getFlashlightMethod;
    private boolean enabled = false;
    private boolean legacyDevice;

    /**
     * Any reflection failure is swallowed, including the NullPointerException after release has
     * cleared the method, so the call then does nothing.
     */
    private void setFlashlight(boolean enabled) {

        try {

            this.setFlashlightMethod.invoke(this.service, Boolean.valueOf(enabled));

        } catch (Exception ex) { /* NO - OP */ }
    }

    /**
     * Reports false when the service is unresolved or the call fails, so an error reads the same
     * as a light that is off.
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

    @Override
    public int initialize(Context context)
    {

        // service stays non-null only after a successful run, so a set service skips straight to
        // return 1.
        if (this.service == null) {

            // legacy mode only works on the X10 with SDK 5 or lower

        if (!legacyDevice || (DeviceInfo.getSdkVersion() <= Build.VERSION_CODES.ECLAIR && (Build.DEVICE.equals("SonyEricssonX10i") || Build.DEVICE.equals("SonyEricssonX10a")))) {


            // Non-legacy instances always attempt the lookup; a legacy instance on any other
            // device falls through to return 2.
            try {

                // get a reference to the service manager class

                final Class cls = Class.forName("android.os.ServiceManager");

                // get a reference to the getservice method

                final Method getServiceMethod = cls.getMethod("getService", String.class);


                    // get the real service object we're after

                    final Object rs = getServiceMethod.invoke(null, "hardware");


                    final Class clsHwService = Class.forName("android.os.IHardwareService$Stub");


                    // asInterface wraps the raw binder in a proxy whose class supplies the
                    // flashlight getter and setter looked up next.
                    final Method asInterfaceMethod = clsHwService.getMethod("asInterface", IBinder.class);

                    final Object hwService = asInterfaceMethod.invoke(null, rs);


                    this.setFlashlightMethod = hwService.getClass()
                            .getMethod("setFlashlightEnabled", boolean.class);
                    this.getFlashlightMethod = hwService.getClass()
                            .getMethod("getFlashlightEnabled");


                    // store the service object

                    this.service = hwService;

                    if (this.legacyDevice) {

                        return super.initialize(context);
                    }

                    final SharedPreferences prefs = prefs(context, this.getType());

                    // A true cached by an earlier successful check avoids flashing the light
                    // again.
                    if (prefs.getBoolean("light_se_available", false)) {

                        return super.initialize(context);
                    }

                    if (this.isFlashlightEnabled()) {

                        final SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("light_se_available", true);
                        editor.commit();

                        return super.initialize(context);
                    }

                    // Last check: switch the light on and read it back; if it reports on, switch
                    // it off and cache the success.
                    this.setFlashlightMethod.invoke(this.service, Boolean.valueOf(true));

                    if (this.isFlashlightEnabled()) {

                        this.setFlashlightMethod.invoke(this.service, Boolean.valueOf(false));

                        final SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("light_se_available", true);
                        editor.commit();

                        return super.initialize(context);
                    }

                    // Check failed: clearing service makes the next initialize retry and makes
                    // stop return at once.
                    this.service = null;



            } catch (Exception ex) {

                // we failed... release any used vars

                this.service = null;
            }

         }

            // Reached after a failed device check, a failed check of the light, or any exception
            // during the lookup.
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

            if (startNow) {

                this.setFlashlight(true);
            }

            // Without startNow the light is only marked enabled; blinkOn switches it on.
            this.enabled = true;
        }
    }

    @Override
    public void blinkOn(Context context) {

        if (this.enabled) {

            // it's on, so let's turn the light back on

            this.setFlashlight(true);
        }
    }

    @Override
    public void release(Context context, boolean completely) {

        this.stop(context);
        // Clearing the service and methods after stop forces the next initialize to repeat the
        // reflection lookup.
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

    /**
     * Only service is checked, so once initialization succeeds stop switches the light off and
     * releases the lock whether or not start ran.
     */
    @Override
    public void stop(Context context) {

        // are we valid?

        if (this.service == null) {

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
