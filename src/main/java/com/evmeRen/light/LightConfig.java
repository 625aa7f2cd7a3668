package com.evmeRen.light;

/**
 * Immutable value handed to start; every field is set once in the constructor.
 */
public final class LightConfig {

    public final String callbackAction;
    public final int icon;
    public final String appName;
    public final String notificationText;

    public LightConfig(String callbackAction, int icon, String appName, String notificationText) {

        this.callbackAction = callbackAction;
        this.icon = icon;
        this.appName = appName;
        this.notificationText = notificationText;
    }
}
