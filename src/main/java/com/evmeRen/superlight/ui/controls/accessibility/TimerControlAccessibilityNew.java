/*
 * Node-based accessibility for the timer control. After the parent initializes the node, the
 * content description is set to the view's description, a space and getTimerText(), so the spoken
 * label follows the timer value.
 */
package com.evmeRen.superlight.ui.controls.accessibility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.superlight.ui.controls.TimerControl;

public class TimerControlAccessibilityNew extends TimerControl {

	public TimerControlAccessibilityNew(Context context, DrawableHelper drawableHelper, String prefsName, int width, boolean forceDark) {
		super(context, drawableHelper, prefsName, width, forceDark);
	}

	@Override
	@SuppressLint("NewApi")
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setContentDescription(getContentDescription() + " " + getTimerText());
	}
}
