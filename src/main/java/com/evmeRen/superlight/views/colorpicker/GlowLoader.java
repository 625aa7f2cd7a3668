package com.evmeRen.superlight.views.colorpicker;

import android.graphics.drawable.Drawable;

final class GlowLoader implements Runnable {
    final GlowRenderer renderer;
    final int width;
    final int height;
    final boolean useGradient;

    GlowLoader(GlowRenderer renderer, int width, int height, boolean useGradient) {
        this.renderer = renderer;
        this.width = width;
        this.height = height;
        this.useGradient = useGradient;
    }

    @Override
    public final void run() {
        Drawable result = renderer.buildDrawable(width, height, useGradient);
        // Keeps the result only if the height has not changed since this build started, so a stale
        // size never replaces a newer one. pendingLoads is lowered either way, under the
        // renderer's lock that drawGlow also takes to raise it.
        if (renderer.cachedHeight == height) {
            renderer.cachedDrawable = result;
        }
        synchronized (renderer) {
            renderer.pendingLoads--;
        }
    }
}
