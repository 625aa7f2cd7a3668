/*
 * Fills a canvas with one color, either as a plain fill or through a drawable cached per height.
 * With the cache on, drawGlow starts a rebuild whenever the height changes, normally on a
 * GlowLoader thread, and draws any older drawable until the rebuild is done. It returns false
 * while a build is pending. Flattened drawables are a narrow nine-patch with a blurred dark inner
 * edge, and the others are full-size bitmaps shaded by a vertical gradient.
 */
package com.evmeRen.superlight.views.colorpicker;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.ScreenMetrics;

public final class GlowRenderer {
    public boolean fadingOut;
    /**
     * Makes the next height change build on the calling thread, and drawGlow clears it afterwards.
     */
    public boolean buildNow;
    public int alpha = 255;
    public long fadeStart;

    public final int color;
    private final boolean cacheEnabled;
    private final DrawableHelper scaleHelper;
    private final int blurRadius;
    private final boolean flattened;

    /**
     * These are volatile because GlowLoader writes them from a worker thread. pendingLoads is
     * changed only while holding this renderer's lock.
     */
    volatile int cachedHeight;
    volatile Drawable cachedDrawable;
    volatile int pendingLoads;

    public GlowRenderer(int color, boolean cached, boolean flattened, DrawableHelper scaleHelper) {
        // Opaque black is never cached and is always flattened.
        if (color == Color.BLACK) {
            cached = false;
            flattened = true;
        }
        this.color = color;
        this.cacheEnabled = cached;
        this.scaleHelper = scaleHelper;
        this.blurRadius = scaleHelper.scalePixels(3);
        this.flattened = flattened;
    }

    /**
     * The result is always opaque, and each channel of color goes through
     * ScreenMetrics.scalePixels with the same factor.
     */
    private int shadeColor(float factor) {
        return Color.argb(255,
                ScreenMetrics.scalePixels(Color.red(this.color), factor),
                ScreenMetrics.scalePixels(Color.green(this.color), factor),
                ScreenMetrics.scalePixels(Color.blue(this.color), factor));
    }

    final Drawable buildDrawable(int width, int height, boolean useGradient) {
        Drawable result;
        if (flattened) {
            // The bitmap is only the blur on both sides plus one column wide, for example 7 px
            // when blurRadius is 3.
            int glowWidth = 1 + (blurRadius * 2);
            Bitmap bitmap = Bitmap.createBitmap(glowWidth, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(this.color);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.INNER));
            paint.setColor(0x93000000);
            canvas.drawRect(0.0f, 0.0f, glowWidth, height, paint);
            // For a height of 100 with a blurRadius of 3, centerY is 48, so the chunk receives 3,
            // 48, 4 and 52.
            int centerY = (height / 2) - 2;
            byte[] patch = DrawableHelper.createNinePatchChunk(blurRadius, centerY, glowWidth - blurRadius, height - centerY);
            result = scaleHelper.toNinePatchDrawable(bitmap, patch);
        } else {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(this.color);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.INNER));
            LinearGradient shader;
            if (useGradient) {
                // The shade factor is 0.45 at the top, 0.9 at 28%, 0.45 again at 72% and 0.77 at
                // the bottom.
                int midColor = shadeColor(0.45f);
                shader = new LinearGradient(0.0f, 0.0f, 0.0f, height,
                        new int[]{midColor, shadeColor(0.9f), midColor, shadeColor(0.77f)},
                        new float[]{0.0f, 0.28f, 0.72f, 1.0f}, Shader.TileMode.CLAMP);
            } else {
                // Without the gradient flag the factor runs from 0.65 at the top to 0.3 at the
                // bottom.
                shader = new LinearGradient(0.0f, 0.0f, 0.0f, height,
                        shadeColor(0.65f), shadeColor(0.3f), Shader.TileMode.CLAMP);
            }
            paint.setShader(shader);
            canvas.drawRect(0.0f, 0.0f, width, height, paint);
            result = scaleHelper.toDrawable(bitmap);
            result.setDither(true);
            result.setFilterBitmap(true);
        }
        return result;
    }

    public final boolean drawGlow(Canvas canvas, int alpha, int width, int height, boolean useGradient) {
        if (cacheEnabled) {
            // Only the height is compared, so a change of width alone reuses the cached drawable
            // at the new bounds. cachedHeight is set before the build so that later frames at this
            // height start no second build.
            if (cachedHeight != height) {
                cachedHeight = height;
                // Normally the rebuild runs on a new thread. buildNow forces one synchronous
                // build instead.
                if (!buildNow) {
                    synchronized (this) {
                        pendingLoads++;
                    }
                    new Thread(new GlowLoader(this, width, height, useGradient)).start();
                } else {
                    cachedDrawable = buildDrawable(width, height, useGradient);
                    buildNow = false;
                }
            }
            // ready is false while any background build is unfinished, even though an older
            // drawable may still be drawn.
            boolean ready = pendingLoads <= 0;
            // Until the first build finishes, nothing is drawn on the cached path.
            if (cachedDrawable != null) {
                cachedDrawable.setAlpha(alpha);
                cachedDrawable.setBounds(0, 0, width, height);
                cachedDrawable.draw(canvas);
            }
            return ready;
        }
        // On the uncached path the color is filled directly, and below 255 the given alpha
        // replaces the color's own.
        if (alpha == 255) {
            canvas.drawColor(color);
        } else {
            canvas.drawColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
        }
        return true;
    }
}
