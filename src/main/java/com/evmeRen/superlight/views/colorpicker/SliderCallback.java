package com.evmeRen.superlight.views.colorpicker;

/**
 * Callbacks a slider uses to report values, power state, reset and visibility.
 */
public interface SliderCallback {
    void onDragging(float value);

    void onValueChanged(float value);

    void onPowerChanged(boolean isOn);

    void onReset();

    void onVisibleChanged(boolean visible);
}
