/*
 * Draws a dimmed overlay with an OK button at the bottom end, hint text above it, and an animated
 * ring drawn over the second light-source button. dispatchDraw drives the animation from the wall
 * clock and calls invalidate() after every frame, so it keeps redrawing while lightSources is set.
 * The ring rises, holds, then shrinks for the long-press timeout. It then slides one button width
 * plus spacing while HintScrollTask drags the button, after which HintHideTask hides the button
 * and the ring fades. Clearing sourceView makes the next frame measure the button again and
 * restart; detach stops the animation.
 */
package com.evmeRen.superlight.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.ViewCompat;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.ui.buttons.LightSourceButton;

final class LightSourcesHintView extends RelativeLayout {
	/**
	 * Read once when the class loads; it sets how long the shrunken ring is shown.
	 */
	private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

	/**
	 * Ring image built once in the constructor; drawHintWithAlpha scales it into dstRect on each
	 * frame.
	 */
	private final Bitmap hintBitmap;
	private final Rect srcRect;
	private final RectF dstRect;
	private final AccelerateDecelerateInterpolator interpolator;
	private final Paint bitmapPaint;
	/**
	 * Gap between buttons; the slide distance is sourceWidth + spacing, e.g. 80 + 16 = 96 pixels.
	 */
	private final int spacing;
	/**
	 * Package-private so HintScrollTask and HintHideTask can reach the button; null means the next
	 * dispatchDraw looks it up again and restarts the timing.
	 */
	LightSourceButton sourceView;
	private LightSources lightSources;
	/**
	 * startTime marks the wall-clock start of the current cycle; the offsets and sizes below are
	 * cached at that moment, so every frame of a cycle uses the same geometry.
	 */
	private long startTime;
	private int offsetX;
	private int offsetY;
	private int sourceWidth;
	private int sourceHeight;
	/**
	 * Set from ViewCompat.isRtl() at each cycle start and also read by HintScrollTask, so the
	 * drawing and the drag flip together.
	 */
	boolean mirrored;

	public LightSourcesHintView(final Context context, final DrawableHelper helper, final LightSources lights, final int innerSpacing) {
		super(context);

		lightSources = lights;
		spacing = innerSpacing;

		final int outerRadius = helper.scalePixels(24);
		final int innerRadius = helper.scalePixels(23);

		// Square bitmap of side 2 * outerRadius, so the outer circle fills it exactly.
		final Bitmap outputBitmap = Bitmap.createBitmap(2 * outerRadius, 2 * outerRadius, Bitmap.Config.ARGB_8888);
		final Canvas bitmapCanvas = new Canvas(outputBitmap);

		// Local paint used only to build the bitmap; it shadows the field of the same name, which
		// is created below for drawing.
		final Paint bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setColor(0xbb4fc3f7);
		bitmapCanvas.drawCircle(outputBitmap.getWidth() / 2, outputBitmap.getHeight() / 2, outerRadius, bitmapPaint);

		bitmapPaint.setColor(0xbb0288d1);
		// SRC_IN keeps only pixels already covered, so the inner circle recolours the middle of
		// the outer one and leaves a ring as wide as outerRadius - innerRadius.
		bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		bitmapCanvas.drawCircle(outputBitmap.getWidth() / 2, outputBitmap.getHeight() / 2, innerRadius, bitmapPaint);

		hintBitmap = outputBitmap;
		// The drawing paint filters the bitmap because drawHintWithAlpha can scale it down to 90
		// percent.
		this.bitmapPaint = new Paint();
		this.bitmapPaint.setAntiAlias(true);
		this.bitmapPaint.setFilterBitmap(true);
		this.bitmapPaint.setDither(true);
		setBackgroundColor(BaseOverlayView.isModernDevice() ? 0x93212121 : 0x93000000);
		// Reused on every frame so drawing allocates nothing; srcRect's left and top stay 0.
		srcRect = new Rect();
		dstRect = new RectF();
		interpolator = new AccelerateDecelerateInterpolator();

		final int padding = helper.scalePixels(10);
		Button okButton = new Button(context);
		okButton.setText(android.R.string.ok);

		LayoutParams okParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		okParams.addRule(ViewCompat.ALIGN_PARENT_END);
		okParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		ViewCompat.setMarginEndCompat(okParams, padding);
		okParams.bottomMargin = padding * 2;
		okButton.setLayoutParams(okParams);

		okButton.setPadding(padding * 4, okButton.getPaddingTop(), padding * 4, okButton.getPaddingBottom());
		// The button needs an id before the hint text can be laid out ABOVE it.
		okButton.setId(AndroidUtils.generateViewId());
		okButton.setOnClickListener(new LightSourcesClickListener(this, lights));

		addView(okButton);

		TextView hintView = new TextView(context);
		String hintText = context.getString(R.string.ls_h);

		helper.setScaledTextSize(hintView, 20);
		hintView.setTextColor(0xffaaaaaa);
		hintView.setGravity(Gravity.CENTER_HORIZONTAL);
		hintView.setPadding(padding, 0, padding, 0);
		final int bottomPart = hintText.indexOf('\n');

		// Text after the first line break is drawn smaller and dimmer
		if (bottomPart >= 0) {
			// SPANNABLE makes getText() return a Spannable, which the cast below depends on.
			hintView.setText(hintText, TextView.BufferType.SPANNABLE);
			Spannable spannable = (Spannable) hintView.getText();

			// Spans run from just after the newline to the end of the text, so the first line
			// keeps the size and colour set above.
			spannable.setSpan(new AbsoluteSizeSpan(helper.scalePixels(16)), bottomPart + 1, hintText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new ForegroundColorSpan(0xff888888), bottomPart + 1, hintText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			hintView.setText(hintText);
		}

		LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.ABOVE, okButton.getId());
		layoutParams.bottomMargin = padding * 2;
		hintView.setLayoutParams(layoutParams);
		addView(hintView);
	}

	/**
	 * Each call draws the shrunken ring at the slide offset, calls show on the button and posts a
	 * drag by the same offset, so the button follows the ring frame by frame.
	 */
	private void slideOutHint(final Canvas canvas, final float additionalLeft) {
		drawHint(canvas, additionalLeft, 0, true);
		sourceView.show(false, false, true);
		sourceView.post(new HintScrollTask(this, additionalLeft));
	}

	private void drawHint(final Canvas canvas, final float additionalLeft, final float additionalTop, final boolean scaled) {
		drawHintWithAlpha(canvas, additionalLeft, additionalTop, scaled, 255);
	}

	/**
	 * Centres the ring on the cached button, then shifts it. Example: offsetX 100, sourceWidth 80,
	 * ring width 48 and additionalLeft 0 give left = 40 - 24 + 100 = 116; at 0.9 scale the width
	 * is 43.2 and left is 118.4, so the ring shrinks about its centre. sourceWidth / 2 is integer
	 * division.
	 */
	private void drawHintWithAlpha(final Canvas canvas, final float additionalLeft, final float additionalTop, final boolean scaled, final int alpha) {
		// The horizontal shift is negated in mirrored layouts, matching the mirrored offsetX.
		float additionalLeftMirrored = mirrored ? additionalLeft * -1 : additionalLeft;
		float hintWidth;
		float hintHeight;

		if (scaled) {
			hintWidth = 0.9f * hintBitmap.getWidth();
			hintHeight = 0.9f * hintBitmap.getHeight();
		} else {
			hintWidth = hintBitmap.getWidth();
			hintHeight = hintBitmap.getHeight();
		}

		dstRect.left = additionalLeftMirrored + sourceWidth / 2 - hintWidth / 2 + offsetX;
		dstRect.right = dstRect.left + hintWidth;
		dstRect.top = additionalTop + offsetY + sourceHeight / 2 - hintHeight / 2;
		dstRect.bottom = dstRect.top + hintHeight;
		srcRect.right = hintBitmap.getWidth();
		srcRect.bottom = hintBitmap.getHeight();

		bitmapPaint.setAlpha(alpha);
		canvas.drawBitmap(hintBitmap, srcRect, dstRect, bitmapPaint);
	}

	/**
	 * Maps 0 to 1200 ms onto a slide from 0 to -(sourceWidth + spacing); at 600 ms the
	 * interpolator gives about 0.5, so a width of 80 and spacing of 16 give an offset of -48.
	 */
	private void animateHintSlide(final Canvas canvas, final long elapsedTime) {
		slideOutHint(canvas, -1 * interpolator.getInterpolation(elapsedTime / 1200.0f) * (sourceWidth + spacing));
	}

	private void fadeHint(final Canvas canvas, final long elapsedTime) {
		// Alpha falls from 255 to 0 over 600 ms; at 300 ms the interpolation is about 0.5, giving
		// 255 - 127 = 128, and the clamp keeps the value a legal alpha.
		int alpha = 255 - (int) (interpolator.getInterpolation(elapsedTime / 600.0f) * 255);
		if (alpha < 0) alpha = 0;
		else if (alpha > 255) alpha = 255;

		drawHintWithAlpha(canvas, -(sourceWidth + spacing), 0, false, alpha);
		// The hide is posted on every fade frame, not just once.
		scheduleHide();
	}

	private void scheduleHide() {
		sourceView.post(new HintHideTask(this));
	}

	/**
	 * With lightSources null, dispatchDraw draws only the children and stops calling invalidate(),
	 * which ends the frame loop.
	 */
	public final void detach() {
		lightSources = null;
		sourceView = null;
	}

	/**
	 * Makes the next frame look up the button again and restart the timeline from zero.
	 */
	public final void restartHint() {
		sourceView = null;
	}

	@Override
	protected final void dispatchDraw(final Canvas canvas) {
		super.dispatchDraw(canvas);

		if (lightSources != null) {
			if (sourceView == null) {
				// Cycle start: find the target button and cache its geometry.
				final LightSourceButton secondButton = lightSources.findSecondButton();

				// Returns without invalidate(), so no further hint frames are drawn until
				// something else redraws this view.
				if (secondButton == null) {
					sourceView = null;
					return;
				}

				sourceView = secondButton;
				mirrored = ViewCompat.isRtl();
				offsetX = secondButton.getLeftPos();
				offsetY = secondButton.getTopPos();
				sourceWidth = secondButton.getBackgroundWidth();
				sourceHeight = secondButton.getBackgroundHeight();

				// Mirror the horizontal position for right-to-left layouts
				if (mirrored) {
					offsetX -= lightSources.getScrollViewLeft();
					// Example: getButtonRowWidth() 1000, getScrollViewLeft() 20, left 100, width 80 gives
					// offsetX 80, then 1000 + 20 − 80 − 80 = 860.
					offsetX = lightSources.getButtonRowWidth() + lightSources.getScrollViewLeft() - offsetX - sourceWidth;
				}

				// Timing starts only once the button has been found.
				startTime = System.currentTimeMillis();
			}

			final long elapsedTime = System.currentTimeMillis() - startTime;

			// Animation steps: rise in, hold, press, slide aside, hold, fade out
			if (elapsedTime <= 800) {
				// For the first 800 ms the ring sits one button height below its target.
				drawHint(canvas, 0, sourceHeight, false);
			} else if (elapsedTime <= 1800) {
				// From 800 to 1800 ms the ring rises: at 1300 ms the interpolation is about 0.5,
				// so with a height of 60 the top offset is 30.
				drawHint(canvas, 0, sourceHeight - sourceHeight * interpolator.getInterpolation((elapsedTime - 800) / 1000.0f), false);
			} else if (elapsedTime <= 2300) {
				drawHint(canvas, 0, 0, false);
			} else if (elapsedTime <= 2300 + LONG_PRESS_TIMEOUT) {
				// Drawn at 90 percent for the long-press timeout; with a 500 ms timeout this phase
				// runs from 2300 to 2800 ms.
				drawHint(canvas, 0, 0, true);
			} else if (elapsedTime <= 2300 + LONG_PRESS_TIMEOUT + 500) {
				// Shows the button and posts a zero drag for 500 ms before the slide begins.
				slideOutHint(canvas, 0);
			} else if (elapsedTime <= 2300 + LONG_PRESS_TIMEOUT + 500 + 1200) {
				animateHintSlide(canvas, elapsedTime - 2300 - LONG_PRESS_TIMEOUT - 500);
			} else if (elapsedTime <= 2300 + LONG_PRESS_TIMEOUT + 500 + 1200 + 500) {
				// Holds at the full slide offset while still posting the drag on each frame.
				animateHintSlide(canvas, 1200);
			} else if (elapsedTime <= 2300 + LONG_PRESS_TIMEOUT + 500 + 1200 + 500 + 500) {
				// The ring stays at the shifted place at full size while the button's hide is
				// posted.
				drawHint(canvas, -(sourceWidth + spacing), 0, false);
				scheduleHide();
			} else if (elapsedTime <= 2300 + LONG_PRESS_TIMEOUT + 500 + 1200 + 500 + 500 + 600) {
				fadeHint(canvas, elapsedTime - 2300 - LONG_PRESS_TIMEOUT - 500 - 1200 - 500 - 500);
			} else {
				// With a 500 ms timeout this is reached after 6100 ms: the ring is drawn at alpha
				// 0, then sourceView is cleared so the next frame starts a new cycle.
				fadeHint(canvas, 600);
				sourceView = null;
			}

			// Requests the next frame; this is what keeps the animation running.
			invalidate();
		}
	}

	@Override
	protected final void onSizeChanged(final int w, final int h, final int oldW, final int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		// A size change can move the button, so the cached geometry is dropped and the cycle
		// restarts.
		sourceView = null;
	}
}
