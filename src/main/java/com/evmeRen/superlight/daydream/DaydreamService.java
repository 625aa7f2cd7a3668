/*
 * Runs the screensaver. When attached to a window it builds the settings model and its content
 * view, then applies the stored fullscreen, brightness and interactive flags. It starts or stops
 * the model as dreaming begins and ends.
 */
package com.evmeRen.superlight.daydream;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.dreams.DreamService;
import android.widget.RelativeLayout;

/** The service implementing the screensaver. */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class DaydreamService extends DreamService {
	private DaydreamView view;
	private DaydreamSettings settings;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		this.settings = new DaydreamSettings(this);
		this.view = new DaydreamView(this, this.settings);
		this.view.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		setContentView(this.view);
		this.settings.init(this, this.view);

		setFullscreen(this.settings.isFullscreen());
		setScreenBright(this.settings.isHighBrightness());
		final boolean interactive = this.settings.isInteractive();
		// The dream and the view get the same flag, and the view forwards touches to the model
		// only when it is true.
		setInteractive(interactive);
		this.view.setInteractive(interactive);
	}

	@Override
	public void onDetachedFromWindow() {
		// With settings cleared here, stop() in onDreamingStopped must already have run before
		// detaching.
		this.settings = null;
		this.view.reset();
		super.onDetachedFromWindow();
	}

	@Override
	public void onDreamingStarted() {
		super.onDreamingStarted();
		this.settings.start();
	}

	@Override
	public void onDreamingStopped() {
		this.settings.stop();
		super.onDreamingStopped();
	}
}
