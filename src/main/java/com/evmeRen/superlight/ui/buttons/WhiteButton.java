/*
 * Builds a button whose background switches between two bitmaps through a StateListDrawable inside
 * an oval ripple from AnimationCompat. Its behaviour forks on a flag read from BaseOverlayView.
 * Older devices use separate auto-density normal and active bitmaps, mirrored along X, plus a
 * colour filter driven by the base class's release and select callbacks. Modern devices dim the
 * normal bitmap and skip the filter.
 */
package com.evmeRen.superlight.ui.buttons;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.evmeRen.helper.AccessibilityCompat;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.compat.AnimationCompat;
import com.evmeRen.superlight.views.BaseOverlayView;

public final class WhiteButton extends ButtonBase {
	
	// -- FIELDS SECTION --
	private Drawable icon;
	
	/**
	 * The flag is static, so it is evaluated once when the class loads and shared by every
	 * instance.
	 */
	private static final boolean isNewApi = BaseOverlayView.isModernDevice();
	
	// -- CONSTRUCTOR SECTION --
	public WhiteButton(Context context, DrawableHelper drawableHelper, AnimationCompat animationCompat, int padding) {
		super(context, !isNewApi);

		// Create background
		BitmapDrawable drawableNormal = !isNewApi ? (BitmapDrawable)drawableHelper.getDrawableAutoDensity(R.drawable.but_white) : (BitmapDrawable)drawableHelper.getDrawable(R.drawable.but_white);
		BitmapDrawable drawablePressed;
		if (!isNewApi) {
			drawablePressed = (BitmapDrawable)drawableHelper.getDrawableAutoDensity(R.drawable.but_white_active);
		} else {
			// On modern devices the pressed look comes from the same bitmap, with only the normal
			// drawable set to alpha 127.
			drawableNormal.setAlpha(127);
			drawablePressed = drawableHelper.toDrawable(drawableNormal.getBitmap());
		}
		if (!isNewApi) {
			drawableNormal.setTileModeX(Shader.TileMode.MIRROR);
			drawablePressed.setTileModeX(Shader.TileMode.MIRROR);
		}

		StateListDrawable listDrawable = new StateListDrawable();
		listDrawable.addState(enabledSelectedState, drawablePressed);
		listDrawable.addState(enabledState, drawableNormal);

		icon = animationCompat.wrapRippleOval(listDrawable, drawableNormal.getIntrinsicWidth(), drawableNormal.getIntrinsicHeight(), padding, padding);
		DrawableHelper.setViewBackground(this, icon);
		AccessibilityCompat.setContentDescriptionRes(this, R.string.ls_n, new Object[0]);
		setState(1);
	}

	// -- METHODS SECTION --
	private void updateFilter(boolean selected) {
		// On modern devices this does nothing, so the background never gets a filter.
		if (!isNewApi) {
			if (selected) {
				icon.setColorFilter(0xEEE6BE60, PorterDuff.Mode.SRC_ATOP);
			} else {
				icon.clearColorFilter();
			}

			invalidate();
		}
	}
	
	@Override
	protected void onReleased(boolean selected) {
		super.onReleased(selected);
		updateFilter(selected);
	}
	
	@Override
	protected void onPressed(boolean selected) {
		super.onPressed(selected);
	}
	
	@Override
	protected void onSelected(boolean selected) {
		super.onSelected(selected);
		updateFilter(selected);
	}
	
	@Override
	public int getBackgroundWidth() {
		int intrinsicWidth = getBackground().getIntrinsicWidth();
		// Older devices report twice the intrinsic width of the ripple wrapper, for example 80 for
		// a 40-pixel bitmap. This is the case where both bitmaps tile mirrored along X.
		return !isNewApi ? (intrinsicWidth * 2) : intrinsicWidth;
	}
}
