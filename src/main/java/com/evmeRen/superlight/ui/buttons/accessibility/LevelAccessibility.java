/*
 * Brightness slider for the older accessibility event API: when the view gains focus, the spoken
 * text of the event is replaced by the slider's label.
 */
package com.evmeRen.superlight.ui.buttons.accessibility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.accessibility.AccessibilityEvent;

import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.superlight.compat.AnimationCompat;
import com.evmeRen.superlight.ui.buttons.BrightnessSlider;

public class LevelAccessibility extends BrightnessSlider {
    public LevelAccessibility(Context context, DrawableHelper drawableHelper, boolean fullBright, int width,
            AnimationCompat animationCompat) {
        super(context, drawableHelper, fullBright, width, animationCompat);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.dispatchPopulateAccessibilityEvent(event);

        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) {
            final String label = getLabel();
            if (label != null) {
                // The text list is cleared first so only the label is spoken; a null label leaves
                // the superclass text as it was.
                event.getText().clear();
                event.getText().add(label);
            }
        }

        // Returns true whatever the superclass returned.
        return true;
    }

}
