/*
 * Square, centered text view showing a tutorial hint over an arrow background, meant to be shown
 * while the "showtut" preference is true, which is the default. Calling fadeOut fades it to
 * transparent over 500 ms and passes the given layout to a HintFadeOutListener. It also sets the
 * preference to false, so shouldShow returns false from then on.
 */
package com.evmeRen.superlight.views.colorpicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmeRen.superlight.R;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.PrefsHelper;

public final class TutorialHintView extends TextView
{
	private SharedPreferences prefs;
	private boolean fading;

	public TutorialHintView(Context context, SharedPreferences prefs, DrawableHelper drawableHelper)
	{
		super(context);
		this.prefs = prefs;
		drawableHelper.setScaledTextSize(this, 22);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setText(R.string.cl_s);
		setShadowLayer(drawableHelper.scalePixels(3), 0, 0, Color.BLACK);
		// Width and height both use this one scaled size, so the hint is square.
		int arrowViewSize = drawableHelper.scalePixels(215);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(arrowViewSize, arrowViewSize);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(lp);
		Drawable arrowDrawable = drawableHelper.getDrawableAutoDensity(R.drawable.arrow);
		DrawableHelper.setAutoMirrored(arrowDrawable);
		DrawableHelper.setViewBackgroundWithPadding(this, arrowDrawable, 0);
	}

	public static boolean shouldShow(SharedPreferences prefs)
	{
		return prefs.getBoolean("showtut", true);
	}

	public final void fadeOut(RelativeLayout layoutToRemoveFrom)
	{
		// The fading flag turns repeat calls into no-ops, so only one animation starts and the
		// preference is written once.
		if (!fading)
		{
			fading = true;
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(500);
			// Fill-after keeps the view transparent once the animation ends, instead of letting it
			// snap back to opaque.
			alphaAnimation.setFillAfter(true);
			alphaAnimation.setAnimationListener(new HintFadeOutListener(this, layoutToRemoveFrom));
			startAnimation(alphaAnimation);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("showtut", false);
			PrefsHelper.applyEditor(editor);
		}
	}
}
