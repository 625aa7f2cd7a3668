/*
 * Draws a solid shadow rectangle offset by an inset, followed by two thin gradient strips along
 * opposite edges, all with a Paint the caller supplies. Whether the strips run along the top and
 * bottom or the left and right depends on the bounds' shape and the pressed flag.
 */
package com.evmeRen.superlight.misc;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.superlight.views.BaseOverlayView;

final class ShadowDrawable extends Drawable {
   private final Paint paint;
   private final int inset;
   private final int fadeWidth;
   private final boolean alwaysDraw;
   private boolean pressed;
   /**
    * These are built once when the class loads, so the middle color reflects isModernDevice at
    * that moment.
    */
   private static final int[] gradientColors;
   private static final float[] gradientStops;

   static {
      gradientColors = new int[]{-14540254, BaseOverlayView.isModernDevice()?-12434878:-10066330, -14540254};
      gradientStops = new float[]{0.3F, 0.6F, 0.9F};
   }

   public ShadowDrawable(DrawableHelper helper, Paint paint, boolean alwaysDraw) {
      this.paint = paint;
      this.inset = helper.scalePixels(4);
      this.fadeWidth = ScreenMetrics.dpToPixels(1);
      this.alwaysDraw = alwaysDraw;
   }

   /**
    * The flag is only stored here; draw reads it.
    */
   public final void setPressed(boolean pressed) {
      this.pressed = pressed;
   }

   @Override
   public final void draw(Canvas canvas) {
      // The shared paint may still carry the shader from the last draw, so it is cleared before
      // the solid fill.
      this.paint.setShader(null);
      Rect bounds = this.getBounds();
      int color;
      if(BaseOverlayView.isModernDevice()) {
         color = -15000805;
      } else {
         color = 1140850688;
      }

      this.paint.setColor(color);
      // The fill begins at (inset, inset) and is measured from the canvas origin, not from
      // bounds.left or bounds.top.
      canvas.drawRect(this.inset, this.inset, bounds.right, bounds.bottom, this.paint);
      // edges run vertically for tall bounds, and when pressed unless alwaysDraw is set
      boolean vertical;
      if(bounds.width() >= bounds.height() && (!this.pressed || this.alwaysDraw)) {
         vertical = false;
      } else {
         vertical = true;
      }

      // Paint alpha also scales shader output, so it is set back to opaque after the fill color.
      this.paint.setAlpha(255);
      float right;
      if(vertical) {
         right = this.fadeWidth;
      } else {
         right = bounds.right;
      }

      float bottom;
      if(vertical) {
         bottom = bounds.bottom;
      } else {
         bottom = this.fadeWidth;
      }

      // The first strip runs along the top (fadeWidth tall) or the left (fadeWidth wide), and the
      // second strip reuses this shader.
      LinearGradient gradient = new LinearGradient(0.0F, 0.0F, right, bottom, gradientColors, gradientStops, Shader.TileMode.CLAMP);
      this.paint.setShader(gradient);
      canvas.drawRect(0.0F, 0.0F, right, bottom, this.paint);
      float left;
      if(vertical) {
         left = bounds.right - this.inset - this.fadeWidth;
      } else {
         left = 0.0F;
      }

      float top;
      if(vertical) {
         top = 0.0F;
      } else {
         top = bounds.bottom - this.inset - this.fadeWidth;
      }

      if(vertical) {
         right = bounds.right - this.inset;
      } else {
         right = bounds.right;
      }

      if(vertical) {
         bottom = bounds.bottom;
      } else {
         bottom = bounds.bottom - this.inset;
      }

      // The opposite strip stops inset short of the edge. For unpressed 200x40 bounds with inset 4
      // and fadeWidth 1, it spans y from 35 to 36.
      canvas.drawRect(left, top, right, bottom, this.paint);
   }

   @Override
   public final void setAlpha(int alpha) {
   }

   @Override
   public final void setColorFilter(ColorFilter filter) {
   }

   @Override
   public final int getOpacity() {
      return PixelFormat.UNKNOWN;
   }
}
