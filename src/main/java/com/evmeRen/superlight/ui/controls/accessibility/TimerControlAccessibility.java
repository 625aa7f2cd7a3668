/*
 * Makes the timer control's focus announcements carry the timer value.
 */
package com.evmeRen.superlight.ui.controls.accessibility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.accessibility.AccessibilityEvent;

import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.superlight.ui.controls.TimerControl;

public class TimerControlAccessibility extends TimerControl {

	public TimerControlAccessibility(Context context, DrawableHelper drawableHelper, String prefsName, int width, boolean forceDark) {
		super(context, drawableHelper, prefsName, width, forceDark);
	}

	@Override
	@SuppressLint("NewApi")
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		super.dispatchPopulateAccessibilityEvent(event);
		// The parent fills the event first. Only for focus events is the text it collected cleared
		// and replaced by getTimerText(), so other event types keep the parent's text.
		if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) {
			event.getText().clear();
			event.getText().add(getTimerText());
		}
		// Returns true whatever the parent returned and whatever the event type.
		return true;
	}
}
