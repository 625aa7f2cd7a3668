package com.evmeRen.superlight.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.evmeRen.helper.DrawableHelper;

/**
 * Like FocusBorderView, but the border color is fixed in code and the fill is drawn on every pass.
 */
final class FixedBorderView extends View {
    private boolean focused;
    private final Paint borderPaint = new Paint();
    private int fillColor;
    private final Rect bounds;

    /**
     * Creates the view
     * @param context The parent context
     * @param helper  The drawable helper instance
     */
    public FixedBorderView(Context context, DrawableHelper helper) {
        super(context);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setColor(0xff339bc1);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(helper.scalePixels(4));
        bounds = new Rect();
    }



    /**
     * Sets the fill color to paint
     * @param color Android color value
     */
    public final void setFillColor(int color) {
        this.fillColor = color;
        invalidate();
    }



    /**
     * Paints the layer
     * @param canvas The canvas instance
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        // This is drawn even when the color is 0. drawColor blends with source-over, so a
        // transparent fill leaves the canvas unchanged.
        canvas.drawColor(this.fillColor);
        if (focused) {
            // Bounds follow the current size on each draw; left and top stay 0.
            bounds.right = getWidth();
            bounds.bottom = getHeight();
            canvas.drawRect(bounds, this.borderPaint);
        }
    }

    /**
     * Sets the focus state and invalidates
     * @param gainFocus Whether the view gained the focus or not
     * @param direction The geometric direction in which to focus
     * @param previouslyFocusedRect The rect that had focus before or null
     */
    @Override
    protected final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        focused = gainFocus;
        invalidate();
    }
}
