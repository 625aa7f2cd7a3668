package com.evmeRen.superlight.misc;

import android.graphics.drawable.Drawable;

final class DrawableState extends Drawable.ConstantState {
    private final int type;
    private int[] values;
    private int index;
    private boolean repeat;

    /**
     * type is passed to every drawable this state creates.
     */
    public DrawableState(final int state) {
        type = state;
    }

    public final void setup(final int[] values, final int index, final boolean repeat) {
        this.index = index;
        this.values = values;
        this.repeat = repeat;
    }

    @Override
    public final int getChangingConfigurations() {
        // No configuration changes are tracked.
        return 0;
    }

    @Override
    public final Drawable newDrawable() {
        // Until setup is called, values is null and plain drawables are made.
        if (values != null)
            return new RoundedRectDrawable(type, values, index, repeat);
        return new RoundedRectDrawable(type);
    }
}
