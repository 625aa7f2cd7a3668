/*
 * Brightness slider for the node-info accessibility API: after the superclass fills in the node,
 * its content description is replaced by the slider's label whenever getLabel returns one.
 */
package com.evmeRen.superlight.ui.buttons.accessibility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.superlight.compat.AnimationCompat;
import com.evmeRen.superlight.ui.buttons.BrightnessSlider;

public class LevelAccessibilityNew extends BrightnessSlider {
    public LevelAccessibilityNew(Context context, DrawableHelper drawableHelper, boolean fullBright, int width,
            AnimationCompat animationCompat) {
        super(context, drawableHelper, fullBright, width, animationCompat);
    }

    @SuppressLint("NewApi")
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        final String label = getLabel();
        // A null label keeps whatever description the superclass set.
        if (label != null) {
            info.setContentDescription(label);
        }
    }
}
