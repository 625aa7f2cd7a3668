/*
 * Receives each state a LightMode sends, with the mode's typeId as the type.
 */
package com.evmeRen.superlight.brightness;

public interface StateListener {
    void onStateChanged(int type, int level, int temperature, Object extra, boolean fromFactory);
}
