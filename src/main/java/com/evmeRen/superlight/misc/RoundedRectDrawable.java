/*
 * Rounded-rectangle drawable with a solid or linear-gradient fill and an optional border ring.
 * Static factories render it into bitmaps that are cached on disk under a key built from its
 * parameters. Whenever the size changes, onBoundsChange rebuilds the outer path, the inner inset
 * path that forms the ring, the fill rectangle and the gradient shader. draw only paints those
 * prepared objects, so bounds must be set before drawing. Alpha and color filters apply to both
 * paints, using a ColorMatrix filter for the fill on API 11 to 13.
 */
package com.evmeRen.superlight.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;

import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.ScreenMetrics;

public final class RoundedRectDrawable extends Drawable {
    /**
     * Process-wide cache of the frame bitmap and its nine-patch chunk; after the first
     * createFrameDrawable call they are reused directly.
     */
    private static Bitmap frameBitmap;
    private static byte[] frameChunks;
    private final float radius;
    private final Paint fillPaint = new Paint();
    private final Paint strokePaint;
    private final Path path = new Path();
    private final RectF bounds;
    /**
     * Last size seen by onBoundsChange; a change to the same width and height skips the rebuild.
     */
    private int lastWidth;
    private int lastHeight;
    /**
     * Non-null only on API 11 to 13, where the fill's alpha goes through this matrix instead of
     * the paint.
     */
    private ColorMatrix colorMatrix;
    private DrawableState solidState;
    /**
     * Set only by the gradient constructor; getConstantState returns it while gradientColors is
     * non-null.
     */
    private DrawableState gradientState;
    private int[] gradientColors;
    private boolean reverseGradient;

    protected RoundedRectDrawable(int radius) {
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setFilterBitmap(true);
        this.fillPaint.setDither(true);
        // fillPaint is configured before it is copied, so strokePaint inherits anti-aliasing,
        // filtering and dithering and then gets its own grey color.
        this.strokePaint = new Paint(this.fillPaint);
        this.fillPaint.setColor(0xFF000000);
        this.strokePaint.setColor(0xFF555555);
        this.bounds = new RectF();
        this.radius = radius;
        this.solidState = new DrawableState(radius);
        // API 11-13 use a color matrix for alpha instead of Paint.setAlpha
        int version = AndroidUtils.getSdkVersion();
        if (version >= Build.VERSION_CODES.HONEYCOMB && version <= Build.VERSION_CODES.HONEYCOMB_MR2) {
            this.colorMatrix = new ColorMatrix();
        }

    }

    /**
     * A stroke color of 0 turns the border off, because draw then paints only the fill.
     */
    protected RoundedRectDrawable(int radius, int[] colors, int stroke, boolean reverse) {
        this(radius);

        this.gradientColors = colors;
        this.strokePaint.setColor(stroke);
        this.reverseGradient = reverse;
        this.gradientState = new DrawableState(radius);
        this.gradientState.setup(colors, stroke, reverse);
    }

    private RoundedRectDrawable(DrawableHelper helper) {
        // Radius is 5 scaled by helper, with the default black fill and grey stroke;
        // createFrameDrawable renders this variant.
        this(helper.scalePixels(5));
    }

    public RoundedRectDrawable(DrawableHelper helper, int[] colors) {
        this(helper.scalePixels(5), colors, 0xFFFFFFFF, true);
    }

    /**
     * Key covers every parameter; e.g. radius 8, colors {1, 2}, stroke -1, reverse, 100 by 40
     * gives "8_1.2_-1_1_100_40". On a miss it draws a fresh bitmap, saves it asynchronously and
     * returns the new bitmap.
     */
    public static Drawable createCachedDrawable(
            Context context,
            DrawableHelper helper,
            int radius,
            int[] fillColors,
            int strokeColor,
            boolean reverseGradient,
            int width,
            int height) {
        String cacheKey = radius + "_" + joinColors(fillColors) + "_" + strokeColor + (reverseGradient ? "_1" : "_0") + "_" + width + "_" + height;
        Bitmap bitmap = DrawableHelper.loadBitmapFromFile(context, cacheKey);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            RoundedRectDrawable drawable = new RoundedRectDrawable(radius, fillColors, strokeColor, reverseGradient);
            // setBounds triggers onBoundsChange, which builds the paths and rectangle that draw
            // needs.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
            DrawableHelper.saveBitmapAsync(context, bitmap, cacheKey);
        }
        return helper.toDrawable(bitmap);
    }

    public static NinePatchDrawable createFrameDrawable(Context context, DrawableHelper helper) {
        if (frameBitmap != null)
            return helper.toNinePatchDrawable(frameBitmap, frameChunks);
        int size = helper.scalePixels(10);
        // An odd size keeps a single centre pixel; e.g. a scaled 10 becomes 11, inset is ceil(5.5)
        // - 2 = 4, and the chunk gets 4, 4, 7, 7.
        if (size % 2 == 0) {
            ++size;
        }
        int inset = (int) Math.ceil(size / 2.0f) - 2;
        frameBitmap = DrawableHelper.loadBitmapFromFile(context, "frame_drawable");
        // The chunk is built before the disk lookup, so a loaded bitmap and a freshly drawn one
        // share it; if loading fails, frameBitmap is replaced by a new render.
        frameChunks = DrawableHelper.createNinePatchChunk(inset, inset, size - inset, size - inset);
        if (frameBitmap != null) {
            return helper.toNinePatchDrawable(frameBitmap, frameChunks);
        }
        frameBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        RoundedRectDrawable drawable = new RoundedRectDrawable(helper);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(new Canvas(frameBitmap));
        DrawableHelper.saveBitmapAsync(context, frameBitmap, "frame_drawable");
        return helper.toNinePatchDrawable(frameBitmap, frameChunks);
    }

    /**
     * Joins colors with dots, e.g. {-1, 255} becomes "-1.255".
     */
    private static String joinColors(int[] colors) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (int color : colors) {
            if (first) {
                first = false;
            } else {
                sb.append(".");
            }
            sb.append(color);
        }
        return sb.toString();
    }

    @Override
    public final void draw(Canvas canvas) {
        // With a border, the fill uses a radius one pixel smaller to match its one-pixel inset
        // rectangle. The even-odd path then paints only the ring in the stroke color.
        if (this.strokePaint.getColor() != 0) {
            canvas.drawRoundRect(this.bounds, this.radius - 1.0f, this.radius - 1.0f, this.fillPaint);
            canvas.drawPath(this.path, this.strokePaint);
        } else {
            canvas.drawRoundRect(this.bounds, this.radius, this.radius, this.fillPaint);
        }
    }

    @Override
    public final int getOpacity() {
        // The rounded corners leave pixels uncovered, so the drawable is never opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final Drawable.ConstantState getConstantState() {
        return (this.gradientColors != null) ? this.gradientState : this.solidState;
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        // Rebuilds only on a real size change; the outer rounded rect goes into the path first, at
        // the full radius.
        if (this.lastWidth != bounds.width() || this.lastHeight != bounds.height()) {
            this.lastWidth = bounds.width();
            this.lastHeight = bounds.height();
            this.path.reset();
            this.bounds.set(bounds);
            float arcRadius = this.radius;
            this.path.addRoundRect(this.bounds, arcRadius, arcRadius, Path.Direction.CW);
            // Ring thickness is 1dp in pixels, lowered to even when above 2; e.g. 3 becomes 2,
            // while 1 and 2 stay.
            int delta = ScreenMetrics.dpToPixels(1);
            if (delta > 2 && delta % 2 != 0) {
                --delta;
            }
            // Inner corner radius depends on the shorter side. Below 30 pixels it shrinks by 1,
            // above 40 by delta - 1, and from 30 to 40 it equals the outer radius. E.g. radius 10
            // and delta 2 on a 100 by 50 rect give 9.
            int smallDimension = (this.lastWidth < this.lastHeight) ? this.lastWidth : this.lastHeight;
            if (smallDimension < 30) {
                arcRadius -= 1.0f;
            } else if (smallDimension > 40) {
                arcRadius = arcRadius - (delta - 1);
            }
            // Inner rounded rect cut out of the outer one forms the border ring
            this.bounds.inset(delta, delta);
            this.path.setFillType(Path.FillType.EVEN_ODD);
            this.path.addRoundRect(this.bounds, arcRadius, arcRadius, Path.Direction.CW);
            // The fill rectangle is the bounds inset one pixel on each side, so the fill sits
            // under the ring.
            this.bounds.set(bounds);
            this.bounds.inset(1.0f, 1.0f);
            if (this.gradientColors != null) {
                // Reverse runs the gradient from bounds.top down to bounds.bottom at the left
                // edge; otherwise it runs from the top-left corner to (right, 0).
                LinearGradient gradient = new LinearGradient(bounds.left, bounds.top, this.reverseGradient ? bounds.left : bounds.right, this.reverseGradient ? bounds.bottom : 0.0f, this.gradientColors, null, Shader.TileMode.CLAMP);
                this.fillPaint.setShader(gradient);
            }
        }
    }

    @Override
    public final void setAlpha(int alpha) {
        // strokePaint's alpha records the last applied value, so repeating it returns early.
        if (this.strokePaint.getAlpha() != alpha) {
            if (this.colorMatrix != null) {
                // The matrix scales only the alpha channel; full alpha drops the filter entirely.
                if (alpha == 255) {
                    this.fillPaint.setColorFilter(null);
                } else {
                    this.colorMatrix.setScale(1.0f, 1.0f, 1.0f, alpha / 255.0f);
                    this.fillPaint.setColorFilter(new ColorMatrixColorFilter(this.colorMatrix));
                }
            } else {
                this.fillPaint.setAlpha(alpha);
            }
            this.strokePaint.setAlpha(alpha);
        }
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        // On API 11 to 13, a null filter leaves the fill's alpha matrix in place while alpha is
        // below 255. Otherwise the fill takes the given filter, which replaces any alpha matrix.
        if (colorFilter != null || this.colorMatrix == null || this.strokePaint.getAlpha() == 255) {
            this.fillPaint.setColorFilter(colorFilter);
        }
        this.strokePaint.setColorFilter(colorFilter);
    }
}
