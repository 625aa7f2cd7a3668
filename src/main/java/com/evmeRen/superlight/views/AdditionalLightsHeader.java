/*
 * Builds a panel that stacks an optional icon, a bold title, a description and an OK button from
 * top to bottom with RelativeLayout BELOW rules. The OK button dismisses the AdditionalLights
 * overlay. Content starts below a top offset equal to the lights' footer height. The icon is
 * created only for some screen shapes. Its visibility follows the wide flag, given at construction
 * and later through setWide, and each change relinks the title so it sits below the icon or takes
 * its place.
 */
package com.evmeRen.superlight.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.ViewCompat;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.superlight.R;

final class AdditionalLightsHeader extends RelativeLayout {
	private final int lightsMargin;
	private final int padding;
	private final TextView titleView;
	/**
	 * Null when the screen test in the constructor skips creating the icon; every icon path checks
	 * for that.
	 */
	private ImageView moreIcon;

	public AdditionalLightsHeader(final Context context, final DrawableHelper helper, final AdditionalLights lights, final boolean wide) {
		super(context);

		setBackgroundColor(BaseOverlayView.isModernDevice() ? 0xff212121 : 0xee000000);
		DrawableHelper.setViewElevation(this, ScreenMetrics.dpToPixels(4));

		// Top offset reused as the icon's top margin, or added to the title's margin when the icon
		// is absent.
		lightsMargin = lights.getFooterHeight();
		padding = helper.scalePixels(10);

		// The icon is made unless the screen is near square; extra-large layouts get it either
		// way.
		if (!ScreenMetrics.isNearSquare() || ScreenMetrics.getScreenLayoutSize() >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			moreIcon = new ImageView(context);
			moreIcon.setImageDrawable(helper.getDrawableAutoDensity(R.drawable.more_icon));
			moreIcon.setId(AndroidUtils.generateViewId());

			LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.topMargin = lightsMargin + padding;
			moreIcon.setLayoutParams(layoutParams);

			addView(moreIcon);
			// Runs before titleView is assigned, so the nested updateTitleLayout sees null and
			// skips; the title is laid out by the explicit call further down.
			updateMoreIconVisibility(wide);
		}

		titleView = new TextView(context);
		helper.setScaledTextSize(titleView, 19);
		titleView.setTextColor(0xffAaAaAa);
		titleView.setPadding(padding, 0, padding, 0);
		titleView.setTypeface(null, Typeface.BOLD);
		titleView.setText(R.string.al_tt);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		titleView.setId(AndroidUtils.generateViewId());
		// Called once the icon's visibility is known, so the title either links below the icon or
		// takes the top offset itself.
		updateTitleLayout();
		addView(titleView);

		TextView descriptionView = new TextView(context);
		helper.setScaledTextSize(descriptionView, 17);
		descriptionView.setTextColor(0xff888888);

		// Extra-large layouts get six times the side padding, e.g. 60 pixels on each side when
		// padding is 10.
		if (ScreenMetrics.getScreenLayoutSize() >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			descriptionView.setPadding(padding * 6, 0, padding * 6, 0);
		} else {
			descriptionView.setPadding(padding, 0, padding, 0);
		}

		descriptionView.setText(context.getString(R.string.al_t, context.getString(R.string.set_pi)));
		LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Links the description below the title, which is why the title was given an id before
		// being added.
		layoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
		layoutParams.topMargin = padding;

		descriptionView.setLayoutParams(layoutParams);
		descriptionView.setId(AndroidUtils.generateViewId());
		addView(descriptionView);

		Button okButton = new Button(context);
		okButton.setText(android.R.string.ok);
		LayoutParams okParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		okParams.addRule(ViewCompat.ALIGN_PARENT_END);
		okParams.addRule(RelativeLayout.BELOW, descriptionView.getId());

		ViewCompat.setMarginEndCompat(okParams, padding);
		okParams.topMargin = padding;
		okParams.bottomMargin = padding;
		okButton.setLayoutParams(okParams);

		// Widens the button by four times the padding on each side while keeping its own top and
		// bottom padding.
		okButton.setPadding(padding * 4, okButton.getPaddingTop(), padding * 4, okButton.getPaddingBottom());
		okButton.setOnClickListener(new AdditionalLightsClickListener(this, lights));
		addView(okButton);
	}

	/**
	 * Builds fresh params on each call, so a BELOW rule from an earlier call never lingers after
	 * the icon is hidden.
	 */
	private void updateTitleLayout() {
		if (titleView != null) {
			LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.topMargin = padding;

			// Sit below the icon when it is shown, otherwise take its place at the top
			if (moreIcon != null && moreIcon.getVisibility() == VISIBLE) {
				layoutParams.addRule(RelativeLayout.BELOW, moreIcon.getId());
			} else {
				// Example: footer height 50 and padding 10 give a top margin of 60, the same as
				// the icon's own margin, so the title starts where the icon would.
				layoutParams.topMargin += lightsMargin;
			}

			titleView.setLayoutParams(layoutParams);
		}
	}

	private void updateMoreIconVisibility(final boolean wide) {
		if (moreIcon != null) {
			// The icon is hidden only when the flag is true and the screen is not large, not long
			// and not a tablet; every other case shows it.
			if (wide && !ScreenMetrics.isLargeScreen() && !ScreenMetrics.isLongScreenLayout() && !ScreenMetrics.isTablet()) {
				moreIcon.setVisibility(GONE);
			} else {
				moreIcon.setVisibility(VISIBLE);
			}

			// Must follow the visibility change, since updateTitleLayout reads the icon's
			// visibility to choose its rule.
			updateTitleLayout();
		}
	}

	/**
	 * Has no effect when the icon was never created.
	 */
	public final void setWide(final boolean wide) {
		updateMoreIconVisibility(wide);
	}
}
