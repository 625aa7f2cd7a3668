/*
 * Everything visual is built once in the constructor: two bevel frames (normal and selected) from
 * createBackground, a flat fill and, with withIcon, an icon bitmap. Frames and icon come from
 * cache files when those load; otherwise they are drawn and passed to saveBitmapAsync. The pieces
 * are stacked into LayerDrawables and registered in stateDrawable. After that, the StateButton
 * callbacks onPressed, onReleased and onSelected force stateDrawable into a state, then recolor
 * either the icon layer through updateColors or the text. setLocked and drawableStateChanged
 * recolor using the stored pressed flag.
 */
package com.evmeRen.superlight.ui.buttons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

import com.evmeRen.helper.AccessibilityCompat;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.misc.button.StateButton;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.misc.Bindable;
import com.evmeRen.superlight.misc.RoundedRectDrawable;

/**
 * Toggle button whose background is a state list of layered drawables: a flat rounded fill, a
 * cached bevel bitmap and, with withIcon, a centered power symbol on top.
 */
public final class PowerButton extends StateButton implements Bindable {

	// -- FIELDS SECTION --
	private final int width;
	/**
	 * Made even in the constructor before createBackground runs, because createBackground sizes
	 * its bitmap from this field.
	 */
	private int height;
	
	/**
	 * Set only in the constructor when text is given. From then on it chooses text recoloring over
	 * icon recoloring in every callback.
	 */
	private boolean hasText;
	/**
	 * Remembers the last press seen by onPressed, onReleased or onSelected. setLocked and
	 * drawableStateChanged use it to recolor without a press event of their own.
	 */
	private boolean pressed;
	/**
	 * The callbacks set its state directly, and that decides which LayerDrawable getCurrent
	 * returns to updateColors.
	 */
	private StateListDrawable stateDrawable;
	
	// -- CONSTRUCTOR SECTION --
	public PowerButton(Context context, DrawableHelper drawableHelper, int size, String text, boolean withIcon) {
		super(context, false);
		
		// Layout params
		width = size;
		// The height is scaled from 76, but the width is used exactly as passed in size.
		height = drawableHelper.scalePixels(76);
		
		// Radius and height are rounded down to even values (13 becomes 12), so height / 2 used
		// for the icon center is exact.
		int cornerRadius = drawableHelper.scalePixels(12);
		if ((cornerRadius % 2) != 0) --cornerRadius;
		if ((height % 2) != 0) --height;
		
		// The negative inset spreads the bevel one pixel past the bounds, while the flat fill is
		// inset by one, so the fill's edge sits under the bevel layer.
		Drawable normal = new InsetDrawable(createBackground(context, drawableHelper, cornerRadius, false), -1);
		Drawable selected = new InsetDrawable(createBackground(context, drawableHelper, cornerRadius, true), -1);
		
		// Create background
		Drawable selectedBg = null;
		stateDrawable = new StateListDrawable();
		// Both gradient stops are equal, so the fill is a solid color chosen by withIcon.
		Drawable bg = RoundedRectDrawable.createCachedDrawable(context, drawableHelper, cornerRadius, (withIcon) ? new int[] { 0xFFF57C00, 0xFFF57C00 } : new int[] { 0xFF0097A7, 0xFF0097A7 }, 0, false, width, height);
		
		// Stays null without withIcon. The layer arrays then leave it out, so no LayerDrawable
		// gets a null layer.
		InsetDrawable insetDrawable = null;
		if (withIcon) {
			// Draw background
			String bgName = "io_sym_ch_n";
			
			// Try to load
			Bitmap bgBitmap = DrawableHelper.loadBitmapFromFile(getContext(), bgName);
			// The icon is drawn only when no cached bitmap loads; the result is saved under the
			// same name.
			if (bgBitmap == null) {
				// Outer contour
				Path path = new Path();
				final int contourWidth = drawableHelper.scalePixels(4);
				// Outer ring radius is 21% of the height, truncated: height 76 gives 15, and with
				// a 4 px contour the inner radius is 11.
				int r = (int)(height * 0.21f);
				
				// The center is in whole-button coordinates; the canvas translate below maps it
				// into the smaller icon bitmap.
				int centerX = width / 2;
				int centerY = height / 2;
				path.addCircle(centerX, centerY, r, Path.Direction.CW);
				// EVEN_ODD leaves the inner circle hollow, so only the ring between the two
				// circles is filled.
				path.setFillType(Path.FillType.EVEN_ODD);
				
				// Inner contour
				r -= contourWidth;
				path.addCircle(centerX, centerY, r, Path.Direction.CW);
				
				// Draw and create background
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setColor(0xFFFFFFFF);
				
				// The bitmap starts 1.6 inner radii above center, above the ring top, so the bar
				// can stick out. With centerY 38 and r 11: startY 20.4, size 30 x ceil(32.6) = 33.
				float startY = centerY - (r * 1.6f);
				bgBitmap = Bitmap.createBitmap((r + contourWidth) * 2, (int) Math.ceil((centerY + r + contourWidth) - startY), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bgBitmap);
				// Shifts view coordinates so the ring's left edge lands at x 0 and startY at y 0.
				canvas.translate(-(centerX - (r + contourWidth)), -startY);
				// The ring is drawn before the cut, so DST_OUT below has pixels to remove.
				canvas.drawPath(path, paint);
				
				// Draw cut path
				path.reset();
				
				// The bar spans lineWidth on each side of center, one contour wide in total. It
				// runs from the bitmap's top edge down to lineWidth above center, 2 px with
				// contour 4.
				final float lineWidth = contourWidth / 2.0f;
				float topBound = startY;
				float bottomBound = centerY - lineWidth;
				
				// The gap is the line width plus 1.5 contours on each side; with contour 4 it
				// spans 8 px either side of center.
				float cutLeftBound = centerX - lineWidth - (contourWidth * 1.5f);
				float cutRightBound = centerX + lineWidth + (contourWidth * 1.5f);
				
				// Draw cut
				path.moveTo(cutLeftBound, bottomBound);
				path.lineTo(cutLeftBound, topBound);
				path.lineTo(cutRightBound, topBound);
				path.lineTo(cutRightBound, bottomBound);
				path.close();
				
				// DST_OUT erases the ring under the gap rectangle. The mode is cleared before the
				// bar so the bar paints normally.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
				canvas.drawPath(path, paint);
				paint.setXfermode(null);
				
				// Draw strike
				RectF lineRect = new RectF(centerX - lineWidth, topBound, centerX + lineWidth, bottomBound);
				// The bar fills only the middle of the erased gap, so 1.5 contours of empty space
				// stay on each side between the bar and the ring ends.
				canvas.drawRect(lineRect, paint);
				
				// Save bitmap
				DrawableHelper.saveBitmapAsync(getContext(), bgBitmap, bgName);
			}
			
			// Calculate padding
			int insetWidth = (width - bgBitmap.getWidth());
			// Centers the icon, and an odd leftover pixel goes to the right or bottom. Width 100
			// with bitmap width 30 gives left and right 35. Height 76 with bitmap height 33 gives
			// top 21 and bottom 22.
			int left = (insetWidth / 2);
			int insetHeight = (height - bgBitmap.getHeight());
			int top = (insetHeight / 2);
			int right = (insetWidth - left);
			int bottom = (insetHeight - top);

			// Create inset for the icon
			insetDrawable = new InsetDrawable(drawableHelper.toDrawable(bgBitmap), left, top, right, bottom);
		} else {
			// Only without an icon: this second flat fill replaces bg in the selected entries
			// added below.
			selectedBg = RoundedRectDrawable.createCachedDrawable(context, drawableHelper, cornerRadius, new int[] { 0xFF4CAF50, 0xFF4CAF50 }, 0, false, width, height);
		}
		
		// This one wrapped instance goes into both the pressed and the normal layer lists.
		bg = new InsetDrawable(bg, 1);
		
		// Layers for the pressed and normal states
		Drawable[] pressedLayers = (withIcon) ? new Drawable[] { bg, selected, insetDrawable } : new Drawable[] { bg, selected };
		Drawable[] normalLayers = (withIcon) ? new Drawable[] { bg, normal, insetDrawable } : new Drawable[] { bg, normal };

		// A StateListDrawable uses the first matching entry, so the selected states must be added
		// before the plain pressed and enabled ones, which would also match.
		if (selectedBg != null) {
			// Selected entries pair the selected-color fill with a bevel and carry no icon, so
			// updateColors returns early for them.
			Drawable selectedFill = new InsetDrawable(selectedBg, 1);
			stateDrawable.addState(pressedEnabledSelectedState, new LayerDrawable(new Drawable[] { selectedFill, selected }));
			stateDrawable.addState(enabledSelectedState, new LayerDrawable(new Drawable[] { selectedFill, normal }));
		}
		
		stateDrawable.addState(pressedEnabledState, new LayerDrawable(pressedLayers));
		stateDrawable.addState(enabledState, new LayerDrawable(normalLayers));
		DrawableHelper.setViewBackgroundWithPadding(this, stateDrawable, 0);

		// Setup text
		if (text != null) {
			if (!hasText) {
				hasText = true;
				setGravity(Gravity.CENTER);
				setTypeface(null, Typeface.BOLD);
				drawableHelper.setScaledTextSize(this, 23);
			}

			setText(text);

			// Reapply the current state
			setState(getState());
		}
		
		// Accessibility support
		AccessibilityCompat.setContentDescriptionRes(this, R.string.b_power, new Object[0]);
		setState(1);
	}
	
	/**
	 * Draws the bevelled frame. It is cached under a name made from the width and the selected
	 * flag; the height is not part of the name.
	 */
	private Drawable createBackground(Context context, DrawableHelper drawableHelper, int cornerRadius, boolean selected) {
		Bitmap bg;
		
		// Try to load
		String bgName = "io_img_ch_n" + width + ((selected) ? "_1" : "_0");
		// On a cache hit cornerRadius is not used, and the stored pixels come back as they are.
		bg = DrawableHelper.loadBitmapFromFile(context, bgName);
		if (bg != null) {
			return drawableHelper.toDrawable(bg);
		}
		
		// Create background
		int width = this.width;
		int height = this.height;
		
		// Create bitmap and draw border
		bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bg);
		float radius = cornerRadius;
		int canvasWidth = canvas.getWidth();
		int canvasHeight = canvas.getHeight();
		// The shorter side scales every padding step below.
		int size = (canvasWidth < canvasHeight) ? canvasWidth : canvasHeight;
		RectF rect = new RectF(0, 0, canvasWidth, canvasHeight);

		// Create common paint with antialiased flag
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		// SRC_IN keeps only pixels already drawn, so later shapes replace the frame's pixels and
		// never paint outside it.
		PorterDuffXfermode maskOut = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

		// First step background border
		paint.setColor(0xFF555555);
		// Step one fills the whole bitmap, and each later step works inside the previous rect.
		canvas.drawRoundRect(rect, radius, radius, paint);

		paint.setShader(null);

		// Second step background inner
		paint.setColor(0xFF000000);
		int padding = ScreenMetrics.scalePixels(size, 0.03f);
		// Floor of 2 px keeps the grey border at least that wide.
		if (padding < 2) padding = 2;

		// Draw inner
		radius -= padding - 1;
		// The radius shrinks by padding - 1, one less than the inset, so the inner corners are
		// slightly rounder than concentric ones.
		rect.inset(padding, padding);
		// Black drawn over grey leaves a grey border exactly padding pixels wide.
		canvas.drawRoundRect(rect, radius, radius, paint);

		// Fill whole by color
		int color = 0;
		if (selected) {
			// The extra inset leaves a ring of the black layer visible around the cleared area
			// when selected.
			int bevelWidth = ScreenMetrics.dpToPixels(1);
			rect.inset(bevelWidth, bevelWidth);
			radius -= 1;
			color = 0x40000000;
		}

		// With transparent color 0 this clears the inner rect. When selected, the pixels become
		// translucent black (alpha 0x40).
		paint.setXfermode(maskOut);
		paint.setColor(color);

		// Draw last step
		padding = ScreenMetrics.scalePixels(size, 0.018f);
		// A zero or negative result becomes 1, so the cleared area always sits at least one pixel
		// inside the black layer.
		if (padding <= 0) padding = 1;

		// Draw inner
		radius -= padding + 0.5f;
		rect.inset(padding, padding);
		// After this draw, what remains of the black layer is the ring between this rect and the
		// one drawn in step two.
		canvas.drawRoundRect(rect, radius, radius, paint);

		// Normal mode again, so the dark panel paints into the cleared area.
		paint.setXfermode(null);
		paint.setAlpha(255);
		paint.setColor(0xDD111111);

		// Draw internal background
		padding = ScreenMetrics.scalePixels(size, 0.06f);
		// Integer division: padding 4 shrinks the radius by only 1, so the panel's corners stay
		// rounder than those of the rect it sits in.
		radius -= padding / 3;
		rect.inset(padding, padding);
		// Drawn in normal mode, leaving a gap of padding pixels between the panel and the black
		// ring, where the cleared or translucent fill shows.
		canvas.drawRoundRect(rect, radius, radius, paint);

		// One pixel further in, so the gradient leaves a 1 px rim of the panel color.
		radius--;
		rect.inset(1, 1);
		// The gradient spans the whole bitmap height with evenly spaced stops, so the darkest
		// stop, 0xCC, falls at mid-height.
		LinearGradient linearGradient = new LinearGradient(0.0f, 0, 0.0f, canvasHeight, new int[] { 0x44000000, 0xCC000000, 0x55000000 }, null, Shader.TileMode.CLAMP);

		paint.setAlpha(255);
		// SRC_IN replaces the panel pixels inside the rect with the gradient, keeping the panel's
		// rounded shape.
		paint.setXfermode(maskOut);
		paint.setShader(linearGradient);
		canvas.drawRoundRect(rect, radius, radius, paint);

		// Save and return drawable
		DrawableHelper.saveBitmapAsync(context, bg, bgName);
		return drawableHelper.toDrawable(bg);
	}
	
	// -- METHODS SECTION --
	private void updateColors(boolean pressed, boolean selected, boolean disabled) {
		// The icon is at index 2; only layer lists built with withIcon hold one.
		LayerDrawable layers = (LayerDrawable)stateDrawable.getCurrent();
		// Returns before invalidate, so a list without an icon triggers no redraw from here.
		if (layers.getNumberOfLayers() < 3) return;
		// The icon InsetDrawable is one shared instance in both the pressed and the normal lists.
		// A filter set here therefore stays when the state list switches between them.
		Drawable icon = layers.getDrawable(2);
		// The four filter colors match the four text colors the state callbacks set for text
		// buttons: selected or not, pressed or not.
		if (selected) {
			// Highlight icon
			if (pressed) {
				icon.setColorFilter(0x65E6BE60, PorterDuff.Mode.MULTIPLY);
			} else {
				icon.setColorFilter(0xCEE6BE60, PorterDuff.Mode.MULTIPLY);
			}
		} else {
			// Shadowing icon
			if (pressed) {
				icon.setColorFilter(0x88777777, PorterDuff.Mode.MULTIPLY);
			} else {
				icon.setColorFilter(0xAAA7A7A7, PorterDuff.Mode.MULTIPLY);
			}
		}

		// A locked, unselected icon fades to alpha 70, or 30 while pressed. Otherwise it is fully
		// opaque.
		if (disabled && !selected) {
			if (pressed) {
				icon.setAlpha(30);
			} else {
				icon.setAlpha(70);
			}
		} else {
			// Every other case resets alpha to 255; this is how unlocking or selecting undoes the
			// faded values.
			icon.setAlpha(255);
		}

		invalidate();
	}
	
	@Override
	protected void onReleased(boolean selected) {
		// Cleared before recoloring, so later setLocked and drawableStateChanged calls use the
		// released filters.
		pressed = false;
		
		// Support for paint drawable
		stateDrawable.setState(enabledState);
		
		// hasText is fixed after construction, so each button only ever takes one of these two
		// paths.
		if (!hasText) {
			// Support for paint drawable
			updateColors(false, selected, isLocked());
		} else {
			// Support for color state list
			setTextColor((selected) ? 0xCEE6BE60 : 0xAAA7A7A7);
		}
	}
	
	@Override
	public void setLocked(boolean locked) {
		super.setLocked(locked);
		if (locked) {
			// Locking dims the whole background to alpha 15 of 255. Focus stands in for the
			// selected flag here and in drawableStateChanged.
			stateDrawable.setAlpha(15);
			updateColors(pressed, isFocused(), true);
		} else {
			stateDrawable.setAlpha(255);
			updateColors(pressed, isFocused(), false);
		}
	}
	
	@Override
	protected void onPressed(boolean selected) {
		// The pressed state entry is chosen from getState(), not from the selected argument, which
		// only chooses colors.
		pressed = true;

		// Support for paint drawable
		stateDrawable.setState((getState() == 3) ? pressedEnabledSelectedState : pressedEnabledState);

		// Support for paint drawable
		if (!hasText) {
			updateColors(true, selected, isLocked());
		} else {
			// Support for color state list
			setTextColor((selected) ? 0x65E6BE60 : 0x88777777);
		}
	}
	
	@Override
	protected void onSelected(boolean selected) {
		// Unlike the other callbacks, this one makes no updateColors call for icon buttons. Their
		// colors change only when drawableStateChanged or setLocked recolors.
		pressed = false;

		// Support for paint drawable
		stateDrawable.setState(enabledSelectedState);

		// Support for paint drawable
		if (hasText) {
			// Support for color state list
			setTextColor((selected) ? 0xCEE6BE60 : 0xAAA7A7A7);
		}
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Text buttons keep their colors; only icon layers are recolored on state changes.
		if (!hasText) {
			updateColors(pressed, isFocused(), isLocked());
		}
	}
	
	@Override
	public void bind(DrawableHelper helper, boolean light) {
	}

	/**
	 * Returns the even-rounded height, which can be one less than the scaled 76.
	 */
	@Override
	public int getBackgroundHeight() {
		return height;
	}
	
	/**
	 * Returns the size passed to the constructor, neither scaled nor rounded.
	 */
	@Override
	public int getBackgroundWidth() {
		return width;
	}
}
