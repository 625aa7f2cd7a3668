/*
 * Base class for the light modes: each holds a numeric type, an enabled flag and one pending state
 * (level, temperature, extra) that setState hands to a single StateListener. create builds the
 * modes for types 1 to 4 and returns null for any other type. Subclasses override activate,
 * deactivate, release and reset, and call the base versions to keep the enabled flag and the
 * listener in step.
 */
package com.evmeRen.superlight.brightness;

import android.content.Context;

import com.evmeRen.superlight.ui.OverlayHostLayout;

public abstract class LightMode {

    private int level;
    private int temperature;
    private Object extra;
    private boolean enabled;
    /**
     * True only between setState storing a state and clearing it; while it is false,
     * notifyListener sends nothing.
     */
    private boolean pending = false;

    private StateListener listener;
    public final int typeId;
    public int priority = 1;
    public Class targetClass;

    protected LightMode(int type) {
        this.typeId = type;
    }

    public static LightMode create(int type, Context context, boolean restore) {
        LightMode mode = null;
        switch (type) {
            case 1:
                mode = new BatteryLevelMode();
                break;
            case 2:
                mode = TorchMode.obtain(restore);
                break;
            case 3:
                mode = new PackageMonitor(context, restore);
                break;
            case 4:
                mode = new ScreenController();
                break;
        }
        return mode;
    }

    public final OverlayHostLayout getUi() {
        return (listener != null && listener instanceof OverlayHostLayout) ? ((OverlayHostLayout) listener) : null;
    }

    public void activate(Context context) {
        enabled = true;
    }

    public void deactivate(Context context, boolean permanently) {
        enabled = false;
    }

    public void release(Context context) {

    }

    /**
     * Drops the listener and the target class but leaves enabled as it is.
     */
    public void reset(Context context, boolean permanently) {
        this.listener = null;
        this.targetClass = null;
    }

    public final boolean getEnabled() {
        return enabled;
    }

    /**
     * Empty hook for subclasses; MoreAppsMode reacts here to type 3 events.
     */
    public void onStateChanged(int type, int level, int temperature, Object extra) {
    }

    public final void notifyListener(boolean fromFactory) {
        if (listener != null && pending) {
            listener.onStateChanged(typeId, level, temperature, extra, fromFactory);
        }
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the state and notifies the listener at once with fromFactory false. With send false
     * the state is delivered only this once, so getLevel and getTemperature then read 0 and a
     * later notifyListener sends nothing.
     */
    protected final void setState(int level, int temperature, Object extra, boolean send) {
        this.level = level;
        this.temperature = temperature;
        this.extra = extra;
        this.pending = true;
        notifyListener(false);
        // Unless the state should be kept, it is cleared right after being delivered
        if (send == false) {
            this.level = 0;
            this.temperature = 0;
            this.extra = null;
            this.pending = false;
        }
    }

    protected final int getLevel() {
        return level;
    }

    protected final int getTemperature() {
        return temperature;
    }
}
