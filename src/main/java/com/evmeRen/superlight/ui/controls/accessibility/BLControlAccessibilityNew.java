/*
 * Extends the battery control's accessibility node: after the parent fills the node, the node is
 * marked enabled and its content description becomes the view's description, a space, and the text
 * the control currently shows.
 */
package com.evmeRen.superlight.ui.controls.accessibility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.superlight.ui.controls.BatteryControl;

public class BLControlAccessibilityNew extends BatteryControl {

	public BLControlAccessibilityNew(Context context, DrawableHelper drawableHelper, String prefsName, int width, boolean forceDark) {
		super(context, drawableHelper, prefsName, width, forceDark);
	}

	@Override
	@SuppressLint("NewApi")
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setEnabled(true);
		info.setContentDescription(getContentDescription() + " " + getText());
	}
}
