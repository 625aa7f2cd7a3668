package com.evmeRen.superlight.views.colorpicker;

/**
 * Callbacks for a vertical drag and the end of a touch on the colors, and for the decorations and
 * mood switches.
 */
public interface SliderCallback {
    void onDragStart(float y);

    void onDragMove(float y);

    void onDecorationsToggled(boolean enabled);

    void onTouchEnd();

    void onMoodToggled(boolean enabled);
}
