/*
 * Content view for the daydream. It routes touches to its settings model only while interactive
 * mode is on and the model has not been released; otherwise it uses the normal touch handling.
 */
package com.evmeRen.superlight.daydream;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;

import com.evmeRen.superlight.views.colorpicker.SettingsLayout;

/** The content view of the daydream. */
@SuppressWarnings("synthetic-access")
public final class DaydreamView extends SettingsLayout {
	private DaydreamSettings settings;

	public DaydreamView(final Context context, final DaydreamSettings sets) {
		super(context);

		this.settings = sets;
	}

	/** Releases the settings and resets the view. */
	@Override
    public final void reset() {
		this.settings = null;
		super.reset();
	}

	private boolean interactive;

	public final void setInteractive(final boolean interactive) {
		this.interactive = interactive;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
    public final boolean onTouchEvent(final MotionEvent e) {
		boolean handled;
		// After reset() clears settings, touches go to the superclass even in interactive mode.
		if (this.interactive && (this.settings != null)) {
			this.settings.onTouch(e, null);
			handled = true;
		} else {
			handled = super.onTouchEvent(e);
		}
		return handled;
	}
}
