/*
 * Builds a square settings button whose background is the settings icon, centred by insets in a
 * box of 52 scaled pixels. The icon is kept in a field so the base class's release and select
 * callbacks can change its alpha and colour filter in place and then redraw.
 */
package com.evmeRen.superlight.ui.buttons;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import com.evmeRen.helper.AccessibilityCompat;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.superlight.R;

public final class SettingsButton extends ButtonBase {

	// -- FIELDS SECTION --
	private Drawable icon; 
	private int height;
	private int width;
	
	// -- CONSTRUCTOR SECTION --
	public SettingsButton(Context context, DrawableHelper drawableHelper) {
		super(context, true);

		// Create background
		icon = drawableHelper.getDrawableAutoDensity(R.drawable.but_settings);
		width = drawableHelper.scalePixels(52);
		height = width;
		
		// The insets split the free space, putting any odd pixel on the right and bottom. For a
		// 60-pixel box and a 45-pixel icon, left is 7 and right is 8.
		int left = ((height - icon.getIntrinsicWidth()) / 2);
		int top = ((width - icon.getIntrinsicHeight()) / 2);
		int right = (height - icon.getIntrinsicWidth() - left);
		int bottom = (width - icon.getIntrinsicHeight() - top);
		
		DrawableHelper.setViewBackground(this, new InsetDrawable(icon, left, top, right, bottom));
		AccessibilityCompat.setContentDescriptionRes(this, R.string.set, new Object[0]);
		setState(1);
	}
	
	// -- METHODS SECTION --
	private void updateIcon(boolean normal, boolean selected) {
		// A released button draws the icon at alpha 160 of 255, and a selected one draws it fully
		// opaque. A fixed colour is multiplied over the icon only while it is selected.
		if (normal) {
			icon.setAlpha(255);
		} else {
			icon.setAlpha(160);
		}

		if (selected) {
			icon.setColorFilter(0xEEE6BE60, PorterDuff.Mode.MULTIPLY);
		} else {
			icon.clearColorFilter();
		}

		invalidate();
	}
	
	@Override
	protected void onReleased(boolean selected) {
		super.onReleased(selected);
		updateIcon(false, selected);
	}
	
	@Override
	protected void onSelected(boolean selected) {
		super.onSelected(selected);
		updateIcon(true, selected);
	}

	@Override
	public int getBackgroundHeight() {
		return width;
	}
	
	@Override
	public int getBackgroundWidth() {
		return height;
	}
}
