/*
 * Extends the temperature control so accessibility services announce its value. Once the parent
 * has initialized the node, the content description is replaced by the view's description, a space
 * and getText(). The enabled state is left as the parent set it.
 */
package com.evmeRen.superlight.ui.controls.accessibility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.superlight.ui.controls.TemperatureControl;

public class BTControlAccessibilityNew extends TemperatureControl {

	public BTControlAccessibilityNew(Context context, DrawableHelper drawableHelper, String prefsName, int width, boolean forceDark) {
		super(context, drawableHelper, prefsName, width, forceDark);
	}

	@Override
	@SuppressLint("NewApi")
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setContentDescription(getContentDescription() + " " + getText());
	}
}
