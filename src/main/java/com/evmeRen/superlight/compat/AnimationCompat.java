/*
 * Supplies the fallback for version-specific effects: metric getters return zero, both ripple
 * wrappers hand back the given drawable unchanged, and every animation or outline method except
 * animateDropIn does nothing. Callers can therefore use one API on all versions, while CuttingEdge
 * overrides each method with API 21 behaviour.
 */
package com.evmeRen.superlight.compat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.evmeRen.helper.DrawableHelper;

/**
 * Provides version-specific animations and drawables; this base version
 * does little or nothing.
 */
public class AnimationCompat {
    public float getElevation() {
        return 0;
    }

    public int getActionBarHeight(Context ctx) {
        return 0;
    }

    public Drawable wrapRipple(
            Drawable base, int inset, int cornerRadius) {
        return base; //returned unchanged
    }

    public Drawable wrapRippleOval(Drawable base,
            int pw, int ph, int w, int h) {
        return base; //returned unchanged
    }

    public void clearOutline(View view) {
    }

    public void fadeSlideOut(DrawableHelper drawableHelper,
            final View iv) {
    }

    public void fadeSlideInThen(DrawableHelper drawableHelper,
            final View iv, Runnable callback) {
    }

    public void animateSlideX(
            DrawableHelper drawableHelper, View iv, boolean show) {
    }

    public void animateDropIn(
            DrawableHelper drawableHelper, final View iv,
            boolean show, Runnable callback) {
        // Unlike the other effects, the drop-in still does work here: the fade is posted to the
        // view's message queue, so it runs after this call returns, on the thread that owns the
        // view.
        iv.post(new FadeRunnable(this, iv, show, callback));
    }

    public void setElevationAnimated(
            boolean raise, View group, View shade,
            float elevation, boolean animate) {
    }

    public void animateVerticalSlide(boolean show,
            View target, Runnable dispatcher, DrawableHelper drawableHelper) {
    }

    public void applyOutlineProvider(View view) {
    }

    public void animateSlideY(DrawableHelper drawableHelper,
            View view, boolean show) {
    }
}
