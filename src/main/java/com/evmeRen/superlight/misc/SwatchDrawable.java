/*
 * Drawable that paints one color, either over its whole bounds or, with a positive width, as a
 * square of that side at the leading edge. The RTL flag is read once at construction, so the
 * leading edge follows the layout direction at that time. Selecting it inserts an 8dp gap before
 * the square. getTotalWidth reports the square plus 14dp when selected or 6dp otherwise, and
 * callers use it as start padding.
 */
package com.evmeRen.superlight.misc;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.helper.ViewCompat;

public final class SwatchDrawable extends Drawable {
    private final boolean rtl;
    private boolean selected;
    private int width;
    private Paint paint;

    private SwatchDrawable(int color) {
        this.paint = new Paint();
        this.paint.setColor(color);
        this.rtl = ViewCompat.isRtl();
    }

    public SwatchDrawable(int color, int width) {
        this(color);
        this.width = width;
    }

    public final void select() {
        this.selected = true;
    }

    /**
     * Only the paint changes; the caller must invalidate the view to see the new color.
     */
    public final void setColor(int color) {
        this.paint.setColor(color);
    }

    public final int getTotalWidth() {
        int padding = this.selected ? 14 : 6;
        return ScreenMetrics.dpToPixels(padding) + this.width;
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect bounds = this.getBounds();
        if (this.width > 0) {
            // Square swatch, vertically centred at the start edge
            int halfWidth = this.width / 2;
            int padding = this.selected ? ScreenMetrics.dpToPixels(8) : 0;
            // E.g. width 40 in bounds 100 high centred at 50: top is 50 - 20 = 30, and the square
            // spans 30 to 70.
            int top = bounds.centerY() - halfWidth;
            // In RTL the square is measured back from bounds.right, with the same padding gap.
            if (this.rtl) {
                canvas.drawRect(bounds.right - padding - this.width, top, bounds.right - padding, top + this.width, this.paint);
            } else {
                canvas.drawRect(padding, top, padding + this.width, top + this.width, this.paint);
            }
        } else {
            canvas.drawRect(bounds, this.paint);
        }
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * Alpha and color filters are ignored; the swatch always draws its paint color unchanged.
     */
    @Override
    public final void setAlpha(int n) {
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
    }
}
