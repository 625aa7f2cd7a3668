package com.evmeRen.superlight.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.superlight.R;

/**
 * Draws an optional fill plus a border that shows only while the view has focus.
 */
final class FocusBorderView extends View {
    private boolean focused;
    private final Paint borderPaint = new Paint();
    private int fillColor;
    private final Rect bounds;

    /**
     * Creates the view
     * @param context The parent context
     * @param helper  The drawable helper instance
     */
    public FocusBorderView(Context context, DrawableHelper helper) {
        super(context);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setColor(
                context.getResources().getColor(
                        R.color.widget_focused_color));
        this.borderPaint.setStyle(Paint.Style.STROKE);
        // The 4 is scaled by the helper. The stroke is centred on the view edge, so about half of
        // it is clipped off.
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
        // A fill color of 0, fully transparent, skips the fill entirely and leaves the background
        // visible.
        if (this.fillColor != 0) {
            canvas.drawColor(this.fillColor);
        }
        if (focused) {
            // Right and bottom are refreshed on every draw so a resized view gets a matching
            // border. Left and top stay 0 from the new Rect.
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
        // The flag is stored before invalidate, so the redraw it triggers sees the new focus
        // state.
        focused = gainFocus;
        invalidate();
    }
}
