/*
 * Serializable holder for a light's settings, mainly plain getters and setters. init starts false
 * and only markInitialized sets it, so isInit reports whether a config has been explicitly marked.
 * The settings constructor fills fixed defaults for the fields it does not take.
 */
package com.evmeRen.superlight.misc;

import java.io.Serializable;

public class WConfig implements Serializable {
    private boolean init;
    private int type;
    private int color;
    private String lightName;
    private boolean notification;
    private boolean screenOn;
    private boolean vibration;
    private int brightness;
    private int brightnessLevels;
    private int function;
    private String refName;

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable while the fields
     * stay compatible; changing it makes them fail to deserialize.
     */
    private static final long serialVersionUID = 6614263102601243111L;

    /**
     * Every field keeps its Java default: 0, false or null, including type 0.
     */
    public WConfig() {
    }

    /**
     * Sets type to 1 and clears color, vibration, function and both names. init stays false;
     * callers mark the config separately.
     */
    public WConfig(boolean notification, boolean screenOn, int brightness, int brightnessLevels) {
        this.type = 1;
        this.color = 0;
        this.notification = notification;
        this.screenOn = screenOn;
        this.vibration = false;
        this.brightness = brightness;
        this.function = 0;
        this.refName = null;
        this.brightnessLevels = brightnessLevels;
        this.lightName = null;
    }

    public final void setFunction(int function) {
        this.function = function;
    }

    public final void setRefName(String refName) {
        this.refName = refName;
    }

    public final void setVibration(boolean vibration) {
        this.vibration = vibration;
    }

    public final boolean isInit() {
        return this.init;
    }

    /**
     * One-way flag: nothing in this class resets it to false.
     */
    public final void markInitialized() {
        this.init = true;
    }

    public final void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public final void setLightName(String lightName) {
        this.lightName = lightName;
    }

    public final void setNotification(boolean notification) {
        this.notification = notification;
    }

    public final String getRefName() {
        return this.refName;
    }

    public final void setBrightnessLevels(int brightnessLevels) {
        this.brightnessLevels = brightnessLevels;
    }

    public final void setScreenOn(boolean screenOn) {
        this.screenOn = screenOn;
    }

    public final int getFunction() {
        return this.function;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getBrightness() {
        return this.brightness;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final int getBrightnessLevels() {
        return this.brightnessLevels;
    }

    public final String getLightName() {
        return this.lightName;
    }

    public final boolean isVibration() {
        return this.vibration;
    }

    public final boolean isNotification() {
        return this.notification;
    }

    public final boolean isScreenOn() {
        return this.screenOn;
    }

    public final int getType() {
        return this.type;
    }

    public final int getColor() {
        return this.color;
    }
}
