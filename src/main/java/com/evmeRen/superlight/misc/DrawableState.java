package com.evmeRen.superlight.misc;

import android.graphics.drawable.Drawable;

final class DrawableState extends Drawable.ConstantState {
    private final int radius;
    private int[] colors;
    private int strokeColor;
    private boolean reverseGradient;

    /**
     * radius is passed to every drawable this state creates.
     */
    public DrawableState(final int radius) {
        this.radius = radius;
    }

    public final void setup(final int[] colors, final int strokeColor, final boolean reverseGradient) {
        this.strokeColor = strokeColor;
        this.colors = colors;
        this.reverseGradient = reverseGradient;
    }

    @Override
    public final int getChangingConfigurations() {
        // No configuration changes are tracked.
        return 0;
    }

    @Override
    public final Drawable newDrawable() {
        // Until setup is called, colors is null and plain drawables are made.
        if (colors != null)
            return new RoundedRectDrawable(radius, colors, strokeColor, reverseGradient);
        return new RoundedRectDrawable(radius);
    }
}
