/*
 * Builds a settings button whose background is a two-state icon. AnimationCompat wraps the icon in
 * an oval ripple, with the given padding on both axes.
 */
package com.evmeRen.superlight.ui.buttons;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.evmeRen.helper.AccessibilityCompat;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.compat.AnimationCompat;

public final class SettingsTintButton extends ButtonBase {

	// -- FIELDS SECTION --
	private Drawable icon;
	
	// -- CONSTRUCTOR SECTION --
	public SettingsTintButton(Context context, DrawableHelper helper, AnimationCompat animationCompat, int padding) {
		super(context, false);

		// Create background
		BitmapDrawable drawable = (BitmapDrawable)helper.getDrawable(R.drawable.but_settings);
		// Only the normal state is dimmed to alpha 127. The pressed state gets a drawable built
		// from the same bitmap.
		drawable.setAlpha(127);
		BitmapDrawable drawablePressed = helper.toDrawable(drawable.getBitmap());

		StateListDrawable listDrawable = new StateListDrawable();
		// StateListDrawable uses the first state that matches, so the selected entry must come
		// before the plain enabled one, or it would never show.
		listDrawable.addState(enabledSelectedState, drawablePressed);
		listDrawable.addState(enabledState, drawable);

		icon = animationCompat.wrapRippleOval(listDrawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), padding, padding);
		DrawableHelper.setViewBackground(this, icon);
		AccessibilityCompat.setContentDescriptionRes(this, R.string.set, new Object[0]);
		setState(1);
	}
}
